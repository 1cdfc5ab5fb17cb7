/*
 * Content provider for the local station master database: it registers its authority with
 * LocalStationSchema in DatabaseProvider, creates LocalStationDBHelper on first use, and exposes
 * the matching content URI for callers.
 */
package com.sysazo.provider.localstation;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 駅ローカルマスタDBプロバイダ.
 */
public class LocalStationDBProvider extends DatabaseProvider {
    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.localstation";

    LocalStationDBHelper dbHelper;

    public LocalStationDBProvider() {
        super(PROVIDER_NAME, LocalStationSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Created lazily because the provider's context is not usable in the constructor; later
        // calls reuse the one helper.
        if (dbHelper == null) {
            dbHelper = new LocalStationDBHelper(getContext());
        }
        return dbHelper;
    }

    /**
     * GetコンテンツURIを返す.
     * @return 駅ローカルマスタのContentURI
     */
    public static Uri getContentUri() {
        return PROVIDER_NAME == null ? null : Uri.parse("content://" + PROVIDER_NAME);
    }
}
