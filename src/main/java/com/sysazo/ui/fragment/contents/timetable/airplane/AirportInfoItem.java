/*
 * Airport-level flight record combining the operated flight with its company and flight number.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

/**
 * 空港情報.
 */
public class AirportInfoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 運行便.
     */
    public FlightInfoItem flights;

    /**
     * 会社名.
     */
    public String company;

    /**
     * 便名.
     */
    public String no;
}
