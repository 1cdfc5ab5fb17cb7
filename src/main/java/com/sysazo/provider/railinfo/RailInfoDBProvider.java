/*
 * Content provider for rail operation information: it registers RailInfoSchema under its authority
 * in DatabaseProvider, creates RailInfoDBHelper on first use, and exposes the content URI that
 * callers query through a ContentResolver.
 */
package com.sysazo.provider.railinfo;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 運行情報DBプロバイダ.
 */
public class RailInfoDBProvider extends DatabaseProvider {
    private RailInfoDBHelper dbHelper = null;

    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railinfo";

    /**
     * コンストラクタ.
     */
    public RailInfoDBProvider() {
        super(PROVIDER_NAME, RailInfoSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Lazily built on the first call, when getContext() is available; every later call returns
        // the same helper.
        if (dbHelper == null) {
            dbHelper = new RailInfoDBHelper(getContext());
        }
        return dbHelper;
    }

    /**
     * GetコンテンツURIを返す.
     * @return 運行情報のContentURI
     */
    public static Uri getContentUri() {
        return PROVIDER_NAME == null ? null : Uri.parse("content://" + PROVIDER_NAME);
    }
}
