/*
 * Defines the schema of the input history database as one history table in which node id and node
 * type are required and updated holds the integer sort key that NodeDataProvider writes.
 */
package com.sysazo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 駅・バス停の入力履歴DB(node_history.db).
 */
public class NodeHistoryDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "node_history.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_HISTORY = "history";
    /**
     * With AUTOINCREMENT, _id only grows, so it orders rows that share an updated value by
     * insertion.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NODE_ID = "node_id";
    public static final String COLUMN_NODE_NAME = "node_name";
    public static final String COLUMN_KANA = "kana";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_NODE_TYPE = "node_type";
    public static final String COLUMN_UPDATED = "updated";

    public NodeHistoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No unique constraint covers node id and type; NodeDataProvider avoids duplicates by
        // deleting the old row before each insert.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NODE_ID + " TEXT NOT NULL, "
                + COLUMN_NODE_NAME + " TEXT, "
                + COLUMN_KANA + " TEXT, "
                + COLUMN_LONGITUDE + " TEXT, "
                + COLUMN_LATITUDE + " TEXT, "
                + COLUMN_NODE_TYPE + " INTEGER NOT NULL, "
                + COLUMN_UPDATED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all history and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }
}
