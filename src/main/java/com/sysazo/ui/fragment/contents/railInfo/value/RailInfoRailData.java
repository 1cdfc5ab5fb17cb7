/*
 * Wraps a copy of the rail rows parsed from a rail list response. The constructor needs a non-null
 * list, and getValueList returns the held copy.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * エリア内の路線の一覧。
 */
public class RailInfoRailData implements Serializable {

    private final ArrayList<RailInfoRailItem> valueList = new ArrayList<RailInfoRailItem>();

    public RailInfoRailData(List<RailInfoRailItem> items) {
        valueList.addAll(items);
    }

    public List<RailInfoRailItem> getValueList() {
        return valueList;
    }
}
