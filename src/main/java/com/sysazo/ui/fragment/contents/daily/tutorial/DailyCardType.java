/*
 * Each constant bundles three resource IDs for a tutorial card, a title string, a colour and an
 * image, read through getters; declaration order, and so values() order, is TimeTable, Weather,
 * MyRoute, RailInfo.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import com.sysazo.local.nttransfer.R;

/**
 * チュートリアルで選べるカードの種類. 表示順に並ぶ.
 */
public enum DailyCardType {
    TimeTable(R.string.daily_timetable_title, R.color.daily_card_timetable, R.drawable.daily_card_image_timetable),
    Weather(R.string.daily_weather_title, R.color.daily_card_weather, R.drawable.daily_card_image_weather),
    MyRoute(R.string.daily_myroute_title, R.color.daily_card_header_my_route, R.drawable.daily_card_image_myroute),
    RailInfo(R.string.daily_railinfo_title, R.color.daily_card_railinfo, R.drawable.daily_card_image_railinfo);

    /**
     * A string resource ID, not the text itself.
     */
    private final int mTitle;
    private final int mColorResId;
    private final int mImageResId;

    DailyCardType(int title, int colorResId, int imageResId) {
        mTitle = title;
        mColorResId = colorResId;
        mImageResId = imageResId;
    }

    public int getTitle() {
        return mTitle;
    }

    public int getColorResId() {
        return mColorResId;
    }

    public int getImageResId() {
        return mImageResId;
    }
}
