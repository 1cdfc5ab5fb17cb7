/*
 * One flight row parsed by Gson from an element of the list response; the timetable adapter
 * reformats its ISO 8601 times to hours and minutes.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 飛行機データのアイテムです.
 */
public class AirplaneItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 便名
     */
    public String name;

    /**
     * ID
     */
    public String id;

    /**
     * 出発時間（ISO8601 日付時刻）
     */
    public String departure_time;

    /**
     * 到着時間（ISO8601 日付時刻）
     */
    public String arrival_time;

    /**
     * 航空会社情報
     */
    public AirplaneLineItem line;

    /**
     * 予約リンクURL
     */
    public String linkURL;

}
