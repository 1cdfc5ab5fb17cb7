/*
 * One flight with its start and goal airport details, aircraft type and code-share list. The list
 * starts empty rather than null.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 運行便情報.
 */
public class FlightInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * コードシェアリスト.
     */
    public List<CodeSharesInfoItem> codeShares = new ArrayList<>();

    /**
     * 出発空港.
     */
    public AirportFlightDetailInfoItem start;

    /**
     * 到着空港.
     */
    public AirportFlightDetailInfoItem goal;

    /**
     * 機種.
     */
    public String airplaneType;
}
