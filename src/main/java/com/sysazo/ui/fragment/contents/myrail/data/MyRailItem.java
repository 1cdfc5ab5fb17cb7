/*
 * A serializable rail entry holding a rail ID, a rail name, an optional station and a mutable icon
 * name. Equality and the hash use only the rail ID and the station's node ID. Two items with the
 * same pair but different names or icons are therefore equal. A missing station counts as a null
 * node ID.
 */
package com.sysazo.ui.fragment.contents.myrail.data;

import android.text.TextUtils;

import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;

/**
 * My路線に登録する路線(路線と登録した駅)。路線IDと駅IDが同じものは等しい。
 */
public class MyRailItem implements Serializable {

    private final String railId;
    private final String railName;
    private final NodeData nodeData;
    private String iconName;

    public MyRailItem(String railId, String railName, NodeData nodeData) {
        this.railId = railId;
        this.railName = railName;
        this.nodeData = nodeData;
    }

    public String getRailId() {
        return railId;
    }

    public String getRailName() {
        return railName;
    }

    public NodeData getNodeData() {
        return nodeData;
    }

    /**
     * 路線アイコンの画像ファイル名(例: "cicon06w.png")。
     */
    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * With no station this returns null, and TextUtils.equals treats two nulls as equal.
     */
    private String getNodeId() {
        return nodeData != null ? nodeData.getNodeId() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MyRailItem)) {
            return false;
        }
        MyRailItem other = (MyRailItem) o;
        return TextUtils.equals(railId, other.railId) && TextUtils.equals(getNodeId(), other.getNodeId());
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with a multiplier of 31, with null parts contributing 0. This
        // matches the fields that equals compares.
        int result = railId != null ? railId.hashCode() : 0;
        String nodeId = getNodeId();
        return 31 * result + (nodeId != null ? nodeId.hashCode() : 0);
    }
}
