/*
 * Opens the local station master database under the file name from LocalStationFiles and, for a
 * new file, runs each statement in LocalStationSchema.CREATE_TABLES in order.
 */
package com.sysazo.provider.localstation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 駅ローカルマスタDBのヘルパ. DBファイルはサーバから取得して置き換える
 * (InitialCheckService). 取得前は空のテーブルを作る.
 */
public class LocalStationDBHelper extends SQLiteOpenHelper {

    /** サーバのDBファイルの user_version. */
    public static final int DB_VERSION = 1;

    public LocalStationDBHelper(Context context) {
        // SQLiteOpenHelper compares DB_VERSION with the file's user_version on open, and a lower
        // file version runs onUpgrade.
        super(context, LocalStationFiles.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : LocalStationSchema.CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 中身はサーバから取り直すので作り直す
        db.execSQL("DROP TABLE IF EXISTS " + LocalStationSchema.TABLE_STATION);
        // Every table, including the version table, is dropped, which leaves an empty schema until
        // the file is fetched again.
        db.execSQL("DROP TABLE IF EXISTS " + LocalStationSchema.TABLE_LINE);
        db.execSQL("DROP TABLE IF EXISTS " + LocalStationSchema.TABLE_STATION_LINE);
        db.execSQL("DROP TABLE IF EXISTS " + LocalStationSchema.TABLE_DB_VERSION);
        onCreate(db);
    }
}
