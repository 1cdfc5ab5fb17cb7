/*
 * An immutable, serializable record of one searched station or bus stop. It holds the node ID,
 * name, kana, and coordinates kept as millisecond strings, plus a node type. SuggestNodeType
 * converts that type to and from an integer code for storage.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import java.io.Serializable;

/**
 * 駅・バス停の検索履歴1件.
 */
public class HistoryItem implements Serializable {

    /**
     * Because the version ID is fixed, Java serialization does not derive one from the class
     * shape. Compatible changes such as adding a field therefore still read older serialized
     * history.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 履歴の種類.
     */
    public enum SuggestNodeType {
        STATION(1),
        BUSSTOP(2);

        private final int value;

        SuggestNodeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * @return 該当がなければ STATION
         */
        public static SuggestNodeType fromValue(int value) {
            // Scans both constants in turn. An unknown code such as 0 or 3 falls through to
            // STATION instead of throwing, so every stored integer maps to some type.
            for (SuggestNodeType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return STATION;
        }
    }

    private final String nodeId;

    private final String nodeName;

    private final String kana;

    /** 経度(ミリ秒) */
    private final String longitude;

    /** 緯度(ミリ秒) */
    private final String latitude;

    private final SuggestNodeType nodeType;

    public HistoryItem(String nodeId, String nodeName, String kana, String longitude, String latitude,
            SuggestNodeType nodeType) {
        this.nodeId = nodeId;
        this.nodeName = nodeName;
        this.kana = kana;
        this.longitude = longitude;
        this.latitude = latitude;
        this.nodeType = nodeType;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getKana() {
        return kana;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public SuggestNodeType getNodeType() {
        return nodeType;
    }
}
