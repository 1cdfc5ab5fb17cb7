/*
 * Pairs the start and goal forecasts. Both public fields are set by the constructor as given, with
 * no null check.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

/**
 * 出発地・目的地の天気を表すデータ.
 */
public class StartGoalWeatherModel implements Serializable {

    /** 出発地の天気. */
    public WeatherForecastModel startWeather;

    /** 目的地の天気. */
    public WeatherForecastModel goalWeather;

    public StartGoalWeatherModel(WeatherForecastModel startWeather, WeatherForecastModel goalWeather) {
        this.startWeather = startWeather;
        this.goalWeather = goalWeather;
    }

}
