/*
 * Content provider for a test/travel-log database: it passes its authority and TestDBSchema to
 * DatabaseProvider and supplies a TestDBHelper on request.
 */
package com.sysazo.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.commons.database.DatabaseProvider;
import com.sysazo.provider.travellog.TestDBHelper;
import com.sysazo.provider.travellog.TestDBSchema;

public class TestDBProvider extends DatabaseProvider {

    TestDBHelper dbHelper;

    public TestDBProvider() {
        super("com.sysazo.local.nttransfer.provider.travellog", TestDBSchema.getSchema());
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // The helper is created on the first call, once getContext() is available, and the same
        // instance is returned on every later call.
        if (dbHelper == null) {
            dbHelper = new TestDBHelper(getContext());
        }
        return dbHelper;
    }
}
