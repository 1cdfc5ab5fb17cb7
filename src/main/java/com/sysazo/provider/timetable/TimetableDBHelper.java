/*
 * Opens timetable.db at version 1 and creates the timetable_history table from TimetableSchema.
 */
package com.sysazo.provider.timetable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 時刻表の検索履歴のデータベース.
 */
public class TimetableDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "timetable.db";
    private static final int DB_VERSION = 1;

    public TimetableDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TimetableSchema.CREATE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the history table and recreates it empty, so saved history is
        // not carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TimetableSchema.TABLE_HISTORY);
        onCreate(db);
    }
}
