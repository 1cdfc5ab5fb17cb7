/*
 * A serializable holder for a list of rail items. The constructor copies the given items into the
 * object's own list, and a null argument leaves that list empty.
 */
package com.sysazo.ui.fragment.contents.myrail;

import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登録済み(または登録できる)路線の一覧。
 */
public class MyRailData implements Serializable {

    private final ArrayList<MyRailItem> valueList = new ArrayList<MyRailItem>();

    public MyRailData(List<MyRailItem> items) {
        if (items != null) {
            valueList.addAll(items);
        }
    }

    /**
     * Returns the internal list itself, so any change made through it also changes this object.
     */
    public ArrayList<MyRailItem> getValueList() {
        return valueList;
    }
}
