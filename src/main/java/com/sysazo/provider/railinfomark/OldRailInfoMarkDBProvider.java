/*
 * Content provider for the older rail-info mark database: it registers OldRailInfoMarkSchema under
 * the railinfo_mark authority and gives DatabaseProvider an OldRailInfoMarkDBHelper.
 */
package com.sysazo.provider.railinfomark;

import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 旧運行情報マークDBプロバイダ.
 */
public class OldRailInfoMarkDBProvider extends DatabaseProvider {
    private OldRailInfoMarkDBHelper dbHelper = null;

    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railinfo_mark";

    /**
     * コンストラクタ.
     */
    public OldRailInfoMarkDBProvider() {
        super(PROVIDER_NAME, OldRailInfoMarkSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Made on first request, after the provider has a context, and reused afterwards.
        if (dbHelper == null) {
            dbHelper = new OldRailInfoMarkDBHelper(getContext());
        }
        return dbHelper;
    }
}
