/*
 * Dialog for editing the reminder day, chosen by radio buttons, and the time, set with an hour
 * picker and a minute picker. On opening, both are filled in from the "pref_sysazo" preferences.
 * When OK is pressed, notifyClickListeners saves the day index, hour and minute index, and
 * reschedules the alarm only when the reminder was enabled as the dialog opened. It then reports
 * display labels to its target fragment through SettingChangeListener. mSelectedDayButtonId and
 * mIsDayChanged are static, so every instance shares them; customizeBuilder sets the selected id
 * again each time a dialog is built.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.fragment.contents.alarn.AlarmScheduler;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.util.PreferenceHelper;

import java.util.Calendar;

public class MyRouteSettingDetailFragment extends BaseDialogFragment {

    /**
     * 通知設定のダイアログ.
     */

    public interface SettingChangeListener {
        /**
         * The hour is an unpadded number string, and the minute is the entry from MINUTE_LABELS,
         * not the minute value.
         */
        void onSettingChanged(String selectedDayLabel, String hour, String minute);
    }

    private static final String BUNDLE_KEY_IS_CHECKED = "MyRouteSettingDetailFragment.BUNDLE_KEY_IS_CHECKED";

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    /**
     * Holds a radio button view id, not a day index: the value from getDayIndex is passed to
     * RadioGroup.check, and notifyClickListeners compares it with the everyday button's id.
     */
    private static int mSelectedDayButtonId;
    /**
     * Whether the reminder was enabled when the dialog was opened, taken from the arguments in
     * onCreate.
     */
    private boolean mIsChecked = false;
    private static boolean mIsDayChanged = false;

    private SettingChangeListener mSettingChangeListener;

    /**
     * Goes through the factory so that the title and OK button are set, then adds the checked flag
     * to the factory's existing arguments bundle so that its entries are kept.
     */
    public static MyRouteSettingDetailFragment newInstance(boolean isChecked) {
        final MyRouteSettingDetailFragment.DialogFragmentFactory factory = new MyRouteSettingDetailFragment.DialogFragmentFactory();
        factory.setTitle(R.string.setting_detail_dialog_title);
        factory.setPositiveButton(R.string.common_ok);
        final MyRouteSettingDetailFragment dialog = (MyRouteSettingDetailFragment) factory.create();
        Bundle arg = dialog.getArguments();
        arg.putBoolean(BUNDLE_KEY_IS_CHECKED, isChecked);
        dialog.setArguments(arg);
        return dialog;
    }

    /**
     * Makes the base factory produce this class, which the cast in newInstance depends on.
     */
    private static class DialogFragmentFactory extends BaseDialogFragmentFactory {
        protected MyRouteSettingDetailFragment createFragment() {
            return new MyRouteSettingDetailFragment();
        }

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return createFragment();
        }
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.messaging_every_push_detail_settings_dialog, null);

        final int dayOfWeekIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_day", 0);
        final int day = NotificationTimeSettings.getDayIndex(dayOfWeekIndex);
        // Set again on every build so that a selection left in the shared static field by an
        // earlier dialog is not used.
        mSelectedDayButtonId = day;

        initTimePickers(view);

        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.messaging_settings_day_group);
        // The saved day is checked before any change listener is attached, so this initial check
        // does not set mIsDayChanged.
        radioGroup.check(mSelectedDayButtonId);
        bindDayRadioButtons(view, radioGroup);

        builder.setView(view);
    }

    /**
     * The minute picker holds indices into MINUTE_LABELS and shows those labels, so getValue and
     * the saved preference are indices; the real minute comes from MINUTE_VALUES later.
     */
    private void initTimePickers(View view) {
        mHourPicker = (NumberPicker) view.findViewById(R.id.messaging_settings_time_picker_hour);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mHourPicker.setWrapSelectorWheel(true);
        final int hour = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_seting_hour", 7);
        mHourPicker.setValue(hour);

        mMinutePicker = (NumberPicker) view.findViewById(R.id.messaging_settings_time_picker_minutes);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(NotificationTimeSettings.MINUTE_LABELS.length - 1);
        mMinutePicker.setDisplayedValues(NotificationTimeSettings.MINUTE_LABELS);
        // Wrapping of the minute wheel is turned on only from JELLY_BEAN onward.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mMinutePicker.setWrapSelectorWheel(true);
        } else {
            mMinutePicker.setWrapSelectorWheel(false);
        }
        final int minute = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_minute", 0);
        mMinutePicker.setValue(minute);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment targetFragment = getTargetFragment();
        // A target fragment that is missing or does not implement the listener makes attaching
        // fail with IllegalArgumentException.
        if (targetFragment != null && targetFragment instanceof MyRouteSettingDetailFragment.SettingChangeListener) {
            mSettingChangeListener = (MyRouteSettingDetailFragment.SettingChangeListener) targetFragment;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments so that the flag survives the fragment being recreated.
        mIsChecked = getArguments().getBoolean(BUNDLE_KEY_IS_CHECKED);
    }

    @Override
    protected void notifyClickListeners(int which) {
        // The positive button is handled here and not passed to super; any other button goes to
        // the base handling.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    final AlarmScheduler alarmScheduler = new AlarmScheduler(activity);
                    final NotificationTimeSettings.NotificationDay day;
                    // Any selected id other than the everyday button, including one never changed,
                    // saves WEEKDAY.
                    if (mSelectedDayButtonId == R.id.messaging_day_everyday_radiobutton) {
                        day = NotificationTimeSettings.NotificationDay.EVERYDAY;
                    } else {
                        day = NotificationTimeSettings.NotificationDay.WEEKDAY;
                    }
                    // The day is saved even when the pickers are missing, while the time and
                    // callback below need both pickers.
                    PreferenceHelper.putInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_day", day.mIndex);

                    if (mHourPicker != null && mMinutePicker != null) {
                        final int hour = mHourPicker.getValue();
                        final int minuteIndex = mMinutePicker.getValue();

                        PreferenceHelper.putInt(getActivity(), "pref_sysazo", "my_route_every_notification_seting_hour", hour);
                        PreferenceHelper.putInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_minute", minuteIndex);

                        final int minute = NotificationTimeSettings.MINUTE_VALUES[minuteIndex];

                        // A disabled reminder only has its preferences updated; the list row's tap
                        // schedules from them later.
                        if (mIsChecked) {
                            // Built like the row's click handler: today's date with the hour and
                            // minute replaced, keeping the current seconds.
                            final Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            alarmScheduler.schedule(calendar.getTimeInMillis(), day, true);
                        }

                        if (mSettingChangeListener != null) {
                            mSettingChangeListener.onSettingChanged(getString(day.labelResId), String.valueOf(hour), NotificationTimeSettings.MINUTE_LABELS[minuteIndex]);
                        }
                    }
                }
                break;
            default:
                super.notifyClickListeners(which);
                break;
        }
    }

    private static void bindDayRadioButtons(View view, final RadioGroup dayOfWeekGroup) {
        final RadioButton weekdaysButton = (RadioButton) view.findViewById(R.id.messaging_day_weekday_radiobutton);
        listenDayChanges(dayOfWeekGroup);
        final RadioButton everyDayButton = (RadioButton) view.findViewById(R.id.messaging_day_everyday_radiobutton);
        listenDayChanges(dayOfWeekGroup);
    }

    private static void listenDayChanges(final RadioGroup dayOfWeekGroup) {
        dayOfWeekGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Records the newly checked button for notifyClickListeners and marks the day as
                // changed.
                mSelectedDayButtonId = group.getCheckedRadioButtonId();
                mIsDayChanged = true;
            }
        });
    }

    /**
     * Package-private so that MyRouteRemindNotificationSettingsFragment can read the shared flag.
     */
    boolean isDayChanged() {
        return mIsDayChanged;
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
