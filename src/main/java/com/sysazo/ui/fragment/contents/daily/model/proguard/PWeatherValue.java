/*
 * Weather at the start and the goal of a route, each held as a StationWeather with a rain flag, a
 * weather type and a code. Gson fills the rain flag and the type from named or alternate keys. The
 * code has no annotation and is set through setCode. The outer object's two StationWeather fields
 * can be filled by Gson or replaced through their setters.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class PWeatherValue implements Serializable {

    private static final long serialVersionUID = 1L;

    PWeatherValue(JSONObject pJsonObject) {

    }

    public static class StationWeather implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName(value = "mIsRain", alternate = {"aPt"})
        private boolean mIsRain;

        @SerializedName(value = "mWeatherType", alternate = {"aPs"})
        private String mWeatherType;

        private String mCode;

        public String getCode() {
            return mCode;
        }

        public String getWeatherType() {
            return mWeatherType;
        }

        /**
         * Returns the rain flag mIsRain, and setIsTrain writes that same field.
         */
        public boolean isIsTrain() {
            return mIsRain;
        }

        public void setCode(String pCode) {
            mCode = pCode;
        }

        public void setIsTrain(boolean pIsRain) {
            mIsRain = pIsRain;
        }

        public void setWeatherType(String pType) {
            mWeatherType = pType;
        }
    }

    /** スタートの天気 */
    @SerializedName(value = "mStartWeather", alternate = {"aPq"})
    private StationWeather mStartWeather;

    /** ゴールの天気 */
    @SerializedName(value = "mGoalWeather", alternate = {"aPr"})
    private StationWeather mGoalWeather;

    /**
     * Null when the JSON had no goal weather and setGoalWeather was never called.
     */
    public StationWeather getGoalWeather() {
        return mGoalWeather;
    }

    public StationWeather getStartWeather() {
        return mStartWeather;
    }

    public void setGoalWeather(StationWeather weather) {
        mGoalWeather = weather;
    }

    public void setStartWeather(StationWeather weather) {
        mStartWeather = weather;
    }
}
