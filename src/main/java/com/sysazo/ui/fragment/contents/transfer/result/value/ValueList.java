/*
 * Serializable wrapper around an ArrayList copied from the given list, or an empty list for null;
 * getValueList returns that internal copy, so changes made through it persist.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 検索結果の中の一覧（経路ごとの値など）.
 */
public class ValueList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<T> valueList;

    public ValueList(List<T> values) {
        this.valueList = values != null ? new ArrayList<T>(values) : new ArrayList<T>();
    }

    public ArrayList<T> getValueList() {
        return valueList;
    }
}
