package com.sysazo.ui.fragment.contents.myrail.setting;

import android.content.Context;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;

/**
 * 運行情報の配信設定のタブ。
 */
public class RailInformationPage extends MyRailSettingPage {

    /**
     * @param push PUSH通知の設定か(falseはメール配信)
     */
    public RailInformationPage(BasePageFragment pageFragment, Context context, boolean push) {
        super(pageFragment, context, context.getString(push ? R.string.my_rail_push_setting_title : R.string.my_rail_setting_rail_tab));
    }

    @Override
    boolean isTarget(MyRailSettingItem item) {
        return item.isRailInformation();
    }

    @Override
    MyRailSettingItem toSettingItem(MyRailSettingItem item, boolean checked) {
        return new MyRailSettingItem(item.getIconName(), item.getRailId(), item.getRailName(), checked, item.isWeather());
    }

    /**
     * 毎日の通知の詳細設定(曜日・時・分)を表示する。
     */
    public void updatePushDetail(String day, String hour, String minute) {
        showDetail(getContext().getString(R.string.my_rail_setting_push_detail, day, hour, minute));
    }
}
