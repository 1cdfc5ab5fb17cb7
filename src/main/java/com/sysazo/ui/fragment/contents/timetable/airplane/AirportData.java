/*
 * One selectable airport: name is what the form displays, and nodeId is what tells two airports
 * apart.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;

public class AirportData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String nodeId;

    public AirportData(String name, String nodeId) {
        this.name = name;
        this.nodeId = nodeId;
    }
}
