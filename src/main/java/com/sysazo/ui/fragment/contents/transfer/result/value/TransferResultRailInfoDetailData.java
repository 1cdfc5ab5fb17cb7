/*
 * Links a stretch between two stops, each held as a NodeData of name and id, to the rail service
 * reports for it. The reports are parsed from the "accidentReports" array by
 * RailInfoContentsParser.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TransferResultRailInfoDetailData implements Serializable {
    private NodeData mFromNode;
    private NodeData mToNode;
    private ArrayList<RailInfoDetailData> mRailinfoDetailList;

    public TransferResultRailInfoDetailData(JSONObject json) {
        // The name and id are read with JsonHelper for each end, and the name is passed before the
        // id to NodeData.
        mFromNode = new NodeData(JsonHelper.getString(json, "fromName"), JsonHelper.getString(json, "fromId"));
        mToNode = new NodeData(JsonHelper.getString(json, "toName"), JsonHelper.getString(json, "toId"));
        // optJSONArray gives null when "accidentReports" is absent, and that value goes straight
        // to the parser.
        mRailinfoDetailList = RailInfoContentsParser.parseRailInfoDetailList(json.optJSONArray("accidentReports"));
    }

    public NodeData getFromNode() {
        return mFromNode;
    }

    public ArrayList<RailInfoDetailData> getRailinfoDetailList() {
        return mRailinfoDetailList;
    }

    public NodeData getToNode() {
        return mToNode;
    }
}
