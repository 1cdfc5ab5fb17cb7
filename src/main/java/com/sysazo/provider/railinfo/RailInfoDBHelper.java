/*
 * Opens railinfo.db at schema version 1. It creates the railinfo table with an index on (map_id,
 * link_id), the columns that the provider's lookups and per-map deletes filter on.
 */
package com.sysazo.provider.railinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 運行情報DB(railinfo.db)のヘルパ. 中身は路線図の読み込みで入る.
 */
public class RailInfoDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "railinfo.db";
    public static final int DB_VERSION = 1;

    public RailInfoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RailInfoSchema.CREATE_RAILINFO);
        db.execSQL("CREATE INDEX railinfo_link ON " + RailInfoSchema.TABLE_RAILINFO + " ("
                + RailInfoSchema.COLUMN_MAP_ID + ", " + RailInfoSchema.COLUMN_LINK_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and its rows instead of migrating them, then rebuilds
        // it through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + RailInfoSchema.TABLE_RAILINFO);
        onCreate(db);
    }
}
