/*
 * Combines the myRouteParam string of a commuter route, read from a JSON object, with an already
 * built list of its legs.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class CommuterValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mMyRouteParam;

    private CommuterResultList mResultList;

    /**
     * The leg list is passed in separately rather than parsed from json.
     */
    public CommuterValue(JSONObject json, CommuterResultList list) {
        mMyRouteParam = JsonHelper.getString(json, "myRouteParam");
        mResultList = list;
    }

    public String getMyRouteParam() {
        return mMyRouteParam;
    }

    public CommuterResultList getResultList() {
        return mResultList;
    }

}
