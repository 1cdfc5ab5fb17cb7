/*
 * Opens railinfo_mark.db at schema version 1. It creates the railinfo_mark table plus an index on
 * (map_id, link_id), the leading columns of the provider's lookup and per-map delete.
 */
package com.sysazo.provider.railinfomark;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 運行情報マークDB(railinfo_mark.db)のヘルパ. 中身は路線図の読み込みで入る.
 */
public class RailInfoMarkDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "railinfo_mark.db";
    public static final int DB_VERSION = 1;

    public RailInfoMarkDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RailInfoMarkSchema.CREATE_RAILINFO_MARK);
        db.execSQL("CREATE INDEX railinfo_mark_link ON " + RailInfoMarkSchema.TABLE_RAILINFO_MARK + " ("
                + RailInfoMarkSchema.COLUMN_MAP_ID + ", " + RailInfoMarkSchema.COLUMN_LINK_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table with its rows and rebuilds it through onCreate; nothing
        // is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + RailInfoMarkSchema.TABLE_RAILINFO_MARK);
        onCreate(db);
    }
}
