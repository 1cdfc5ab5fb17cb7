package com.sysazo.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * 名前とパラメータを持つイベントを記録する. The event is written to the log only.
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    /**
     * イベントを記録する.
     *
     * @param context コンテキスト
     * @param name    イベント名
     * @param params  パラメータ (nullでもよい)
     */
    public static void logEvent(Context context, String name, Bundle params) {
        final StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, text.toString());
    }
}
