/*
 * Content provider for rail operation-info marks: it registers RailInfoMarkSchema with
 * DatabaseProvider under its authority, builds RailInfoMarkDBHelper lazily, and publishes the
 * content URI that clients resolve against.
 */
package com.sysazo.provider.railinfomark;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;

/**
 * 運行情報マークDBプロバイダ.
 */
public class RailInfoMarkDBProvider extends DatabaseProvider {
    private RailInfoMarkDBHelper dbHelper = null;

    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railinfo_mark";

    /**
     * コンストラクタ.
     */
    public RailInfoMarkDBProvider() {
        super(PROVIDER_NAME, RailInfoMarkSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Created on the first call, since getContext() is only usable after the provider is
        // attached; the instance is then shared.
        if (dbHelper == null) {
            dbHelper = new RailInfoMarkDBHelper(getContext());
        }
        return dbHelper;
    }

    /**
     * GetコンテンツURIを返す.
     * @return 運行情報マークのContentURI
     */
    public static Uri getContentUri() {
        return PROVIDER_NAME == null ? null : Uri.parse("content://" + PROVIDER_NAME);
    }
}
