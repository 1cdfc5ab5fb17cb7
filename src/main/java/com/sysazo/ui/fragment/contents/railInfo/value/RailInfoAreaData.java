/*
 * Wraps a copy of the area items parsed from an area response. The constructor needs a non-null
 * list, and getValueList returns the held copy.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * エリアの一覧。
 */
public class RailInfoAreaData implements Serializable {

    private final ArrayList<RailInfoAreaItem> valueList = new ArrayList<RailInfoAreaItem>();

    public RailInfoAreaData(List<RailInfoAreaItem> items) {
        valueList.addAll(items);
    }

    public List<RailInfoAreaItem> getValueList() {
        return valueList;
    }
}
