/*
 * Saves and loads timetable search history in timetable_history through the content resolver.
 * saveHistory removes the earlier row for the same station, rail and up/down value and inserts the
 * new one, stamped with the current time. It then trims the table to the newest MAX_HISTORY rows.
 * loadHistory reads rows newest first, and TimetableLoader runs it on a new thread and posts the
 * result to the main thread for the listener.
 */
package com.sysazo.provider.timetable;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

import java.util.ArrayList;

/**
 * 時刻表の検索履歴（駅の路線と方面）を保存・読み込む.
 */
public final class TimetableProvider {

    /** 保存する履歴の件数 */
    private static final int MAX_HISTORY = 20;

    private TimetableProvider() {
    }

    /**
     * 履歴の読み込み. 結果（新しい順の{@code ArrayList<TimetableHistoryItem>}）はUIスレッドで
     * {@link DatabaseEvents.DatabaseListener#onDataLoaded}に渡す.
     */
    public static class TimetableLoader {
        private final Context context;
        private final DatabaseEvents.DatabaseListener listener;
        private final int limit;
        /**
         * Bound to the main looper, so onDataLoaded always runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean started = false;

        TimetableLoader(Context context, DatabaseEvents.DatabaseListener listener, int limit) {
            // Keeps the application context, so the background thread does not hold on to the
            // caller's context, such as an Activity.
            this.context = context.getApplicationContext();
            this.listener = listener;
            this.limit = limit;
        }

        /** 初回の読み込みを始める. 2回目以降は何もしない */
        public void startLoading() {
            if (!started) {
                started = true;
                forceLoad();
            }
        }

        /** 読み込み直す */
        public void forceLoad() {
            // Each call starts its own thread, so overlapping calls each deliver a result, in
            // whatever order they finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Null when the query returns no cursor; the listener receives it as is.
                    final ArrayList<TimetableHistoryItem> items = loadHistory(context, limit);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataLoaded(items);
                        }
                    });
                }
            }).start();
        }
    }

    public static TimetableLoader createLoader(Context context, DatabaseEvents.DatabaseListener listener, int limit) {
        // Returns null for a null context; the constructor is package-private, so callers outside
        // the package create loaders here.
        if (context == null) {
            return null;
        }
        return new TimetableLoader(context, listener, limit);
    }

    /**
     * 新しい順に履歴を読む.
     *
     * @return 履歴. 読めなければnull
     */
    static ArrayList<TimetableHistoryItem> loadHistory(Context context, int limit) {
        // Newest first by updated, with _id breaking ties between rows saved in the same
        // millisecond.
        Cursor cursor = context.getContentResolver().query(TimetableDBProvider.getHistoryUri(), null, null, null,
                TimetableSchema.COLUMN_UPDATED + " DESC, _id DESC");
        // A null cursor gives null rather than an empty list.
        if (cursor == null) {
            return null;
        }
        ArrayList<TimetableHistoryItem> items = new ArrayList<TimetableHistoryItem>();
        try {
            // Stops after limit rows, so a limit of 0 or less gives an empty list.
            while (cursor.moveToNext() && items.size() < limit) {
                RailItem rail = new RailItem(
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_NODE_ID)),
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_STATION_NAME)),
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_RAIL_ID)),
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_RAIL_NAME)),
                        null);
                items.add(new TimetableHistoryItem(rail,
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_UPDOWN)),
                        cursor.getString(cursor.getColumnIndex(TimetableSchema.COLUMN_DESTINATION))));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** 履歴を保存する（同じ駅・路線・方面の古い履歴は消す） */
    public static void saveHistory(Context context, TimetableHistoryItem item) {
        if (item != null) {
            saveHistory(context, item.getStation(), item.getUpDown(), item.getDestination());
        }
    }

    /** 選んだ駅の路線と方面を履歴に保存する（同じ駅・路線・方面の古い履歴は消す） */
    public static void saveHistory(Context context, RailItem rail, String upDown, String destination) {
        if (context == null || rail == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // Matches on node_id, rail_id and updown only; destination is not compared, so a new
        // destination for the same direction replaces the old row.
        resolver.delete(TimetableDBProvider.getHistoryUri(),
                TimetableSchema.COLUMN_NODE_ID + " = ? AND " + TimetableSchema.COLUMN_RAIL_ID + " = ? AND "
                        + TimetableSchema.COLUMN_UPDOWN + " = ?",
                new String[]{String.valueOf(rail.getNodeId()), String.valueOf(rail.getRailId()), String.valueOf(upDown)});

        ContentValues values = new ContentValues();
        values.put(TimetableSchema.COLUMN_NODE_ID, rail.getNodeId());
        values.put(TimetableSchema.COLUMN_STATION_NAME, rail.getStationName());
        values.put(TimetableSchema.COLUMN_RAIL_ID, rail.getRailId());
        values.put(TimetableSchema.COLUMN_RAIL_NAME, rail.getRailName());
        values.put(TimetableSchema.COLUMN_UPDOWN, upDown);
        values.put(TimetableSchema.COLUMN_DESTINATION, destination);
        // Wall-clock time in ms drives the newest-first order.
        values.put(TimetableSchema.COLUMN_UPDATED, System.currentTimeMillis());
        resolver.insert(TimetableDBProvider.getHistoryUri(), values);

        // Reads every row only to count them; with MAX_HISTORY at 20, a 21st row triggers the
        // trim.
        ArrayList<TimetableHistoryItem> all = loadHistory(context, Integer.MAX_VALUE);
        if (all != null && all.size() > MAX_HISTORY) {
            // Keeps the 20 newest rows by the same order as loadHistory and deletes the rest; e.g.
            // 23 rows drop to 20 by removing the 3 oldest.
            resolver.delete(TimetableDBProvider.getHistoryUri(),
                    "_id NOT IN (SELECT _id FROM " + TimetableSchema.TABLE_HISTORY + " ORDER BY "
                            + TimetableSchema.COLUMN_UPDATED + " DESC, _id DESC LIMIT ?)",
                    new String[]{String.valueOf(MAX_HISTORY)});
        }
    }
}
