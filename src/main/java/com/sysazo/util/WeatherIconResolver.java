/*
 * Maps a numeric weather code to a drawable id by its hundreds digit, with four codes in the 300s
 * singled out; 0 means no icon.
 */
package com.sysazo.util;

import com.sysazo.local.nttransfer.R;

/**
 * 天気コード(気象庁の3桁コード)のアイコン.<br>
 * 1xx fine, 2xx cloudy, 3xx rain (303/309/314/315: rain with snow), 4xx snow.
 */
public final class WeatherIconResolver {

    private WeatherIconResolver() {
    }

    /**
     * @return アイコン, 不明なコードは0
     */
    public static int getIconResId(String code) {
        int value;
        try {
            // Trims first; null or non-numeric input throws into the catch and gives 0.
            value = Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            return 0;
        }
        // Integer division picks the group: 315 gives 3 and the rain-with-snow icon, 301 gives
        // plain rain, while 50 or 1000 land in default and give 0.
        switch (value / 100) {
            case 1:
                return R.drawable.icon_weather_fine;
            case 2:
                return R.drawable.icon_weather_cloudy;
            case 3:
                if (value == 303 || value == 309 || value == 314 || value == 315) {
                    return R.drawable.icon_weather_rain_st_snow;
                }
                return R.drawable.icon_weather_rain;
            case 4:
                return R.drawable.icon_weather_snow;
            default:
                return 0;
        }
    }
}
