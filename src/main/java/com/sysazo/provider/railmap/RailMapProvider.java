package com.sysazo.provider.railmap;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sysazo.commons.database.DatabaseProvider;
import com.sysazo.ui.fragment.contents.railmap.RailMapDBHelper;

/**
 * 路線図DBプロバイダ.
 */
public class RailMapProvider extends DatabaseProvider {
    /** プロバイダ名. */
    public static final String PROVIDER_NAME = "com.sysazo.local.nttransfer.provider.railmap";

    RailMapDBHelper dbHelper;

    public RailMapProvider() {
        // Uses the railmap authority with RailMapSchema; the helper class comes from the railmap
        // UI package.
        super(PROVIDER_NAME, RailMapSchema.getSchema());
    }

    /**
     * The helper is created on first call and reused for all later access.
     */
    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        if (dbHelper == null) {
            dbHelper = new RailMapDBHelper(getContext());
        }
        return dbHelper;
    }

    /**
     * GetコンテンツURIを返す.
     * @return 路線図DBのContentURI
     */
    public static Uri getContentUri() {
        return PROVIDER_NAME == null ? null : Uri.parse("content://" + PROVIDER_NAME);
    }
}
