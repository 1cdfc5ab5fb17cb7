/*
 * Pairs the weather for a card's start place with the weather for its goal place. Both are fixed
 * at construction and returned as given, with no null checks.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

public class WeatherCardData implements Serializable {
    private DailyWeatherOnePlaceModel startWeather;
    private DailyWeatherOnePlaceModel goalWeather;

    public WeatherCardData(DailyWeatherOnePlaceModel startWeather, DailyWeatherOnePlaceModel goalWeather) {
        this.startWeather = startWeather;
        this.goalWeather = goalWeather;
    }

    public DailyWeatherOnePlaceModel getGoalWeather() {
        return goalWeather;
    }

    public DailyWeatherOnePlaceModel getStartWeather() {
        return startWeather;
    }
}
