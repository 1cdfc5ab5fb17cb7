/*
 * Defines the SQLite schema of the alarm database as one alarm table, keyed by a unique alarm
 * index and holding a required integer trigger time. The column-name constants are shared with
 * AlarmProvider so that reads and writes use the same names.
 */
package com.sysazo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 乗換アラームDB(alarm.db). 1行が AlarmData 1件.
 */
public class AlarmDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "alarm.db";
    /**
     * Raising this number makes every existing install run onUpgrade and lose its saved alarms.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_ALARM = "alarm";
    public static final String COLUMN_ALARM_INDEX = "alarm_index";
    public static final String COLUMN_STATION_NAME = "station_name";
    public static final String COLUMN_GOAL_STATION_NAME = "goal_station_name";
    public static final String COLUMN_LINE_NAME = "line_name";
    public static final String COLUMN_ALARM_POINT = "alarm_point";
    public static final String COLUMN_TIME_TEXT = "time_text";
    public static final String COLUMN_DATE_TIME = "date_time";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_BEFORE_MINUTES = "before_minutes";
    public static final String COLUMN_STATUS = "status";

    public AlarmDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on the alarm index lets AlarmProvider.insertAlarm replace an
        // existing alarm through CONFLICT_REPLACE, and time is NOT NULL because every read sorts
        // on it.
        db.execSQL("CREATE TABLE " + TABLE_ALARM + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ALARM_INDEX + " TEXT NOT NULL UNIQUE, "
                + COLUMN_STATION_NAME + " TEXT, "
                + COLUMN_GOAL_STATION_NAME + " TEXT, "
                + COLUMN_LINE_NAME + " TEXT, "
                + COLUMN_ALARM_POINT + " TEXT, "
                + COLUMN_TIME_TEXT + " TEXT, "
                + COLUMN_DATE_TIME + " TEXT, "
                + COLUMN_TIME + " INTEGER NOT NULL, "
                + COLUMN_BEFORE_MINUTES + " TEXT, "
                + COLUMN_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its alarms and recreates it empty; nothing
        // is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
        onCreate(db);
    }
}
