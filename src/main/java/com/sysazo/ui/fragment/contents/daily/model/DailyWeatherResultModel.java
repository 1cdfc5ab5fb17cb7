package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

/**
 * 出発地・目的地の天気情報.
 */
public class DailyWeatherResultModel implements Serializable {

    /** 出発地の天気. */
    public DailyWeatherOnePlaceModel startWeather;

    /** 目的地の天気. */
    public DailyWeatherOnePlaceModel goalWeather;

}
