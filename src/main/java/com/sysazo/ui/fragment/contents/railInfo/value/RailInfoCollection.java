/*
 * Holds a copy of the rail status rows. A null list becomes an empty collection, which isEmpty
 * then reports.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 運行状況の一覧。
 */
public class RailInfoCollection implements Serializable {

    private final ArrayList<RailInfoItem> items = new ArrayList<RailInfoItem>();

    public RailInfoCollection(List<RailInfoItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<RailInfoItem> getValueList() {
        // Returns the held list itself, not a copy.
        return items;
    }
}
