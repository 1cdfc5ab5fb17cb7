/*
 * Holds one rail link used by rail info: a name, an id and, when built from a transfer-result
 * section, its start node, goal node and up/down direction. Each of the three constructors fills a
 * different subset of these fields, and any field a constructor does not set stays null.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import com.sysazo.util.JsonHelper;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 路線情報の路線データを保持するクラス。
 */
public class RailInfoLinkValue implements Serializable {

    private String mLinkId;
    private String mLinkName;
    private String mStartNodeId;
    private String mGoalNodeId;
    /**
     * Up/down direction of travel, set only by the section constructor and only when the section
     * has a move value.
     */
    private String mUpDown;

    /**
     * Only the name and id are set; both node ids and the direction stay null.
     */
    public RailInfoLinkValue(String linkName, String linkId) {
        mLinkName = linkName;
        mLinkId = linkId;
    }

    public RailInfoLinkValue(String linkName, TransferResultSectionValue sectionValue) {
        mLinkName = linkName;
        // The link id comes from the section's real line id, not from any other id the section
        // carries.
        mLinkId = sectionValue.getRealLineId();
        mStartNodeId = sectionValue.getStartNodeId();
        mGoalNodeId = sectionValue.getGoalNodeId();
        // A section without a move value leaves the direction null instead of failing.
        if (sectionValue.getMoveValue() != null) {
            mUpDown = sectionValue.getMoveValue().getUpdown();
        }
    }

    /**
     * Reads "name" and "id" through JsonHelper; node ids and direction stay null.
     */
    public RailInfoLinkValue(JSONObject link) {
        mLinkName = JsonHelper.getString(link, "name");
        mLinkId = JsonHelper.getString(link, "id");
    }

    public String getGoalNodeId() {
        return mGoalNodeId;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public String getLinkName() {
        return mLinkName;
    }

    public String getStartNodeId() {
        return mStartNodeId;
    }

    public String getUpDown() {
        return mUpDown;
    }

}
