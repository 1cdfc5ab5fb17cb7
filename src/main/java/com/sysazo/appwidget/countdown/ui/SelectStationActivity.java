/*
 * The configuration screen of the countdown widget, launched with the widget id in its intent. It
 * returns RESULT_CANCELED from the start, so leaving without a choice does not add the widget.
 * Choosing a rail and direction (onRailSelected) or a bookmark (onBookmarkSelected) stores the
 * choice in the PREF_NAME preferences under keys that begin with the widget id.
 * finishWithSelection then redraws that widget and returns RESULT_OK.
 */
package com.sysazo.appwidget.countdown.ui;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sysazo.appwidget.countdown.CountdownWidgetProvider;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

/**
 * カウントダウンウィジェットの設定画面. 時刻表（駅の路線と方面、またはブックマーク）を選ぶと、
 * ウィジェットIDごとに保存して終了する.
 */
public class SelectStationActivity extends BasePageActivity {

    /** 設定を保存するプリファレンス */
    public static final String PREF_NAME = "pref_countdown_widget";

    /**
     * This stays INVALID_APPWIDGET_ID (0) when the intent lacks the extra, and the preference keys
     * then begin with "0_".
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // 選ばずに戻った場合はウィジェットを追加しない
        setResult(RESULT_CANCELED, createResultIntent());
        // The first page is started only on a fresh creation; when savedInstanceState is non-null
        // this step is skipped.
        if (savedInstanceState == null) {
            startPage(SelectTimetableFragment.newInstance(), true);
        }
    }

    /**
     * Both the cancel result and the OK result must carry the widget id, so each is built here
     * from the current appWidgetId.
     */
    private Intent createResultIntent() {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return result;
    }

    /**
     * 駅の路線と方面が選ばれた.
     */
    public void onRailSelected(RailItem item, String upDown, String destination) {
        // For widget 12 the keys are "12_node_id", "12_rail_id" and so on. The bookmark key is
        // removed so that a rail choice replaces an earlier bookmark choice for the same widget;
        // station_name is shared by both kinds of choice.
        getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
                .putString(appWidgetId + "_node_id", item.getNodeId())
                .putString(appWidgetId + "_station_name", item.getStationName())
                .putString(appWidgetId + "_rail_id", item.getRailId())
                .putString(appWidgetId + "_rail_name", item.getRailName())
                .putString(appWidgetId + "_updown", upDown)
                .putString(appWidgetId + "_destination", destination)
                .remove(appWidgetId + "_bookmark_key")
                .apply();
        finishWithSelection();
    }

    /**
     * ブックマークが選ばれた.
     */
    public void onBookmarkSelected(Bookmark bookmark) {
        SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
        // Only the bookmark key and the station name are written; rail keys stored by an earlier
        // rail choice for this widget are left in place.
        editor.putString(appWidgetId + "_bookmark_key", bookmark.getKey())
                .putString(appWidgetId + "_station_name", bookmark.getTitle())
                .apply();
        finishWithSelection();
    }

    /**
     * apply() updates the in-memory preferences at once, so updateWidget already reads the new
     * choice even though the disk write may still be pending.
     */
    private void finishWithSelection() {
        CountdownWidgetProvider.updateWidget(this, appWidgetId);
        setResult(RESULT_OK, createResultIntent());
        finish();
    }
}
