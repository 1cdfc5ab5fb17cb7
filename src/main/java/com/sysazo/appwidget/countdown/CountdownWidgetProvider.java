package com.sysazo.appwidget.countdown;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.sysazo.appwidget.countdown.ui.SelectStationActivity;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.TimetableFunctionActivity;

/**
 * カウントダウンウィジェット. 設定画面(SelectStationActivity)で選んだ時刻表(駅の路線と方面, またはブックマーク)を
 * 表示し, タップでその時刻表を開く.
 */
public class CountdownWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int appWidgetId : appWidgetIds) {
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(appWidgetId + "_")) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    /**
     * 保存された設定でウィジェットを描き直す. 未設定のウィジェットは何もしない.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        Intent intent = createTimetableIntent(context, appWidgetId);
        if (intent == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_countdown);
        views.setTextViewText(R.id.wgt_countdown_station, preferences.getString(appWidgetId + "_station_name", ""));
        String railName = preferences.getString(appWidgetId + "_rail_name", null);
        views.setTextViewText(R.id.wgt_countdown_rail, railName == null ? ""
                : context.getString(R.string.wgt_countdown_rail_format, railName,
                preferences.getString(appWidgetId + "_destination", "")));
        views.setOnClickPendingIntent(R.id.wgt_countdown_root, PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * @return ウィジェットの時刻表を開くIntent, 未設定ならnull
     */
    public static Intent createTimetableIntent(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        Intent intent = new Intent(context, TimetableFunctionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String bookmarkKey = preferences.getString(appWidgetId + "_bookmark_key", null);
        if (!TextUtils.isEmpty(bookmarkKey)) {
            return intent.putExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY", bookmarkKey);
        }
        String nodeId = preferences.getString(appWidgetId + "_node_id", null);
        if (TextUtils.isEmpty(nodeId)) {
            return null;
        }
        Uri uri = new Uri.Builder().scheme("timetable").authority("widget")
                .appendQueryParameter("sCode", nodeId)
                .appendQueryParameter("sName", preferences.getString(appWidgetId + "_station_name", null))
                .appendQueryParameter("rCode", preferences.getString(appWidgetId + "_rail_id", null))
                .appendQueryParameter("rName", preferences.getString(appWidgetId + "_rail_name", null))
                .appendQueryParameter("updown", preferences.getString(appWidgetId + "_updown", null))
                .appendQueryParameter("destination", preferences.getString(appWidgetId + "_destination", null))
                .build();
        return intent.setData(uri);
    }
}
