/*
 * Draws each bottom-navigation widget from one of two layouts, chosen by a per-widget dark flag
 * stored in SharedPreferences under the widget id. It wires the five buttons to intents that open
 * the matching navigation item. The configure screen calls saveTheme then updateWidget; the system
 * calls onUpdate for refreshes and onDeleted to remove the flag.
 */
package com.sysazo.appwidget.bottomnavigation;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.util.NavigationItems.NavigationItem;

/**
 * ボトムナビ検索ウィジェット. ボトムナビの各項目のボタンで, その項目を開いたメイン画面を起動する.
 * テーマ(ライト/ダーク)は設定画面(BottomNavigationWidgetConfigureActivity)でウィジェットごとに選ぶ.
 */
public class BottomNavigationWidgetProvider extends AppWidgetProvider {

    /** テーマを保存するプリファレンス */
    public static final String PREF_NAME = "pref_bottom_navigation_widget";

    /**
     * BUTTON_IDS and ITEMS are parallel arrays: the button at index i opens ITEMS[i], so both must
     * keep the same length and order.
     */
    private static final int[] BUTTON_IDS = {
            R.id.wgt_btm_navi_transfer, R.id.wgt_btm_navi_daily, R.id.wgt_btm_navi_timetable,
            R.id.wgt_btm_navi_train_info, R.id.wgt_btm_navi_railmap};
    private static final NavigationItem[] ITEMS = {
            NavigationItem.TRANSFER, NavigationItem.DAILY, NavigationItem.TIMETABLE,
            NavigationItem.TRAIN_INFO, NavigationItem.RAILMAP};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(String.valueOf(appWidgetId)).apply();
        }
    }

    /**
     * テーマ(選択されたボタンのビューID)を保存する.
     */
    public static void saveTheme(Context context, int appWidgetId, int themeViewId) {
        // Only the dark button stores true; any other view id stores false, which gives the light
        // theme.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(String.valueOf(appWidgetId), themeViewId == R.id.wdt_btm_navi_theme_dark).apply();
    }

    /**
     * @return ダークテーマか(既定はライト)
     */
    public static boolean isDarkTheme(Context context, int appWidgetId) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(String.valueOf(appWidgetId), false);
    }

    public static void updateWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), isDarkTheme(context, appWidgetId)
                ? R.layout.widget_bottom_navigation_dark : R.layout.widget_bottom_navigation);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            Intent intent = ActivityIntentBuilder.create(context, ITEMS[i])
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).createIntent();
            // Request code appWidgetId * 10 + i keeps each button's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite another button's intent; e.g. widget 7 uses
            // 70 to 74. Codes stay distinct only while there are at most ten buttons.
            views.setOnClickPendingIntent(BUTTON_IDS[i], PendingIntent.getActivity(context, appWidgetId * 10 + i,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }
}
