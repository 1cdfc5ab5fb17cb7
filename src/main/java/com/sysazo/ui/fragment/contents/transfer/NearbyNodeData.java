/*
 * Adds the distance from the current position and a prefecture name to NodeData.
 * TimetableTopParser fills both through the setters.
 */
package com.sysazo.ui.fragment.contents.transfer;

/**
 * 現在地付近の駅・バス停（現在地からの距離つき）.
 */
public class NearbyNodeData extends NodeData {

    private static final long serialVersionUID = 1L;

    /** 現在地からの距離(m) */
    private int distance;

    /**
     * Null when the response lacks the key or holds a JSON null.
     */
    private String prefectureName;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getPrefectureName() {
        return prefectureName;
    }

    public void setPrefectureName(String prefectureName) {
        this.prefectureName = prefectureName;
    }
}
