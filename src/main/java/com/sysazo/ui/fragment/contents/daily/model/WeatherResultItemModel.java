package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 天気予報情報Result項目データ
 */
public class WeatherResultItemModel implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    /** forecasts */
    public List<WeatherForecastModel> forecasts = new ArrayList<WeatherForecastModel>(); 
    /** observatory */
    public WeatherObservatoryModel observatory = new WeatherObservatoryModel();

    /**
     * コンストラクタ.
     */
    public WeatherResultItemModel() {
    }
}
