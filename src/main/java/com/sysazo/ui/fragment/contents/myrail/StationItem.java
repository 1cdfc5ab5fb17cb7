/*
 * An immutable, serializable pair of node ID and station name, fixed at construction and read back
 * through getters.
 */
package com.sysazo.ui.fragment.contents.myrail;

import java.io.Serializable;

/**
 * 運行情報TOPに表示中の周辺駅1件。
 */
public class StationItem implements Serializable {

    private final String nodeId;
    private final String name;

    public StationItem(String nodeId, String name) {
        this.nodeId = nodeId;
        this.name = name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }
}
