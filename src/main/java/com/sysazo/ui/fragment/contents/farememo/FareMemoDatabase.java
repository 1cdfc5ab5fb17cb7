/*
 * Stores fare memos in one SQLite table on the device, one row per memo, with the _id column
 * serving as the memo's index. loadAll maps every row back into a FareMemo, while insert and
 * update write the same eight fields through toValues, so the column constants, onCreate, loadAll
 * and toValues must change together. Rows are deleted either by id or by a leading part of the
 * stored date string. Every call opens the database through SQLiteOpenHelper's readable or
 * writable accessor; closing the helper is left to its owner.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 運賃メモのデータベース(端末内). Rows come back newest first.
 */
public class FareMemoDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "fare_memo.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "fare_memo";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_START_NAME = "start_name";
    private static final String COLUMN_GOAL_NAME = "goal_name";
    private static final String COLUMN_TICKET_FARE = "ticket_fare";
    private static final String COLUMN_IC_FARE = "ic_fare";
    private static final String COLUMN_TRANSFER = "transfer";
    private static final String COLUMN_MEMO = "memo";
    private static final String COLUMN_ROUTE_URL = "route_url";

    public FareMemoDatabase(Context context) {
        // The application context keeps the helper from holding on to an Activity that may be
        // destroyed.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date column is NOT NULL, so inserting a memo whose date is null fails and insert
        // returns -1.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATE + " TEXT NOT NULL, "
                + COLUMN_START_NAME + " TEXT, "
                + COLUMN_GOAL_NAME + " TEXT, "
                + COLUMN_TICKET_FARE + " TEXT, "
                + COLUMN_IC_FARE + " TEXT, "
                + COLUMN_TRANSFER + " TEXT, "
                + COLUMN_MEMO + " TEXT, "
                + COLUMN_ROUTE_URL + " TEXT)");
    }

    /**
     * Only version 1 exists, so there is no migration. Raising DATABASE_VERSION without code here
     * leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return 全件(新しい順)
     */
    public ArrayList<FareMemo> loadAll() {
        ArrayList<FareMemo> result = new ArrayList<FareMemo>();
        // Dates are fixed-width yyyyMMddHHmmss text, so sorting them as strings puts the newest
        // first. The _id tiebreak puts the later-inserted of two memos with the same date first.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                COLUMN_DATE + " DESC, " + COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                FareMemo memo = new FareMemo();
                // The generated _id becomes the memo's index, which update and delete later use to
                // find this row again.
                memo.index = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                memo.date = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATE));
                memo.startName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_START_NAME));
                memo.goalName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_GOAL_NAME));
                memo.ticketFare = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TICKET_FARE));
                memo.icFare = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_IC_FARE));
                memo.transfer = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRANSFER));
                memo.memo = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MEMO));
                memo.routeUrl = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ROUTE_URL));
                result.add(memo);
            }
        } finally {
            // Closed in finally so the cursor is released even when a column lookup throws.
            cursor.close();
        }
        return result;
    }

    /**
     * @return 追加した行のID, 失敗時は-1
     */
    public long insert(FareMemo memo) {
        return getWritableDatabase().insert(TABLE, null, toValues(memo));
    }

    /**
     * @return 更新した件数
     */
    public int update(FareMemo memo) {
        // Matches on the memo's index. A memo with index 0 was never stored, and AUTOINCREMENT ids
        // start at 1, so such a memo updates nothing and 0 is returned.
        return getWritableDatabase().update(TABLE, toValues(memo), COLUMN_ID + " = ?",
                new String[]{String.valueOf(memo.index)});
    }

    /**
     * @return 削除した件数
     */
    public int delete(int index) {
        return getWritableDatabase().delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(index)});
    }

    /**
     * @param datePrefix 日時の先頭部分(例 yyyyMMdd)
     * @return 削除した件数
     */
    public int deleteByDatePrefix(String datePrefix) {
        // Compares the first N characters of the date with the prefix, where N is the prefix
        // length. For example, a six-character yyyyMM prefix gives substr(date, 1, 6) = prefix and
        // removes that whole month. A null prefix throws NullPointerException on length().
        return getWritableDatabase().delete(TABLE, "substr(" + COLUMN_DATE + ", 1, ?) = ?",
                new String[]{String.valueOf(datePrefix.length()), datePrefix});
    }

    /**
     * Leaves out _id so that inserts get a generated id and updates never change a row's id.
     */
    private static ContentValues toValues(FareMemo memo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, memo.date);
        values.put(COLUMN_START_NAME, memo.startName);
        values.put(COLUMN_GOAL_NAME, memo.goalName);
        values.put(COLUMN_TICKET_FARE, memo.ticketFare);
        values.put(COLUMN_IC_FARE, memo.icFare);
        values.put(COLUMN_TRANSFER, memo.transfer);
        values.put(COLUMN_MEMO, memo.memo);
        values.put(COLUMN_ROUTE_URL, memo.routeUrl);
        return values;
    }
}
