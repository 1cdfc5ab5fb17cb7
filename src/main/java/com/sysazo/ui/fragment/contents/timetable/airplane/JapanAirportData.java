/*
 * Serializable holder for a list of AirportAreaData.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JapanAirportData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<AirportAreaData> airportAreaList = new ArrayList<AirportAreaData>();

    /**
     * Replaces the default empty list with the given reference, so passing null leaves the field
     * null.
     */
    public JapanAirportData(List<AirportAreaData> airportAreaData) {
        this.airportAreaList = airportAreaData;
    }
}
