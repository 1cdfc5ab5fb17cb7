/*
 * Records each launch of an app feature as an analytics event with a fixed category, using the
 * FunctionType constant's name as the action.
 */
package com.sysazo.util;

import android.content.Context;

import com.sysazo.analytics.AnalyticsTracker;

/**
 * 機能ショートカット(外部からの機能起動)の利用を記録する.
 */
public final class FunctionTracker {

    /**
     * 起動された機能.
     */
    public enum FunctionType {
        TRANSFER,
        DAILY,
        TIMETABLE,
        TRAIN_INFO,
        RAILMAP
    }

    private static final String CATEGORY = "機能起動";

    private FunctionTracker() {
    }

    public static void track(Context context, FunctionType type) {
        AnalyticsTracker.sendEvent(context, CATEGORY, type.name(), null, 0L);
    }
}
