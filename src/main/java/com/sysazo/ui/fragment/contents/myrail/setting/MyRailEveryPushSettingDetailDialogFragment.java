/*
 * Shows a dialog where the user picks whether the daily rail-info push comes on weekdays or every
 * day, and at which hour and minute. onCreateDialog reads the saved day, hour and minute index
 * from the "pref_sysazo" preferences, preselects them and binds the day group. Pressing OK goes
 * through notifyClickListeners, which saves the choices, schedules the alarm only when the
 * fragment was created with checked set to true, tells the target fragment, and sends two
 * analytics events. The chosen day lives in a static field shared by every instance, and the
 * target fragment must implement DetailSettingListener before the dialog is attached.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.fragment.contents.alarn.RailInfoPushAlarmScheduler;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.util.PreferenceHelper;

import java.util.Calendar;

/**
 * 毎日PUSH設定の時間帯設定用ダイアログ
 */
public class MyRailEveryPushSettingDetailDialogFragment extends BaseDialogFragment {

    /**
     * 詳細設定完了のリスナ
     */
    public interface DetailSettingListener {
        /**
         * Receives the day's label text, the hour as an unpadded decimal string (hour 7 arrives as
         * "7"), and the minute's display label rather than its numeric minute value.
         */
        void onDetailSettingChanged(String day, String hour, String minute);
    }

    /**
     * Assigned in setupTimePickers during onCreateDialog and null until then, which is why the OK
     * handler checks both pickers before reading them.
     */
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * 選択された設定の曜日を格納.
     **/
    private static int selectedDayButtonId;

    /**
     * Taken from the target fragment in onAttach; the OK handler still checks it for null before
     * calling it.
     */
    private DetailSettingListener detailSettingListener;

    /**
     * 曜日ボタンのイベントを拾う関数
     */
    private static void bindDayRadioButtons(View view, RadioGroup dayGroup) {
        // Both calls set a listener on the same group, and a RadioGroup keeps one change listener,
        // so the second replaces the first; the group-level listener reacts to either button.
        RadioButton weekdayRadioButton = (RadioButton) view.findViewById(R.id.messaging_day_weekday_radiobutton);
        bindDayRadioButton(weekdayRadioButton, dayGroup);
        RadioButton everyDayRadioButton = (RadioButton) view.findViewById(R.id.messaging_day_everyday_radiobutton);
        bindDayRadioButton(everyDayRadioButton, dayGroup);
    }

    /**
     * Listens on the whole group and stores the group's checked id, which RadioGroup reports as -1
     * when nothing is checked.
     */
    private static void bindDayRadioButton(RadioButton button, RadioGroup group) {
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedDayButtonId = group.getCheckedRadioButtonId();
            }
        });
    }

    /**
     * Copied from the "bundle_key_is_checked" argument in onCreate; it decides whether pressing OK
     * schedules the alarm.
     */
    private boolean isChecked;

    /**
     * チェック状態
     */
    public static MyRailEveryPushSettingDetailDialogFragment newInstance(boolean checked) {

        // The flag is kept in the arguments bundle so it is still there when the framework
        // recreates the fragment.
        final Bundle args = new Bundle();
        args.putBoolean("bundle_key_is_checked", checked);

        final MyRailEveryPushSettingDetailDialogFragment details =
                new MyRailEveryPushSettingDetailDialogFragment();
        details.setArguments(args);
        return details;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // Fails with IllegalArgumentException unless the caller set a target fragment that
        // implements DetailSettingListener before the dialog was shown.
        final Fragment target = getTargetFragment();
        if (target == null || !(target instanceof DetailSettingListener)) {
            throw new IllegalArgumentException();
        }
        detailSettingListener = (DetailSettingListener) target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChecked = getArguments().getBoolean("bundle_key_is_checked");
    }

    /**
     * 時間のデフォルト処理
     */
    private void setupTimePickers(View view) {
        // The hour picker covers 0 to 23, wraps around, and starts at the saved hour, or 7 when
        // none has been saved.
        hourPicker = (NumberPicker) view.findViewById(R.id.messaging_settings_time_picker_hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setWrapSelectorWheel(true);
        int hour = PreferenceHelper.getInt(getActivity(), "pref_sysazo",
                "is_rail_info_notification_setting_hour", 7);
        hourPicker.setValue(hour);

        minutePicker = (NumberPicker) view.findViewById(R.id.messaging_settings_time_picker_minutes);
        minutePicker.setMinValue(0);
        // The minute picker's value is an index into MINUTE_LABELS, not a minute. It is saved as an
        // index and converted through MINUTE_VALUES, so both arrays must keep the same length and
        // order.
        minutePicker.setMaxValue(NotificationTimeSettings.MINUTE_LABELS.length - 1);
        minutePicker.setDisplayedValues(NotificationTimeSettings.MINUTE_LABELS);
        // Wheel wrapping for the minute picker is switched on only from Jelly Bean upward; older
        // API levels keep it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            minutePicker.setWrapSelectorWheel(true);
        } else {
            minutePicker.setWrapSelectorWheel(false);
        }
        // Restores the saved index, defaulting to 0, the first label, and not a minute value.
        int minuteIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo",
                "is_rail_info_notification_setting_minutes_index", 0);
        minutePicker.setValue(minuteIndex);
    }

    /**
     * Handles the OK button itself; every other button value is handed to the base class in the
     * default branch.
     */
    @Override
    protected void notifyClickListeners(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                final FragmentActivity context = getActivity();
                if (context != null) {
                    RailInfoPushAlarmScheduler alarm = new RailInfoPushAlarmScheduler(context);
                    NotificationTimeSettings.NotificationDay day;
                    // Any id other than the everyday button, including -1 when nothing is checked,
                    // is treated as WEEKDAY.
                    if (selectedDayButtonId == R.id.messaging_day_everyday_radiobutton) {
                        day = NotificationTimeSettings.NotificationDay.EVERYDAY;
                    } else {
                        day = NotificationTimeSettings.NotificationDay.WEEKDAY;
                    }
                    // The day is saved before the picker check, so it is kept even when the
                    // handler stops early because the pickers were never set up.
                    PreferenceHelper.putInt(getActivity(), "pref_sysazo",
                            "is_rail_info_notification_setting_day", day.mIndex);
                    if (hourPicker == null || minutePicker == null) {
                        break;
                    }
                    int hour = hourPicker.getValue();
                    int minuteIndex = minutePicker.getValue();

                    PreferenceHelper.putInt(getActivity(), "pref_sysazo",
                            "is_rail_info_notification_setting_hour", hour);
                    PreferenceHelper.putInt(getActivity(), "pref_sysazo",
                            "is_rail_info_notification_setting_minutes_index", minuteIndex);

                    // Labels are only for display; the alarm time and the first analytics event
                    // use the number from MINUTE_VALUES at the same index.
                    int minute = NotificationTimeSettings.MINUTE_VALUES[minuteIndex];
                    if (isChecked) {
                        // Calendar.getInstance starts from the current date and time, so only hour
                        // and minute change: seconds and milliseconds keep their current values
                        // and the date stays today, even when that time has already passed.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        alarm.setAlarm(calendar.getTimeInMillis(), day, true);
                    }
                    if (detailSettingListener != null) {
                        detailSettingListener.onDetailSettingChanged(getString(day.labelResId),
                                String.valueOf(hour), NotificationTimeSettings.MINUTE_LABELS[minuteIndex]);
                    }
                    // The label joins unpadded numbers, so hour 7 with minute 5 is logged as
                    // "7:5".
                    AnalyticsTracker.sendEvent(context,
                            "毎日PUSH詳細設定画面",
                            "毎日PUSH設定詳細ボタン",
                            hour + ":" + minute, 0L);
                    AnalyticsTracker.sendEvent(context,
                            "毎日PUSH詳細設定画面",
                            "毎日PUSH設定詳細ボタン",
                            getString(day.labelResId), 0L);
                }
                break;
            default:
                super.notifyClickListeners(which);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Each time the dialog is built, selectedDayButtonId is reloaded from preferences;
        // getDayIndex turns the saved day (default 0) into the value passed to RadioGroup.check,
        // so it must be a radio button id in this layout. The group is checked before its listener
        // is bound.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // 表示のビルド
        View view = inflater.inflate(R.layout.messaging_every_push_detail_settings_dialog, null);

        // 通知曜日設定 取得・デフォルト処理
        selectedDayButtonId = NotificationTimeSettings.getDayIndex(
                PreferenceHelper.getInt(getActivity(), "pref_sysazo", "is_rail_info_notification_setting_day",
                0));

        // 時刻選択のデフォルト処理
        setupTimePickers(view);

        // グループ
        RadioGroup dayGroup = (RadioGroup) view.findViewById(R.id.messaging_settings_day_group);
        // 曜日デフォルト選択
        dayGroup.check(selectedDayButtonId);
        // 曜日本体クリックリスナ
        bindDayRadioButtons(view, dayGroup);

        builder.setTitle(R.string.setting_detail_dialog_title);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK goes through notifyClickListeners, where the preferences, alarm and listener
                // are updated.
                notifyClickListeners(which);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /* (non-Javadoc)
     * @see com.sysazo.ui.base.BaseDialogFragment#getDialogTag()
     */
    @Override
    public String getDialogTag() {
        // The class name is the tag, so every instance of this dialog shares the same tag.
        return getClass().getName();
    }
}
