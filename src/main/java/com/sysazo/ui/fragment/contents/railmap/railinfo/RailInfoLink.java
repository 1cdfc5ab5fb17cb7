/*
 * Immutable, serializable record of one drawable section of a rail-map link, holding its ids,
 * direction, sequence number, from and to node ids, names and an SVG path string.
 * RailInfoSvgLoader reads getPath() from each link of a line and emits one path element per
 * section.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import java.io.Serializable;

/**
 * 路線図上のリンク(link_id, direction)の1区間. from→to の駅間と、路線図に描く線(SVGのパスデータ).
 */
public class RailInfoLink implements Serializable {

    /**
     * The fixed version id keeps serialized instances readable as long as the fields keep their
     * names and types.
     */
    private static final long serialVersionUID = 1L;

    private final String linkId;
    private final String direction;
    private final int seq;
    private final String fromNodeId;
    private final String toNodeId;
    private final String fromName;
    private final String lineName;
    /**
     * Written as an SVG d attribute after escaping; RailInfoSvgLoader skips a link whose path is
     * null or empty.
     */
    private final String path;

    public RailInfoLink(String linkId, String direction, int seq, String fromNodeId, String toNodeId, String fromName,
                        String lineName, String path) {
        this.linkId = linkId;
        this.direction = direction;
        this.seq = seq;
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
        this.fromName = fromName;
        this.lineName = lineName;
        this.path = path;
    }

    public String getLinkId() {
        return linkId;
    }

    /** "up" か "down". */
    public String getDirection() {
        return direction;
    }

    public int getSeq() {
        return seq;
    }

    public String getFromNodeId() {
        return fromNodeId;
    }

    public String getToNodeId() {
        return toNodeId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getLineName() {
        return lineName;
    }

    /** 路線図に描く線(SVGのパスデータ、路線図画像のピクセル座標). */
    public String getPath() {
        return path;
    }
}
