/*
 * Root object Gson builds from the flight detail response, nesting airport detail plus departure
 * and arrival info; field names must match the JSON keys.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class AirplaneDetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 詳細情報
     */
    public AirportDetailInfoItem detailInfo;

    /**
     * 出発情報
     */
    public AirplaneDetailInfoItem departureInfo;

    /**
     * 到着情報
     */
    public AirplaneDetailInfoItem arrivalInfo;


    public String jalAnaLink;

    /**
     * ICAO空港コード
     */
    public String icao_code;

}
