/*
 * The rail-information tab, in push mode or mail mode depending on the push flag given at
 * construction. It adds a detail-settings row above the base list. filterByTypeTarget keeps the
 * detail settings from the result, so the row's dialog opens with them. In push mode, the detail
 * text shows the stored day, hour and minute from preferences. Tapping it opens the daily-push
 * dialog with the stored enabled flag. updatePushDetail formats and shows that text and can be
 * called again later.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.ui.fragment.contents.myrail.setting.data.SettingResult;
import com.sysazo.util.PreferenceHelper;

/**
 * 運行情報の配信設定のタブ。詳細設定(時間帯・曜日)の行と、PUSHでは毎日の通知(曜日・時刻)の行を持つ。
 */
public class RailInformationPage extends MyRailSettingPage {

    private final boolean push;
    /**
     * The detail settings from the last load. It is null until filterByTypeTarget runs, and also
     * when that result was null.
     */
    private MyRailSettingCallback settingItem;

    /**
     * @param push PUSH通知の設定か(falseはメール配信)
     */
    public RailInformationPage(BasePageFragment pageFragment, Context context, boolean push) {
        super(pageFragment, context, context.getString(push ? R.string.my_rail_push_setting_title : R.string.my_rail_setting_rail_tab));
        this.push = push;
    }

    @Override
    boolean isTarget(MyRailSettingItem item) {
        return item.isRailInformation();
    }

    @Override
    MyRailSettingItem toSettingItem(MyRailSettingItem item, boolean checked) {
        // Only the rail-information flag takes the checked state. The weather flag is carried over
        // from the loaded item.
        return new MyRailSettingItem(item.getIconName(), item.getRailId(), item.getRailName(), checked, item.isWeather());
    }

    @Override
    public void filterByTypeTarget(SettingResult result) {
        // A null result clears the detail settings before the list is rebound.
        settingItem = result != null ? result.getSettingItem() : null;
        super.filterByTypeTarget(result);
    }

    /**
     * 詳細設定の行は MyRailSettingDetailDialogFragment を開き、OKの値はページのFragmentが保存時に送る。
     * 毎日の通知の行は保存済みの曜日・時刻を表示し、MyRailEveryPushSettingDetailDialogFragment を開く。
     */
    @Override
    protected View createPageView(LayoutInflater inflater) {
        ViewGroup layout = (ViewGroup) super.createPageView(inflater);
        TextView detailRow = new TextView(getContext());
        detailRow.setText(R.string.setting_detail_dialog_title);
        detailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current detail settings, which may be null, along with a type chosen
                // by the push flag.
                getPageFragment().showDialogFragment(MyRailSettingDetailDialogFragment.newInstance(settingItem, push
                                ? MyRailSettingKind.MyRailSettingType.RailInformationPush : MyRailSettingKind.MyRailSettingType.RailInformation),
                        DialogType.MY_RAIL_SETTING_DETAIL.getRequestCode());
            }
        });
        // Index 0 puts the row above the detail text and the list that the base class added.
        layout.addView(detailRow, 0);
        if (push) {
            final Context context = getContext();
            // The stored index is used directly to index MINUTE_LABELS, so it must lie within that
            // array. The hour defaults to 7.
            int minuteIndex = PreferenceHelper.getInt(context, "pref_sysazo", "is_rail_info_notification_setting_minutes_index", 0);
            updatePushDetail(context.getString(NotificationTimeSettings.getNotificationDay(PreferenceHelper.getInt(context,
                            "pref_sysazo", "is_rail_info_notification_setting_day", 0)).labelResId),
                    String.valueOf(PreferenceHelper.getInt(context, "pref_sysazo", "is_rail_info_notification_setting_hour", 7)),
                    NotificationTimeSettings.MINUTE_LABELS[minuteIndex]);
            // The detail text was made visible by updatePushDetail just above, which is what makes
            // it tappable.
            detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enabled flag is read at click time, so a value stored after the page was
                    // built is still picked up.
                    getPageFragment().showDialogFragment(MyRailEveryPushSettingDetailDialogFragment.newInstance(PreferenceHelper.getBoolean(
                            context, "pref_sysazo", "is_rail_info_notification_enable", false)), DialogType.MY_RAIL_SETTING_DETAIL.getRequestCode());
                }
            });
        }
        return layout;
    }

    /**
     * 毎日の通知の詳細設定(曜日・時・分)を表示する。
     */
    public void updatePushDetail(String day, String hour, String minute) {
        showDetail(getContext().getString(R.string.my_rail_setting_push_detail, day, hour, minute));
    }
}
