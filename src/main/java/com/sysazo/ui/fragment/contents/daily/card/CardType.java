/*
 * Lists the kinds of cards on the daily screen. Each kind pairs three things: the class its
 * display condition is stored as, a string resource for its title, and a free flag.
 * CardConditionPreference reads conditionClass to rebuild a saved condition from JSON, and each
 * condition class reports its own constant through getType.
 */
package com.sysazo.ui.fragment.contents.daily.card;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;

public enum CardType {

    TIMETABLE(TimetableCardCondition.class, R.string.daily_timetable_title, true),
    WEATHER(WeatherCardCondition.class, R.string.daily_weather_title, true),
    RAIL_INFO(RailInfoCardCondition.class, R.string.daily_railinfo_title, false),
    MY_ROUTE(MyRouteCardCondition.class, R.string.daily_myroute_title, false),
    /**
     * The two button-style entries have no condition class and a title of -1, so they carry no
     * stored condition and no title resource.
     */
    ADD_CARD_BUTTON(null, -1, true),
    MEMBER_REGISTRATION(null, -1, true);

    public Class<ICardCondition> conditionClass;

    public int title;

    public boolean isFree;

    /**
     * コンストラクタ.
     *
     * @param conditionClass カード表示条件クラス
     * @param title          カードタイトル
     * @param isFree         無料か否か
     */
    CardType(Class conditionClass, int title, boolean isFree) {
        this.conditionClass = conditionClass;
        this.title = title;
        this.isFree = isFree;
    }

}
