/*
 * Wraps the rail list; the list is returned live, so TimetableParser fills it by adding to
 * getValueList().
 */
package com.sysazo.ui.fragment.contents.timetable.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 駅の路線一覧の検索結果.
 */
public class RailResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<RailItem> valueList = new ArrayList<RailItem>();

    public List<RailItem> getValueList() {
        return valueList;
    }
}
