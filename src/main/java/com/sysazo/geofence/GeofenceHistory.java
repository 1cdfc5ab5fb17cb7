/*
 * Immutable record of one geofence notification: route key, station node id and time as text.
 * toString joins them as routeKey/nodeId@time, e.g. "r1/n2@12345".
 */
package com.sysazo.geofence;

/**
 * ジオフェンス通知の履歴1件. 時刻はミリ秒の文字列で持つ.
 */
public class GeofenceHistory {

    private final String routeKey;
    private final String nodeId;
    private final String time;

    public GeofenceHistory(String routeKey, String nodeId, String time) {
        this.routeKey = routeKey;
        this.nodeId = nodeId;
        this.time = time;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return routeKey + "/" + nodeId + "@" + time;
    }
}
