package com.sysazo.ui.fragment.contents.daily.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 
 * 天気予報情報データ(一日毎の天気情報)
 */
public class WeatherForecastModel implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    /** 天気情報 */
    public String name = null;
    /** 天気コード */
    public String code = null; 
    /** 日付 */
    public String date = null; 
    /** 最高気温 */
    @SerializedName(value="highest_temperature")
    public int highestTemperature;
    /** 最低気温 */
    @SerializedName(value="lowest_temperature")
    public int lowestTemperature;
    /** 降水確率(%) */
    @SerializedName(value="precipitation_percentage")
    public int precipitationPercentage;
    /** 降水量 */
    @SerializedName(value="precipitation_amount")
    public int precipitationAmount;
    /** 風向 */
    @SerializedName(value="wind_direction")
    public String windDirection = null; 
    /** 風速 */
    @SerializedName(value="wind_speed")
    public int windSpeed;
    /** 湿度 */
    public float humidity; 
    /** 気温 */
    public float temperature;             

    /**
     * コンストラクタ.
     */
    public WeatherForecastModel() {
    }
}
