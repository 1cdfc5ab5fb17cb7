package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;

/** 
 * 天気予報情報データ(観測所)
 */
public class WeatherObservatoryModel implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    /** 観測所名 */
    public String name = null;

    /**
     * コンストラクタ.
     */
    public WeatherObservatoryModel() {
    }
}
