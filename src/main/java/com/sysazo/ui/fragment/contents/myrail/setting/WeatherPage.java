/*
 * The weather tab. Rows start checked when an item's weather flag is set. A saved row keeps its
 * rail-information flag and takes its checked state as the weather flag.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.content.Context;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;

/**
 * 天候情報の配信設定のタブ。
 */
public class WeatherPage extends MyRailSettingPage {

    public WeatherPage(BasePageFragment pageFragment, Context context) {
        super(pageFragment, context, context.getString(R.string.my_rail_setting_weather_tab));
    }

    @Override
    boolean isTarget(MyRailSettingItem item) {
        return item.isWeather();
    }

    @Override
    MyRailSettingItem toSettingItem(MyRailSettingItem item, boolean checked) {
        return new MyRailSettingItem(item.getIconName(), item.getRailId(), item.getRailName(), item.isRailInformation(), checked);
    }
}
