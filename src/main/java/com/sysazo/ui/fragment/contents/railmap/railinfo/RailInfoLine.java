/*
 * Mutable holder for how one rail info link is drawn: link id, line name, color and opacity as
 * strings, and its list of sections. Every field is filled through setters after construction.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import java.util.ArrayList;

/**
 * 運行情報1件が路線図に描く線(1リンク分): 区間の一覧と、色・不透明度・路線名.
 */
public class RailInfoLine {

    private String linkId;
    private String lineName;
    private String color;
    private String opacity;
    /**
     * Starts empty, so getLinks returns non-null unless setLinks is given null.
     */
    private ArrayList<RailInfoLink> links = new ArrayList<RailInfoLink>();

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    /** 線の色("#RRGGBB" か "RRGGBB"). */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** 不透明度("0.0"〜"1.0"、または"0"〜"100"). */
    public String getOpacity() {
        return opacity;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public ArrayList<RailInfoLink> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<RailInfoLink> links) {
        // Keeps the given list reference without copying it.
        this.links = links;
    }
}
