/*
 * Wraps the list of commuter route legs. The constructor keeps the given list itself and the
 * getter returns that same instance, so any change to it is shared.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommuterResultList implements Serializable{

    private static final long serialVersionUID = 1L;

    private final ArrayList<CommuterResultDetailValue> mValueList;

    public CommuterResultList(ArrayList<CommuterResultDetailValue> list) {
        mValueList = list;
    }

    public ArrayList<CommuterResultDetailValue> getValueList() {
        return mValueList;
    }

}
