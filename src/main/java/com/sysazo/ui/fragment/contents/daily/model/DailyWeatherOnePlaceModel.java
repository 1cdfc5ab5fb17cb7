package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

/**
 * 一箇所の天気予報データ.
 */
public class DailyWeatherOnePlaceModel implements Serializable {

    /** 時刻毎. */
    public WeatherResultItemModel hourForecast = new WeatherResultItemModel();

    /** 一日サマリ. */
    public WeatherForecastModel daySummary = new WeatherForecastModel();

}
