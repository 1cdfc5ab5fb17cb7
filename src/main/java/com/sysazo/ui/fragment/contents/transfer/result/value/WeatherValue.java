/*
 * Pairs the weather at the start and goal of a route, each a WeatherStatusValue. The constructor
 * takes a JSON object but sets neither field, so both stay null until setStartWeather and
 * setGoalWeather are called.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class WeatherValue implements Serializable {

    private WeatherStatusValue mStartWeather;
    private WeatherStatusValue mGoalWeather;

    WeatherValue(JSONObject jsonObject) {
    }

    public WeatherStatusValue getGoalWeather() {
        return mGoalWeather;
    }

    public WeatherStatusValue getStartWeather() {
        return mStartWeather;
    }

    public void setGoalWeather(WeatherStatusValue goalWeather) {
        mGoalWeather = goalWeather;
    }

    public void setStartWeather(WeatherStatusValue startWeather) {
        mStartWeather = startWeather;
    }

    /**
     * Weather at one point: the icon name, a rain-or-snow flag that is false when its key is
     * missing, and a code. Its constructor is public, unlike the outer class's, so code outside
     * this package can build one from JSON and hand it to the setters.
     */
    public static class WeatherStatusValue implements Serializable {
        private String mWeatherType;
        private boolean mIsRain;
        private String mCode;

        public WeatherStatusValue(JSONObject jsonObject) {
            mWeatherType = JsonHelper.getString(jsonObject, "icon");
            mIsRain = jsonObject.optBoolean("rainOrSnow");
            mCode = JsonHelper.getString(jsonObject, "code");
        }

        public String getWeatherType() {
            return mWeatherType;
        }
    }
}
