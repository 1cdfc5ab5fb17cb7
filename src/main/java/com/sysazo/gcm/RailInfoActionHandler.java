/*
 * Implementation of NotificationHelperActivity.Action whose perform sends one analytics event for
 * the held activity, with no label and value 0.
 */
package com.sysazo.gcm;

import android.app.Activity;

import com.sysazo.analytics.AnalyticsTracker;

/**
 * 運行情報PUSH通知から運行情報画面を開いたときの処理. 通知はアプリの起動Intentを通らないので、
 * 起動の計測をここで送る.
 */
class RailInfoActionHandler implements NotificationHelperActivity.Action {

    private final Activity activity;

    RailInfoActionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        AnalyticsTracker.sendEvent(activity, "PUSH通知画面", "運行情報PUSH通知からアプリを起動", null, 0L);
    }
}
