/*
 * Serializable result of a stop-station search that holds the stops in route order.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 停車駅検索の結果（運行順の停車駅）.
 */
public class StopRouteResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<StopNode> stopNodes;

    public StopRouteResult(List<StopNode> stopNodes) {
        // Copies the stops into its own ArrayList, so the caller's list can change without
        // affecting the result; a null argument throws NullPointerException.
        this.stopNodes = new ArrayList<StopNode>(stopNodes);
    }

    public List<StopNode> getStopNodes() {
        return stopNodes;
    }
}
