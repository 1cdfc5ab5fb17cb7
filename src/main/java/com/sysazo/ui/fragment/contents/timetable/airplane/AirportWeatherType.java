/*
 * Maps each weather code string to the icon drawn for it. This enum offers no lookup from code to
 * constant, so callers compare against getCode themselves.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import com.sysazo.local.nttransfer.R;

/**
 * 空港の天気情報.
 */
public enum AirportWeatherType {
    FINE("10", R.drawable.icon_weather_fine),
    CLOUDY("20", R.drawable.icon_weather_cloudy),
    RAIN("30", R.drawable.icon_weather_rain),
    RAIN_WITH_SNOW("40", R.drawable.icon_weather_rain_st_snow),
    SNOW("50", R.drawable.icon_weather_snow);

    private String mCode;
    private int mResId;

    AirportWeatherType(String code, int resId) {
        this.mCode = code;
        this.mResId = resId;
    }

    public String getCode() {
        return mCode;
    }

    public int getResId() {
        return mResId;
    }
}
