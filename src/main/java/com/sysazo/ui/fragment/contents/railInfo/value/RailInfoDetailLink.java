/*
 * Holds one link that a rail information entry applies to: its id, the direction text, and the
 * from and to nodes. Either node may be null when the response left it out. All values are set
 * once in the constructor.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.io.Serializable;

/**
 * 運行情報が掛かっているリンク(区間)。direction は "down"(下り) か "up"(上り)。
 */
public class RailInfoDetailLink implements Serializable {

    private final String linkId;
    private final String direction;
    private final NodeData fromNode;
    private final NodeData toNode;

    public RailInfoDetailLink(String linkId, String direction, NodeData fromNode, NodeData toNode) {
        this.linkId = linkId;
        this.direction = direction;
        this.fromNode = fromNode;
        this.toNode = toNode;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getDirection() {
        return direction;
    }

    public NodeData getFromNode() {
        return fromNode;
    }

    public NodeData getToNode() {
        return toNode;
    }
}
