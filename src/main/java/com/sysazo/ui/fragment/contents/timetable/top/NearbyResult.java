/*
 * Holds the nearby nodes in the order the response lists them; TimetableTopParser fills it by
 * appending to the list that getNodes returns.
 */
package com.sysazo.ui.fragment.contents.timetable.top;

import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 現在地付近のバス停の検索結果（サーバの並び順）.
 */
public class NearbyResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and never null; it stays empty when the response has no "nodes" array.
     */
    private final List<NearbyNodeData> nodes = new ArrayList<NearbyNodeData>();

    public List<NearbyNodeData> getNodes() {
        return nodes;
    }
}
