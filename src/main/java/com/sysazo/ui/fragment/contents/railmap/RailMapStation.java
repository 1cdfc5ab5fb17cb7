/*
 * Immutable, serializable record of one station circle on one rail map: map id, node id, name, and
 * position and radius in map image pixels. The static factory reads a JSON array of stations for a
 * given map.
 */
package com.sysazo.ui.fragment.contents.railmap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 路線図1枚の上の駅の円. 1つの駅(ノード)が複数の路線図に載ることがある.
 */
public class RailMapStation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Map this circle belongs to; the same nodeId can appear again with another mapId.
     */
    private final int mapId;
    private final String nodeId;
    private final String name;
    private final int mapX;
    private final int mapY;
    private final int radius;

    public RailMapStation(int mapId, String nodeId, String name, int mapX, int mapY, int radius) {
        this.mapId = mapId;
        this.nodeId = nodeId;
        this.name = name;
        this.mapX = mapX;
        this.mapY = mapY;
        this.radius = radius;
    }

    public int getMapId() {
        return mapId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    /** 路線図上のX(画像のピクセル). */
    public int getMapX() {
        return mapX;
    }

    /** 路線図上のY(画像のピクセル). */
    public int getMapY() {
        return mapY;
    }

    /** 円の半径(ピクセル). */
    public int getRadius() {
        return radius;
    }

    /**
     * 路線図の駅一覧 [{"nodeId","name","x","y","radius"}] (railmap.json、バージョン確認の応答)を読む.
     */
    public static List<RailMapStation> fromJson(int mapId, JSONArray array) {
        List<RailMapStation> stations = new ArrayList<RailMapStation>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject station = array.optJSONObject(i);
            // optInt turns missing numbers into 0, so a station without coordinates sits at 0,0
            // with radius 0.
            stations.add(new RailMapStation(mapId, station.optString("nodeId"), station.optString("name"),
                    station.optInt("x"), station.optInt("y"), station.optInt("radius")));
        }
        return stations;
    }
}
