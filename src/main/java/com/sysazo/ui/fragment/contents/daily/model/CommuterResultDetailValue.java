/*
 * Holds one leg of a commuter route read from a JSON object: the departure and arrival node names
 * and IDs, plus the rail line's name and ID, all exposed through getters.
 */
package com.sysazo.ui.fragment.contents.daily.model;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class CommuterResultDetailValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mStartName;

    private String mGoalName;

    private String mRailLineName;

    private String mStartNodeId;

    private String mGoalNodeId;

    private String mRailLineId;

    /**
     * Start maps to the depNode keys and goal maps to the arvNode keys. Each value is read through
     * JsonHelper.getString, and no field changes after construction.
     */
    public CommuterResultDetailValue(JSONObject json) {
        mStartName = JsonHelper.getString(json, "depNodeName");
        mGoalName = JsonHelper.getString(json, "arvNodeName");
        mStartNodeId = JsonHelper.getString(json, "depNodeId");
        mGoalNodeId = JsonHelper.getString(json, "arvNodeId");
        mRailLineName = JsonHelper.getString(json, "railLineName");
        mRailLineId = JsonHelper.getString(json, "railLineId");
    }

    public String getGoalName() {
        return mGoalName;
    }

    public String getGoalNodeId() {
        return mGoalNodeId;
    }

    public String getRailLineId() {
        return mRailLineId;
    }

    public String getRailLineName() {
        return mRailLineName;
    }

    public String getStartName() {
        return mStartName;
    }

    public String getStartNodeId() {
        return mStartNodeId;
    }

}
