/*
 * Shows a dialog that introduces rail-information notifications in one of two modes. Remind-only
 * mode shows a reminder picture. Full mode chooses its text by whether a My Rail entry exists and
 * its picture by whether the app uses mail notification. newInstance stores both flags in the
 * arguments, and customizeBuilder copies them into fields that onShow and applyPushSettings later
 * read. The OK button saves the everyday-notification choice and, in full mode, opens one of four
 * pages; the close button saves the choice and dismisses. applyPushSettings turns the checkbox
 * state and the stored hour, minute index and day type into an alarm, saves the enabled flag and
 * logs the outcome.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.alarn.RailInfoPushAlarmScheduler;
import com.sysazo.ui.fragment.contents.myrail.MyRailStationInputFragment;
import com.sysazo.ui.fragment.contents.myrail.MyRailStationInputFragmentForRailInfoPush;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;

import java.util.Calendar;

/**
 * 運行情報チェックと登録のダイアログ.
 */
public class RailInfoPushIntroductionDialogFragment extends BaseDialogFragment {

    /**
     * Stays false until customizeBuilder reads the arguments; onShow and the button handlers
     * depend on customizeBuilder having run first.
     */
    private boolean hasMyRail;

    private boolean isOnlyRemind;

    /**
     * Assigned in every mode, even when mail mode hides it; applyPushSettings decides on its own
     * whether to read it.
     */
    private CheckBox everydayPushCheckBox;

    public static RailInfoPushIntroductionDialogFragment newInstance(boolean hasMyRail, boolean isOnlyRemind) {
        Factory factory = new Factory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCanceledOnTouchOutside(false);
        RailInfoPushIntroductionDialogFragment fragment = (RailInfoPushIntroductionDialogFragment) factory.create(false);
        Bundle arguments = fragment.getArguments();
        arguments.putBoolean("bundle_key_has_myrail", hasMyRail);
        arguments.putBoolean("bundle_key_is_only_remind", isOnlyRemind);
        // Hands back the same bundle that the factory created, now holding both flags.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        View dialogView = LayoutInflater.from(getActivity()).
                inflate(R.layout.railinfo_push_setting_dialog, null);

        hasMyRail = getArguments().getBoolean("bundle_key_has_myrail");
        isOnlyRemind = getArguments().getBoolean("bundle_key_is_only_remind");
        ImageView pushImage = (ImageView) dialogView.findViewById(R.id.railinfo_push_setting_image);
        TextView pushMessage = (TextView) dialogView.findViewById(R.id.railinfo_push_setting_message);
        Button okButton = (Button) dialogView.findViewById(R.id.dialog_button_ok);

        // Remind mode hides the explanatory message and swaps the button text and picture, but it
        // keeps the everyday checkbox visible.
        if (isOnlyRemind) {
            pushMessage.setVisibility(View.GONE);
            okButton.setText(R.string.rail_info_push_introduction_button_ok);
            pushImage.setImageResource(R.drawable.dialog_rail_info_push_remind_introduction);
        } else {
            if (hasMyRail) {
                pushMessage.setText(R.string.rail_info_push_introduction_message_has_myrail);
            } else {
                pushMessage.setText(R.string.rail_info_push_introduction_message_no_myrail);
            }

            // In mail mode the checkbox and its message are hidden, and applyPushSettings skips
            // the checkbox unless the dialog is in remind mode.
            if (AppProperty.isMailNotification(getActivity())) {
                dialogView.findViewById(R.id.everyday_push_setting_checkbox).setVisibility(View.GONE);
                dialogView.findViewById(R.id.everyday_push_setting_message).setVisibility(View.GONE);
                pushImage.setImageResource(R.drawable.dialog_rail_info_mail_introduction);
            } else {
                pushImage.setImageResource(R.drawable.dialog_rail_info_push_introduction);
            }
        }

        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remind mode needs no page activity: it dismisses, saves the settings and stays
                // on the current page.
                if (isOnlyRemind) {
                    getDialog().dismiss();
                    applyPushSettings(true);
                } else {
                    FragmentActivity activity = getActivity();
                    // Without a BasePageActivity the tap does nothing at all: the dialog stays
                    // open and no settings are saved.
                    if (activity == null || !(activity instanceof BasePageActivity)) {
                        return;
                    }

                    getDialog().dismiss();

                    // 毎日PUSHの設定をセットする
                    BasePageActivity pageActivity = (BasePageActivity) activity;
                    applyPushSettings(true);

                    // 登録済みの場合は設定画面へ、未登録の場合は入力画面へ遷移する
                    if (hasMyRail) {
                        if (AppProperty.isMailNotification(activity)) {
                            pageActivity.startPage(MyRailSettingFragment.newInstance(MyRailSettingKind.MyRailSettingType.RailInformation), false);
                        } else {
                            pageActivity.startPage(MyRailSettingFragment.newInstance(MyRailSettingKind.MyRailSettingType.RailInformationPush), false);
                        }
                    } else {
                        if (AppProperty.isMailNotification(activity)) {
                            pageActivity.startPage(MyRailStationInputFragment.newInstance(MyRailActions.Mode.Add), false);
                        } else {
                            pageActivity.startPage(MyRailStationInputFragmentForRailInfoPush.newInstance(true), false);
                        }
                    }
                }
            }
        });

        // Both buttons can call applyPushSettings after this line has run, so the field is set by
        // then.
        everydayPushCheckBox = (CheckBox) dialogView.findViewById(R.id.everyday_push_setting_checkbox);

        // Unlike the OK path, this path saves the settings before dismissing, and it passes false
        // so that the close button is what gets logged.
        dialogView.findViewById(R.id.rail_info_push_setting_close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyPushSettings(false);
                        getDialog().dismiss();
                    }
                });

        // ダイアログ自身の初期化.
        builder.setView(dialogView);

    }

    @Override
    protected void onShow(DialogInterface dialog) {
        super.onShow(dialog);

        // Logs only in mail mode; the push-mode dialog sends no display event here.
        if (AppProperty.isMailNotification(getActivity())) {
            if (isOnlyRemind) {
                AnalyticsTracker.sendEvent(getActivity(), "運行情報リマインド通知紹介ダイアログ", "表示", null, 0L);
            } else {
                if (hasMyRail) {
                    AnalyticsTracker.sendEvent(getActivity(), "運行情報メール通知紹介ダイアログ", "登録済み", "表示", 0L);
                } else {
                    AnalyticsTracker.sendEvent(getActivity(), "運行情報メール通知紹介ダイアログ", "未登録", "表示", 0L);
                }
            }
        }
    }

    private void applyPushSettings(boolean isDisplayedNextPage) {
        // The checkbox is processed in push mode, or in remind mode whatever the notification
        // type; full mail mode skips it and only logs.
        if (!AppProperty.isMailNotification(getActivity()) || isOnlyRemind) {
            if (everydayPushCheckBox != null) {
                // 毎日通知の設定処理.
                RailInfoPushAlarmScheduler scheduler = new RailInfoPushAlarmScheduler(getActivity());
                if (everydayPushCheckBox.isChecked()) {
                    // 毎日PUSH通知にチェックした場合
                    final int hourOfDay = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "is_rail_info_notification_setting_hour", 7);
                    final int minuteIndex = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "is_rail_info_notification_setting_minutes_index", 0);
                    // minuteIndex must be a valid index into MINUTE_VALUES, or this line throws.
                    int minite = NotificationTimeSettings.MINUTE_VALUES[minuteIndex];
                    // 通知の時間を設定する.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    // Only the hour and minute are replaced, so the date stays today and the
                    // seconds and milliseconds keep their current values.
                    calendar.set(Calendar.MINUTE, minite);
                    final int repeatDaytype = PreferenceHelper.getInt(getActivity(), "pref_sysazo", "is_rail_info_notification_setting_day", 0);
                    scheduler.setAlarm(calendar.getTimeInMillis(), NotificationTimeSettings.getNotificationDay(repeatDaytype), false);
                    AnalyticsTracker.sendEvent(getActivity(), "毎日PUSH許可判定", "許可する", null, 0L);
                } else {
                    // 毎日PUSH通知にチェック無しの場合
                    AnalyticsTracker.sendEvent(getActivity(), "毎日PUSH許可判定", "許可しない", null, 0L);
                }
                // Stored whether checked or not, so leaving the box unchecked records the
                // notification as disabled.
                PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_rail_info_notification_enable", everydayPushCheckBox.isChecked());
            }
        }
        // This event is sent on every call, whatever the mode, with its label showing whether a My
        // Rail entry exists and which button was pressed.
        if (hasMyRail) {
            if (isDisplayedNextPage) {
                AnalyticsTracker.sendEvent(getActivity(), "運行情報PUSH紹介ダイアログ", "登録済み", "次へボタン", 0L);
            } else {
                AnalyticsTracker.sendEvent(getActivity(), "運行情報PUSH紹介ダイアログ", "登録済み", "閉じるボタン", 0L);
            }
        } else {
            if (isDisplayedNextPage) {
                AnalyticsTracker.sendEvent(getActivity(), "運行情報PUSH紹介ダイアログ", "未登録", "次へボタン", 0L);
            } else {
                AnalyticsTracker.sendEvent(getActivity(), "運行情報PUSH紹介ダイアログ", "未登録", "閉じるボタン", 0L);
            }
        }
    }

    @Override
    public String getDialogTag() {
        // The fully qualified class name serves as the fragment tag.
        return getClass().getName();
    }

    /**
     * Creates plain RailInfoPushIntroductionDialogFragment instances for
     * BaseDialogFragmentFactory, which makes the cast in newInstance hold.
     */
    private static class Factory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newFragment();
        }

        protected RailInfoPushIntroductionDialogFragment newFragment() {
            return new RailInfoPushIntroductionDialogFragment();
        }
    }

}
