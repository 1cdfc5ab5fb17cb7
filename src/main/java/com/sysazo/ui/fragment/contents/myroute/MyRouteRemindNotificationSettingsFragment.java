/*
 * Shows one reminder row whose checkbox and subtitle reflect the day, hour and minute saved in the
 * "pref_sysazo" preferences. Tapping the row toggles the checkbox and then either schedules an
 * alarm through AlarmScheduler at the stored time or cancels it, saving the enabled flag each
 * time. The detail button opens MyRouteSettingDetailFragment with this fragment as its target.
 * That dialog saves new time preferences and calls onSettingChanged, which rewrites the subtitle
 * without reloading anything. This fragment must implement SettingChangeListener, because the
 * dialog's onAttach throws when its target does not.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.alarn.AlarmScheduler;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.util.PreferenceHelper;

import java.util.Calendar;

public class MyRouteRemindNotificationSettingsFragment extends BasePageFragment implements DialogFragmentListener, MyRouteSettingDetailFragment.SettingChangeListener {

    private View mRootView;
    private TextView mSubTitleText;

    public static MyRouteRemindNotificationSettingsFragment newInstance() {
        return new MyRouteRemindNotificationSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.my_page_settings_remind_notification_settings);
        mRootView = inflater.inflate(R.layout.fragment_my_route_remind_notification_settings, container, false);

        // Runs after inflation because every lookup in initPushSettingView goes through mRootView.
        initPushSettingView();
        return mRootView;
    }

    /**
     * Receives the checkbox so that its state is read when the button is clicked, not when it is
     * bound; the dialog uses that state to decide whether to reschedule.
     */
    private void bindDetailButton(final CheckBox checkBox) {
        TextView detailButton = (TextView) mRootView.findViewById(R.id.my_route_push_setting_detail_button);

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyRouteSettingDetailFragment dialog = MyRouteSettingDetailFragment.newInstance(checkBox.isChecked());
                // The request code set here is the one onClickDialogFragment maps back through
                // DialogType.fromRequestCode.
                dialog.setTarget(MyRouteRemindNotificationSettingsFragment.this, DialogType.MY_ROUTE_EVERY_PUSH_SETTING_DETAIL.getRequestCode());
                showDialogFragment(dialog, DialogType.MY_ROUTE_EVERY_PUSH_SETTING_DETAIL.getRequestCode());
            }
        });
    }

    /**
     * The day label is joined straight onto the hour with no separator, and the minute arrives as
     * a label string, not a number; with hour "7" and minute label "30" the time reads as the day
     * label followed by "7:30".
     */
    private void updateSubTitle(String selectedDayLabel, String hour, String minute) {
        // Skipped until initPushSettingView has found the subtitle view and while detached, since
        // getString needs an attached fragment.
        if (mSubTitleText != null && getActivity() != null) {
            String time = selectedDayLabel + hour + ":" + minute;
            String text = getString(R.string.my_route_push_list_sub_title, time);
            mSubTitleText.setText(text);
            mSubTitleText.setVisibility(View.VISIBLE);
        }
    }

    private void initPushSettingView() {
        View view = mRootView.findViewById(R.id.my_route_push_setting_layout);
        view.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) view.findViewById(R.id.cmn_list_item_text);
        titleText.setText(getString(R.string.my_route_push_list_title));
        mSubTitleText = (TextView) view.findViewById(R.id.cmn_list_item_sub_text);

        // With nothing saved, the defaults are hour 7, minute index 0 and day index 0; the stored
        // minute is an index into MINUTE_VALUES and MINUTE_LABELS, so it must be within their
        // bounds.
        final int hour = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_seting_hour", 7);
        final int minuteIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_minute", 0);
        final int minute = NotificationTimeSettings.MINUTE_VALUES[minuteIndex];
        final int dayOfWeekIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_day", 0);
        final String dayLabel = getString(NotificationTimeSettings.getNotificationDay(dayOfWeekIndex).labelResId);
        final String minuteLabel = NotificationTimeSettings.MINUTE_LABELS[minuteIndex];
        // The hour is shown without padding, so 7 appears as "7", not "07".
        updateSubTitle(dayLabel, String.valueOf(hour), minuteLabel);

        final CheckBox checkbox = (CheckBox) mRootView.findViewById(R.id.cmn_list_item_checkbox);
        // The reminder counts as disabled until the row has been tapped on once.
        final boolean isEnabled = PreferenceHelper.getBoolean(getActivity(), "pref_sysazo", "is_my_route_every_notification_enable", false);
        checkbox.setChecked(isEnabled);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggled first so that isChecked below already holds the new state the user asked
                // for.
                checkbox.toggle();

                final AlarmScheduler alarmScheduler = new AlarmScheduler(getActivity());
                if (checkbox.isChecked()) {
                    // Preferences are read again at click time because the detail dialog may have
                    // saved a new time since the view was built.
                    final int hour = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_seting_hour", 7);
                    final int minuteIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_minute", 0);
                    final int minute = NotificationTimeSettings.MINUTE_VALUES[minuteIndex];
                    final int dayOfWeekIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "my_route_every_notification_setting_day", 0);

                    // The date stays today and only the hour and minute are replaced, so seconds
                    // and milliseconds keep their current values; at 10:15:42 with stored values 7
                    // and 30 this gives today at 07:30:42.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    alarmScheduler.schedule(calendar.getTimeInMillis(), NotificationTimeSettings.getNotificationDay(dayOfWeekIndex), true);
                    // The flag is saved only after scheduling, and the next initPushSettingView
                    // restores the checkbox from it.
                    PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_my_route_every_notification_enable", true);
                } else {
                    alarmScheduler.cancel(true);
                    PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_my_route_every_notification_enable", false);
                }
            }
        });
        bindDetailButton(checkbox);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int requestCode) {
        // No-op.
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int requestCode) {
        // No-op.
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int requestCode, int which) {
        // Only the positive button of the detail dialog, under its own request code, reaches the
        // inner branch; saving and the subtitle refresh happen in the dialog and in
        // onSettingChanged.
        if (dialog instanceof MyRouteSettingDetailFragment) {
            switch (DialogType.fromRequestCode(requestCode)) {
                case MY_ROUTE_EVERY_PUSH_SETTING_DETAIL:
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            final MyRouteSettingDetailFragment fragment = (MyRouteSettingDetailFragment) dialog;
                            fragment.isDayChanged();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int requestCode) {
        // No-op.
    }

    /**
     * The detail dialog calls this after OK with labels it has already formatted, so it goes
     * straight to updateSubTitle.
     */
    @Override
    public void onSettingChanged(String dayText, String hourText, String minuteText) {
        updateSubTitle(dayText, hourText, minuteText);
    }
}
