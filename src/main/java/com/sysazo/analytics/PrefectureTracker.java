/*
 * Sends the given prefecture name as the label of a "Prefecture" event with value 0; a null name
 * is passed through unchanged.
 */
package com.sysazo.analytics;

import android.content.Context;

/**
 * 利用者の都道府県を記録する.
 */
public final class PrefectureTracker {

    private PrefectureTracker() {
    }

    /**
     * 都道府県を記録する.
     *
     * @param context    コンテキスト
     * @param prefecture 都道府県名
     */
    public static void trackPrefecture(Context context, String prefecture) {
        AnalyticsTracker.sendEvent(context, "Prefecture", "prefecture", prefecture, 0L);
    }
}
