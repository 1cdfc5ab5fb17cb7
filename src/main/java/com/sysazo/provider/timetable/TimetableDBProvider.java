/*
 * Serves timetable_history through DatabaseProvider under its own authority. It passes the
 * schema's table list to the base class and hands out a helper built on demand.
 */
package com.sysazo.provider.timetable;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 時刻表の検索履歴のContentProvider.
 */
public class TimetableDBProvider extends DatabaseProvider {

    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.timetable";

    private TimetableDBHelper dbHelper = null;

    public TimetableDBProvider() {
        super(PROVIDER_NAME, TimetableSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Built lazily because a ContentProvider's context is not yet attached while its
        // constructor runs.
        if (dbHelper == null) {
            dbHelper = new TimetableDBHelper(getContext());
        }
        return dbHelper;
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + PROVIDER_NAME);
    }

    /** 履歴テーブルのURI */
    public static Uri getHistoryUri() {
        return Uri.withAppendedPath(getContentUri(), TimetableSchema.TABLE_HISTORY);
    }
}
