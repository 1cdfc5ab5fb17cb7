package com.sysazo.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * アプリのアナリティクス窓口.<br>
 * Events, page views and activity start/stop are written to the log only; nothing is sent
 * anywhere.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    /**
     * イベントを記録する.
     *
     * @param context  コンテキスト (nullでもよい)
     * @param category カテゴリ
     * @param action   アクション
     * @param label    ラベル (nullでもよい)
     * @param value    値
     */
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        Log.d(TAG, "event category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    /**
     * 画面表示を記録する.
     */
    public static void sendPageView(Context context, String pageName) {
        Log.d(TAG, "pageView " + pageName);
    }

    /**
     * Activity開始を記録する.
     */
    public static void reportActivityStart(Activity activity) {
        Log.d(TAG, "activityStart " + activity.getClass().getSimpleName());
    }

    /**
     * Activity停止を記録する.
     */
    public static void reportActivityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity.getClass().getSimpleName());
    }
}
