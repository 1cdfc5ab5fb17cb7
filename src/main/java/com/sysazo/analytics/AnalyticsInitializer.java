/*
 * Records start-up facts as events in the "Initialize" category through
 * AnalyticsTracker.sendEvent. These facts are the package name (once per process), the default
 * locale, the device model, the OS release with the SDK level as its value, notification
 * permission as "true" or "false", and the app version name. Each method is static and
 * independent; only initTracker keeps state.
 */
package com.sysazo.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Locale;

/**
 * 起動時のアナリティクス初期化と初期情報の記録.
 */
public final class AnalyticsInitializer {
    private static final String CATEGORY_INITIALIZE = "Initialize";

    /**
     * Process-wide flag read and written only inside the synchronized initTracker, so the first
     * call wins even across threads; it is never reset, so later calls in the same process send
     * nothing.
     */
    private static boolean initialized = false;

    private AnalyticsInitializer() {
    }

    /**
     * トラッカーを初期化する. 2回目以降は何もしない.
     */
    public static synchronized void initTracker(Context context) {
        if (!initialized) {
            initialized = true;
            AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "initTracker", context.getPackageName(), 0L);
        }
    }

    /**
     * ユーザー属性 (言語設定) を記録する.
     */
    public static void sendUserProperty(Context context) {
        AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "locale", Locale.getDefault().toString(), 0L);
    }

    /**
     * 端末情報 (機種, OSバージョン) を記録する.
     */
    public static void sendDeviceInfo(Context context) {
        AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "model", Build.MODEL, 0L);
        // SDK_INT is sent in the numeric value slot, where every other event here passes 0.
        AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "os", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /**
     * 設定情報 (通知の許可) を記録する.
     */
    public static void sendSettingInfo(Context context) {
        final boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "notification", String.valueOf(enabled), 0L);
    }

    /**
     * 起動情報 (アプリのバージョン) を記録する.
     */
    public static void sendLaunchInfo(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 取得できない場合はnullのまま記録する
        }
        AnalyticsTracker.sendEvent(context, CATEGORY_INITIALIZE, "launch", versionName, 0L);
    }
}
