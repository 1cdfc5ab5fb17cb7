/*
 * Stores transfer alarms in the alarm database through one lazily created helper that all static
 * methods share. Writes go through insertAlarm and the delete methods, and reads go through the
 * private query, which turns each row into an AlarmData ordered by trigger time and then by row
 * id. Each database method is static synchronized, so they share one class-wide lock with
 * getDatabase, and calls from a loader's worker thread and from the main thread run one at a time.
 * AlarmLoader runs getAlarms through DataLoader.
 */
package com.sysazo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.commons.database.DatabaseException;
import com.sysazo.ui.fragment.contents.alarn.AlarmData;

import java.util.ArrayList;

/**
 * 乗換アラームの保存. アラームは alarmIndex で区別する.
 */
public final class AlarmProvider {

    /**
     * アラーム(鳴る時刻順の ArrayList&lt;AlarmData&gt;)を読むローダー.
     */
    public static class AlarmLoader extends DataProviders.DataLoader {

        AlarmLoader(Context context, DatabaseEvents.DatabaseListener listener) {
            super(context, listener);
        }

        /**
         * Runs on the loader's worker thread; a DatabaseException becomes a null result, which the
         * listener receives as a failed load.
         */
        @Override
        protected Object load() {
            try {
                return getAlarms(context);
            } catch (DatabaseException e) {
                return null;
            }
        }
    }

    /**
     * Created on first use and kept for the life of the process; it holds the application context
     * where one exists, so it does not keep an activity alive.
     */
    private static AlarmDBHelper helper;

    private AlarmProvider() {
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            helper = new AlarmDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        // SQLiteOpenHelper caches the opened database, so calling this for each operation opens
        // the file only once; the first call also creates or upgrades it.
        return helper.getWritableDatabase();
    }

    public static AlarmLoader createAlarmLoader(Context context, DatabaseEvents.DatabaseListener listener) {
        return new AlarmLoader(context, listener);
    }

    /**
     * @return アラーム(鳴る時刻順)
     */
    public static synchronized ArrayList<AlarmData> getAlarms(Context context) throws DatabaseException {
        return query(context, null, null);
    }

    /**
     * @return alarmIndex のアラーム、無ければnull
     */
    public static synchronized AlarmData findAlarmByIndex(Context context, String alarmIndex) throws DatabaseException {
        if (alarmIndex == null) {
            return null;
        }
        // Because alarm_index is UNIQUE, at most one row matches, so the first element is the only
        // one.
        ArrayList<AlarmData> list = query(context, AlarmDBHelper.COLUMN_ALARM_INDEX + " = ?", new String[] {alarmIndex});
        return list.isEmpty() ? null : list.get(0);
    }

    public static synchronized int getAlarmCount(Context context) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT COUNT(*) FROM " + AlarmDBHelper.TABLE_ALARM, null);
        try {
            // COUNT(*) returns one row, and the 0 fallback covers a cursor that has no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 入れる. 同じ alarmIndex のアラームは置き換える.
     */
    public static synchronized void insertAlarm(Context context, AlarmData data) {
        ContentValues values = new ContentValues();
        values.put(AlarmDBHelper.COLUMN_ALARM_INDEX, data.getAlarmIndex());
        values.put(AlarmDBHelper.COLUMN_STATION_NAME, data.getStationName());
        values.put(AlarmDBHelper.COLUMN_GOAL_STATION_NAME, data.getGoalStationName());
        values.put(AlarmDBHelper.COLUMN_LINE_NAME, data.getLineName());
        values.put(AlarmDBHelper.COLUMN_ALARM_POINT, data.getAlarmPointCode());
        values.put(AlarmDBHelper.COLUMN_TIME_TEXT, data.getTimeText());
        values.put(AlarmDBHelper.COLUMN_DATE_TIME, data.getDateTime());
        values.put(AlarmDBHelper.COLUMN_TIME, data.getTime());
        values.put(AlarmDBHelper.COLUMN_BEFORE_MINUTES, data.getBeforeMinutes());
        values.put(AlarmDBHelper.COLUMN_STATUS, data.getStatus());
        // With CONFLICT_REPLACE, an existing row with the same alarm index is deleted and a new
        // row is inserted, so the replaced alarm gets a new _id and sorts after other alarms that
        // have the same time.
        getDatabase(context).insertWithOnConflict(AlarmDBHelper.TABLE_ALARM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return 消した件数
     */
    public static synchronized int deleteAlarm(Context context, AlarmData data) {
        // A missing index can match nothing, so this returns 0 without touching the database.
        if (data == null || data.getAlarmIndex() == null) {
            return 0;
        }
        return getDatabase(context).delete(AlarmDBHelper.TABLE_ALARM, AlarmDBHelper.COLUMN_ALARM_INDEX + " = ?",
                new String[] {data.getAlarmIndex()});
    }

    /**
     * @return 消した件数
     */
    public static synchronized int deleteAllAlarms(Context context) {
        return getDatabase(context).delete(AlarmDBHelper.TABLE_ALARM, null, null);
    }

    private static ArrayList<AlarmData> query(Context context, String selection, String[] args) throws DatabaseException {
        ArrayList<AlarmData> list = new ArrayList<AlarmData>();
        Cursor cursor;
        try {
            // Sorting by time and then _id keeps a stable order when two alarms share a time, with
            // the earlier insert first. Only a SQLException thrown while running the query is
            // wrapped as DatabaseException.
            cursor = getDatabase(context).query(AlarmDBHelper.TABLE_ALARM, null, selection, args, null, null,
                    AlarmDBHelper.COLUMN_TIME + ", _id");
        } catch (SQLException e) {
            throw new DatabaseException("alarm query failed", e);
        }
        try {
            while (cursor.moveToNext()) {
                AlarmData data = new AlarmData();
                // Columns are looked up by name, so their order in the table does not matter; a
                // missing column throws IllegalArgumentException.
                data.setAlarmIndex(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_ALARM_INDEX)));
                data.setStationName(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_STATION_NAME)));
                data.setGoalStationName(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_GOAL_STATION_NAME)));
                data.setLineName(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_LINE_NAME)));
                data.setAlarmPoint(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_ALARM_POINT)));
                data.setTimeText(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_TIME_TEXT)));
                data.setDateTime(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_DATE_TIME)));
                data.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_TIME)));
                data.setBeforeMinutes(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_BEFORE_MINUTES)));
                data.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDBHelper.COLUMN_STATUS)));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
