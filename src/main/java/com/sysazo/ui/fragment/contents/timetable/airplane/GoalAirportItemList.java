/*
 * Serializable wrapper around a list of GoalAirportItem that may be null and is stored by
 * reference, not copied.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.List;

public class GoalAirportItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<GoalAirportItem> mValueList;

    public GoalAirportItemList(List<GoalAirportItem> list) {
        this.mValueList = list;
    }

    public List<GoalAirportItem> getValueList() {
        return mValueList;
    }

    /**
     * A null list and a list with no elements both count as empty.
     */
    public boolean isEmpty() {
        return mValueList == null || mValueList.size() == 0;
    }
}
