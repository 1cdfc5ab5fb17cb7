/*
 * Serializable wrapper that the list parser stores as the search result's value.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import java.io.Serializable;
import java.util.List;

/**
 * 飛行機データのアイテムのリストです.
 */
public class AirplaneItemList implements Serializable {

    private final List<AirplaneItem> mAirplaneItemList;
    private static final long serialVersionUID = 1L;

    public AirplaneItemList(List<AirplaneItem> airplaneItemList) {
        // The list is kept as passed, not copied, so callers share it.
        mAirplaneItemList = airplaneItemList;
    }

    public List<AirplaneItem> getValueList() {
        return mAirplaneItemList;
    }

    /**
     * A null list and an empty one both count as empty, so callers can test this instead of
     * null-checking getValueList.
     */
    public boolean isEmpty() {
        return mAirplaneItemList == null || mAirplaneItemList.size() == 0;
    }
}
