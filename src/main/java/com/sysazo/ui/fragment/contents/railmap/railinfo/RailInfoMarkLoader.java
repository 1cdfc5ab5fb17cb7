/*
 * Filters a list of rail-info marks to those that have a map position, keeps one mark per
 * position, and hands the result to the listener synchronously on the calling thread.
 */
package com.sysazo.ui.fragment.contents.railmap.railinfo;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 路線図に出す運行情報マークを揃える: 位置の無いもの(x, y が0)と、同じ位置に重なる2つめ以降を除く.
 */
public final class RailInfoMarkLoader {

    public interface MarksListener {
        void onMarksLoaded(List<RailInfoItem> listItem);
    }

    private RailInfoMarkLoader() {
    }

    /**
     * A null input yields an empty list, and the listener is called once in every case.
     */
    public static void load(Context context, int mapId, List<RailInfoItem> marks, MarksListener listener) {
        List<RailInfoItem> list = new ArrayList<RailInfoItem>();
        HashSet<String> positions = new HashSet<String>();
        if (marks != null) {
            for (RailInfoItem mark : marks) {
                if (mark.getX() == 0 || mark.getY() == 0) {
                    continue;
                }
                // Set.add returns false for a repeated "x,y" key, so only the first mark at a spot
                // is kept; for example (10,20), (10,20), (0,5) yields just the first mark.
                if (positions.add(mark.getX() + "," + mark.getY())) {
                    list.add(mark);
                }
            }
        }
        listener.onMarksLoaded(list);
    }
}
