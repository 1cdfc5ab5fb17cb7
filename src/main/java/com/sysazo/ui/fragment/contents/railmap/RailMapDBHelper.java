/*
 * Opens the rail map SQLite database and builds its station table, with indexes on node id and on
 * map id for lookups by either.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.provider.railmap.RailMapSchema;

/**
 * 路線図DB(railmap.db)のヘルパ. 中身は路線図の読み込み(RailMapLoadTask)で入る.
 */
public class RailMapDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "railmap.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which clears the station table.
     */
    public static final int DB_VERSION = 1;

    public RailMapDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RailMapSchema.CREATE_STATION);
        db.execSQL("CREATE INDEX station_node ON " + RailMapSchema.TABLE_STATION + " (" + RailMapSchema.COLUMN_NODE_ID + ")");
        db.execSQL("CREATE INDEX station_map ON " + RailMapSchema.TABLE_STATION + " (" + RailMapSchema.COLUMN_MAP_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 路線図は読み込み直せるので作り直す
        db.execSQL("DROP TABLE IF EXISTS " + RailMapSchema.TABLE_STATION);
        // onCreate can recreate both indexes under the same names because SQLite drops a table's
        // indexes along with the table.
        onCreate(db);
    }
}
