/*
 * Maps congestion levels to drawable resource IDs: per-size icons held in ForecastSize, and one
 * shared bar-graph array. String levels go through toLevel, which turns null or non-numeric text
 * into 0. Each lookup returns 0 for values outside 1 to the array length, so callers must treat 0
 * as "no image".
 */
package com.sysazo.util;

import android.content.Context;

import com.sysazo.local.nttransfer.R;

/**
 * 混雑度(1〜5)のアイコンと棒グラフの画像.
 */
public final class CongestionUtil {

    /**
     * アイコンの大きさ.
     */
    public enum ForecastSize {
        MEDIUM(new int[]{
                R.drawable.congestion_icon_medium_lv1, R.drawable.congestion_icon_medium_lv2,
                R.drawable.congestion_icon_medium_lv3, R.drawable.congestion_icon_medium_lv4,
                R.drawable.congestion_icon_medium_lv5}),
        LARGE(new int[]{
                R.drawable.congestion_icon_large_lv1, R.drawable.congestion_icon_large_lv2,
                R.drawable.congestion_icon_large_lv3, R.drawable.congestion_icon_large_lv4,
                R.drawable.congestion_icon_large_lv5});

        /**
         * Ordered from level 1 to level 5; index i holds the drawable for level i+1.
         */
        private final int[] iconResIds;

        ForecastSize(int[] iconResIds) {
            this.iconResIds = iconResIds;
        }
    }

    private static final int[] BAR_RES_IDS = {
            R.drawable.crowded_graph_bar_lv1, R.drawable.crowded_graph_bar_lv2,
            R.drawable.crowded_graph_bar_lv3, R.drawable.crowded_graph_bar_lv4,
            R.drawable.crowded_graph_bar_lv5};

    private CongestionUtil() {
    }

    /**
     * Trims before parsing, so " 3 " gives 3. Null, "" and "3.5" give 0, which every range check
     * rejects.
     */
    private static int toLevel(String level) {
        if (level == null) {
            return 0;
        }
        try {
            return Integer.parseInt(level.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return 混雑度のアイコン, 1〜5以外は0
     */
    public static int getIconResource(Context context, int level, ForecastSize size) {
        // The upper bound is the array length rather than a literal 5. The index is level minus
        // one, so level 5 reads element 4 and level 6 returns 0.
        if (level < 1 || level > size.iconResIds.length) {
            return 0;
        }
        return size.iconResIds[level - 1];
    }

    /**
     * @return 混雑度(数値文字列)のアイコン, 1〜5以外は0
     */
    public static int getIconResource(Context context, String level, ForecastSize size) {
        return getIconResource(context, toLevel(level), size);
    }

    /**
     * @return 混雑度(数値文字列)の棒グラフ画像, 1〜5以外は0
     */
    public static int getCongestionBarResource(Context context, String level) {
        int value = toLevel(level);
        // Same bounds rule as the icon lookup, applied to BAR_RES_IDS; for example "2" returns the
        // second bar drawable.
        if (value < 1 || value > BAR_RES_IDS.length) {
            return 0;
        }
        return BAR_RES_IDS[value - 1];
    }
}
