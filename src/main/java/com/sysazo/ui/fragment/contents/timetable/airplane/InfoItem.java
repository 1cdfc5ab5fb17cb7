/*
 * Serializable record of a company string and a number string with a list of FlightInfoItem
 * entries; the list starts empty, not null.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<FlightInfoItem> flights = new ArrayList<FlightInfoItem>();
    public String company;
    public String no;
}
