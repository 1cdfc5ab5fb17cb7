/*
 * Exercises DatabaseProvider through the ContentResolver, using a test subclass that serves one
 * memo table from memo.db. The first test runs insert, bulk insert, update, delete and the raw
 * query path, checking row counts. The second expects IllegalArgumentException for a path that
 * names no table.
 */
package com.sysazo.commons.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {
    private static final String AUTHORITY = "com.sysazo.test.provider";
    private static final Uri MEMO_URI = Uri.parse("content://" + AUTHORITY + "/memo");

    /** Test-only provider with one table "memo" (name NOT NULL). */
    public static class MemoProvider extends DatabaseProvider {
        private SQLiteOpenHelper helper;

        public MemoProvider() {
            // The test's URIs use the table name as the path, so /memo reaches this table and
            // /other does not.
            super(AUTHORITY, tables());
        }

        private static ArrayList<TableInfo> tables() {
            ArrayList<TableInfo> tables = new ArrayList<>();
            tables.add(new TableInfo("memo"));
            return tables;
        }

        @Override
        protected SQLiteOpenHelper getDatabaseHelper() {
            // The helper is built on first use rather than in the constructor, because getContext
            // is null before the provider is attached.
            if (helper == null) {
                helper = new SQLiteOpenHelper(getContext(), "memo.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // The NOT NULL on name is what makes the null-name row in the bulk insert
                        // fail.
                        db.execSQL("CREATE TABLE memo (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
            return helper;
        }
    }

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Creates the provider and registers it under AUTHORITY, so resolver calls in each test
        // reach it.
        Robolectric.buildContentProvider(MemoProvider.class).create(AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues memo(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return values;
    }

    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        assertNotNull(cursor);
        // The cursor is closed even when getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void insertQueryUpdateDelete() {
        Uri inserted = resolver.insert(MEMO_URI, memo("a"));
        assertNotNull(inserted);
        assertTrue(ContentUris.parseId(inserted) > 0);

        // null entries are skipped and a NOT NULL failure is not counted
        ContentValues bad = new ContentValues();
        bad.putNull("name");
        // Of four entries only b and c are stored: the null entry is skipped and the null name
        // fails, so the count is 2 and the table holds a, b and c.
        assertEquals(2, resolver.bulkInsert(MEMO_URI, new ContentValues[]{memo("b"), null, bad, memo("c")}));
        assertEquals(3, count(MEMO_URI, null, null));

        assertEquals(1, resolver.update(MEMO_URI, memo("z"), "name = ?", new String[]{"b"}));
        assertEquals(1, count(MEMO_URI, "name = ?", new String[]{"z"}));

        // After a is deleted, z (formerly b) and c remain.
        assertEquals(1, resolver.delete(MEMO_URI, "name = ?", new String[]{"a"}));
        assertEquals(2, count(MEMO_URI, null, null));

        // the raw query uri reads the whole table and ignores the selection
        assertEquals(2, count(Uri.withAppendedPath(MEMO_URI, "raw"), "name = ?", new String[]{"none"}));
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + AUTHORITY + "/other");
        try {
            resolver.insert(unknown, memo("a"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(unknown, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
