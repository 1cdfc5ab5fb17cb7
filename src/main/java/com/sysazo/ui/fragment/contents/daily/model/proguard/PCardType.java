/*
 * Lists the card kinds. Each is tied to the condition class used to rebuild its saved settings, a
 * title string resource and a flag. The two button kinds have no condition class and a title of
 * -1.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.sysazo.local.nttransfer.R;

/**
 * カードのタイプ.
 */
public enum PCardType {
    /** 時刻表カード. */
    TIMETABLE(PTimetableCardCondition.class, R.string.daily_timetable_title, true),
    /** 天気カード. */
    WEATHER(PWeatherCardCondition.class, R.string.daily_weather_title, true),
    /** 運行情報カード. */
    RAIL_INFO(PRailInfoCardCondition.class, R.string.daily_railinfo_title, false),
    /** 経路検索カード. */
    MY_ROUTE(PMyRouteCardCondition.class, R.string.daily_myroute_title, false),
    /** カード追加ボタン. */
    ADD_CARD_BUTTON(null, -1, true),
    /** 会員登録ボタン. */
    MEMBER_REGISTRATION(null, -1, true);

    /** カードの条件のクラス. */
    public Class<PICardCondition> conditionClass;
    /** カードのタイトル. */
    public int title;
    /** 無料版でも表示するか. */
    public boolean isFree;

    /**
     * コンストラクタ.
     */
    @SuppressWarnings("unchecked")
    PCardType(Class conditionClass, int title, boolean isFree) {
        this.conditionClass = conditionClass;
        this.title = title;
        // isFree is true for TIMETABLE, WEATHER and both buttons, and false for RAIL_INFO and
        // MY_ROUTE.
        this.isFree = isFree;
    }
}
