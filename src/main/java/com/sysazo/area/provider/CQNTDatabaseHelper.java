/*
 * Creates and opens the SQLite file cqnt.db, which holds the single cqnts table of area quality
 * samples. Any version change drops that table and builds it again, so stored samples are lost.
 * deleteDatabase removes the whole file by name and returns whether the deletion succeeded.
 */
package com.sysazo.area.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the area quality samples: one table "cqnts", one row per check request.
 */
public class CQNTDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cqnt.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that run deletes every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public CQNTDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static boolean deleteDatabase(Context context) {
        return context.deleteDatabase(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row for a new one.
        db.execSQL("CREATE TABLE cqnts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lat REAL, lon REAL, acc REAL, prv TEXT,"
                + "gSet INTEGER, cDate TEXT, cAtv INTEGER, cSts INTEGER, cCode INTEGER, errTyp INTEGER,"
                + "cCTime INTEGER, cTTime INTEGER,"
                + "osV TEXT, agt TEXT, opr TEXT, nwTypS INTEGER, nwTypE INTEGER, cIfS INTEGER, cIfE INTEGER,"
                + "gSnrs TEXT, gCnt INTEGER,"
                + "rsrp1 INTEGER, rsrp2 INTEGER, rsrq1 REAL, rsrq2 REAL, sinr INTEGER, pci INTEGER,"
                + "nwid INTEGER, sid INTEGER, tCode INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade does no migration: the old table and its rows are dropped before onCreate
        // builds an empty one.
        db.execSQL("DROP TABLE IF EXISTS cqnts");
        onCreate(db);
    }
}
