/*
 * Groups airports under one area name and is serializable so the group can travel between pages.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AirportAreaData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String areaName;
    public List<AirportData> airportList = new ArrayList<>();

    /**
     * The given list replaces the default empty list, so passing null leaves airportList null.
     */
    public AirportAreaData(String areaName, List<AirportData> airportList) {
        this.areaName = areaName;
        this.airportList = airportList;
    }
}
