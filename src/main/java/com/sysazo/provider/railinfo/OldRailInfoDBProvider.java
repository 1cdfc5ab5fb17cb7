/*
 * Content provider for the older rail operation-info database: it registers OldRailInfoSchema
 * under the same authority string as RailInfoDBProvider and hands DatabaseProvider an
 * OldRailInfoDBHelper.
 */
package com.sysazo.provider.railinfo;

import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 旧運行情報DBプロバイダ.
 */
public class OldRailInfoDBProvider extends DatabaseProvider {
    private OldRailInfoDBHelper dbHelper = null;

    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railinfo";

    /**
     * コンストラクタ.
     */
    public OldRailInfoDBProvider() {
        super(PROVIDER_NAME, OldRailInfoSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Built on the first request once getContext() is set, then reused.
        if (dbHelper == null) {
            dbHelper = new OldRailInfoDBHelper(getContext());
        }
        return dbHelper;
    }
}
