/*
 * One rail info mark on a rail map. It is tied to a link section by link id, direction, sequence
 * and from/to node ids, with a position in map image pixels. Those fields are fixed at
 * construction; the icon type and rail info id are set afterwards, and the icon stays INFO until
 * then.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import com.sysazo.local.nttransfer.R;

import java.io.Serializable;

/**
 * 路線図上の運行情報マーク1つ. リンクの区間(from→to)ごとの位置(x, y: 路線図画像のピクセル、0は無し)に、
 * 運行情報のアイコンを出す.
 */
public class RailInfoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** マークのアイコン. 運行情報の iconName (拡張子を除く名前)で決まる. */
    public enum IconType {
        SUSPEND("suspend", R.drawable.rm_railinfo_mark_suspend),
        DELAY("delay", R.drawable.rm_railinfo_mark_delay),
        INFO("info", R.drawable.rm_railinfo_mark_info);

        public final String iconName;
        public final int drawableRes;

        IconType(String iconName, int drawableRes) {
            this.iconName = iconName;
            this.drawableRes = drawableRes;
        }

        /**
         * @param name 運行情報のアイコン名("delay.png" など)
         * @return 名前のアイコン、知らない名前ならINFO
         */
        public static IconType fromName(String name) {
            if (name != null) {
                int dot = name.lastIndexOf('.');
                // The extension is dropped only when the dot is not the first character; for
                // example, "delay.png" becomes "delay", while ".png" is kept whole.
                String base = dot > 0 ? name.substring(0, dot) : name;
                for (IconType type : values()) {
                    // Case-insensitive, so "DELAY.PNG" also gives DELAY.
                    if (type.iconName.equalsIgnoreCase(base)) {
                        return type;
                    }
                }
            }
            // A null or unknown name gives INFO.
            return INFO;
        }
    }

    private final String linkId;
    private final String direction;
    private final int seq;
    private final String fromNodeId;
    private final String toNodeId;
    private final int x;
    private final int y;
    private IconType iconType = IconType.INFO;
    /**
     * null until setRailInfoId is called.
     */
    private String railInfoId;

    public RailInfoItem(String linkId, String direction, int seq, String fromNodeId, String toNodeId, int x, int y) {
        this.linkId = linkId;
        this.direction = direction;
        this.seq = seq;
        this.fromNodeId = fromNodeId;
        this.toNodeId = toNodeId;
        this.x = x;
        this.y = y;
    }

    public String getLinkId() {
        return linkId;
    }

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

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public IconType getIconType() {
        return iconType;
    }

    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }

    public String getRailInfoId() {
        return railInfoId;
    }

    public void setRailInfoId(String railInfoId) {
        this.railInfoId = railInfoId;
    }
}
