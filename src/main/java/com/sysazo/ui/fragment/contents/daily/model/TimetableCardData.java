/*
 * Holds a direction label and the list of trains for a timetable card. The list is a public field,
 * with no copying and no default value.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;
import java.util.List;

public class TimetableCardData implements Serializable{

    private String direction;

    public List<TimetableCardOneTrainData> timetableDataList;

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

}
