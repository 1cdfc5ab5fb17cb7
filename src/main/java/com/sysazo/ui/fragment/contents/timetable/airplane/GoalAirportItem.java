/*
 * Serializable item that pairs a rail code and rail name, read from a JSON object, with a NodeData
 * built by the caller; no setters exist, so it does not change after construction.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import com.sysazo.util.JsonHelper;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;

import org.json.JSONObject;

public class GoalAirportItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mRailId;
    private String mRailName;
    private NodeData mNodeData;

    /**
     * The JSON object is only read here and is not kept, so serialization carries just the two
     * strings and the NodeData.
     */
    public GoalAirportItem(JSONObject object, NodeData nodeData) {
        this.mRailId = JsonHelper.getString(object, "railRoadCode");
        this.mRailName = JsonHelper.getString(object, "railRoadName");
        this.mNodeData = nodeData;
    }

    public NodeData getNodeData() {
        return mNodeData;
    }

    public String getRailId() {
        return mRailId;
    }

    public String getRailName() {
        return mRailName;
    }
}
