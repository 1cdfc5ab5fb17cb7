/*
 * Maps each weather type code found in the response's "icon" value to the drawable shown for it.
 * getType returns that code and getResId returns the drawable's resource ID.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.local.nttransfer.R;

/**
 * 天気の種類（応答の "icon" の値）と表示するアイコン.
 */
public enum WeatherIcon {
    FINE("1", R.drawable.icon_weather_fine),
    CLOUDY("2", R.drawable.icon_weather_cloudy),
    RAIN("3", R.drawable.icon_weather_rain),
    SNOW("4", R.drawable.icon_weather_snow);

    private final String type;

    private final int resId;

    WeatherIcon(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    public String getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }
}
