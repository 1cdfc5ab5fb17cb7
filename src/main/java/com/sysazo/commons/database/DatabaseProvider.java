/*
 * Implements a generic ContentProvider over a SQLite database that the subclass supplies through
 * getDatabaseHelper. Each request is routed to a table by matching its URI against the authority
 * and table list given at construction. Every CRUD method first resolves the TableInfo through
 * UriMatcherHelper and throws IllegalArgumentException when no table, or an empty table name, is
 * found. Write operations then run inside a transaction. SQLExceptions are swallowed and turned
 * into a sentinel result (0, -1 or null) instead of being propagated. Delete, insert and update
 * notify the ContentResolver after the transaction ends so observers can requery.
 */
package com.sysazo.commons.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * コンテントプロバイダーを扱う抽象クラス.<br>
 */
public abstract class DatabaseProvider extends ContentProvider {
    /** プロバイダ認証子. */
    private final String authority;
    /** データテーブル情報リスト. */
    private final ArrayList<TableInfo> tables;
    /**
     * Built once in the constructor from the authority and table list and shared by every request
     * method, so both must be complete before construction.
     */
    private final UriMatcher uriMatcher;

    /**
     * コンストラクタ.
     */
    public DatabaseProvider(final String authority, final ArrayList<TableInfo> tables) {
        this.authority = authority;
        this.tables = tables;
        // createUriMatcher is overridable and is called from the constructor, so an override runs
        // before the subclass's own fields are initialized and may rely only on its arguments.
        this.uriMatcher = createUriMatcher(this.authority, tables);
    }

    /**
     * The default delegates matcher building to UriMatcherHelper; subclasses can override it to
     * register other URI patterns.
     */
    protected UriMatcher createUriMatcher(final String authority, final ArrayList<TableInfo> tables) {
        return UriMatcherHelper.buildUriMatcher(authority, tables);
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        // Fails fast, before any database is opened, when the URI maps to no known table.
        final TableInfo tableInfo = UriMatcherHelper.findTableInfo(uriMatcher, uri, tables);
        if (tableInfo == null || TextUtils.isEmpty(tableInfo.getTableName())) {
            // テーブル名不正
            throw new IllegalArgumentException("Table name is illegal.");
        }

        final SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        int number = 0;
        try {
            database.beginTransaction();
            try {
                for (final ContentValues value : values) {
                    if (value != null) {
                        // A row's SQLException is swallowed so the other rows are still attempted.
                        // Only ids above 0 are counted. Example: three values, one null and one
                        // whose insert returns -1, give number 1 and a commit.
                        try {
                            long id = database.insert(tableInfo.getTableName(), null, value);
                            if (id > 0) {
                                ++number;
                            }
                        }
                        catch (SQLException e) {
                        }
                    }
                }
                // 1件以上挿入できた場合のみコミットする
                if (number > 0) {
                    database.setTransactionSuccessful();
                }
            }
            finally {
                database.endTransaction();
            }
        }
        catch (SQLException e) {
            // An exception from beginning or ending the transaction reports 0 even if rows were
            // counted before it.
            number = 0;
        }
        return number;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final TableInfo tableInfo = UriMatcherHelper.findTableInfo(uriMatcher, uri, tables);
        if (tableInfo == null || TextUtils.isEmpty(tableInfo.getTableName())) {
            // テーブル名不正
            throw new IllegalArgumentException("Table name is illegal.");
        }

        final SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        // Stays -1 when the delete throws, which distinguishes a failure from 0 matched rows.
        int number = -1;
        try {
            database.beginTransaction();
            try {
                number = database.delete(tableInfo.getTableName(), selection, selectionArgs);
                database.setTransactionSuccessful();
            }
            finally {
                // Because this runs in finally, observers of the request URI are notified whether
                // or not the delete succeeded.
                database.endTransaction();
                final Context context = getContext();
                final ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
            }
        }
        catch (SQLException e) {
            number = -1;
        }
        return number;
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final TableInfo tableInfo = UriMatcherHelper.findTableInfo(uriMatcher, uri, tables);
        if (tableInfo == null || TextUtils.isEmpty(tableInfo.getTableName())) {
            // テーブル名不正
            throw new IllegalArgumentException("Table name is illegal.");
        }

        final SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        // Stays null when the insert fails with SQLException.
        Uri resultUri = null;
        try {
            database.beginTransaction();
            try {
                // SQLiteDatabase.insert returns -1 on a constraint failure rather than throwing,
                // and that id is then appended to the result URI.
                long id = database.insert(tableInfo.getTableName(), null, values);
                database.setTransactionSuccessful();
                resultUri = ContentUris.withAppendedId(uri, id);
            }
            catch (final Throwable e) {
                database.endTransaction();
                final Context context = getContext();
                final ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
                throw e;
            }
            // The success path notifies with the new row's URI rather than the table URI.
            database.endTransaction();
            final Context context = getContext();
            final ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(resultUri, null);
        }
        catch (SQLException e) {
            resultUri = null;
        }
        return resultUri;
    }

    @Override
    public boolean onCreate() {
        // Opening a writable database here makes the helper create or upgrade the schema at
        // provider start. It is closed at once, and later calls reopen it through the helper.
        final SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        database.close();
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final TableInfo tableInfo = UriMatcherHelper.findTableInfo(uriMatcher, uri, tables);
        if (tableInfo == null || TextUtils.isEmpty(tableInfo.getTableName())) {
            // テーブル名不正
            throw new IllegalArgumentException("Table name is illegal.");
        }

        // Queries take a readable database with no transaction and no change notification.
        final SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
        Cursor cursor = null;
        try {
            // The raw path selects from the whole table via SqlUtils and ignores the caller's
            // projection, selection, arguments and sort order.
            if (UriMatcherHelper.isRawQueryUri(uriMatcher, uri, tableInfo)) {
                // 生SQLで問い合わせる
                final String raw = SqlUtils.buildSelectSql(tableInfo.getTableName(), null);
                cursor = database.rawQuery(raw, null);
            }
            else {
                final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables(tableInfo.getTableName());
                // No GROUP BY or HAVING is applied; only the caller's projection, selection,
                // arguments and order are passed through.
                cursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            }
        }
        catch (SQLException e) {
        }
        // Null when the query throws SQLException, so callers must check for it.
        return cursor;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final TableInfo tableInfo = UriMatcherHelper.findTableInfo(uriMatcher, uri, tables);
        if (tableInfo == null || TextUtils.isEmpty(tableInfo.getTableName())) {
            // テーブル名不正
            throw new IllegalArgumentException("Table name is illegal.");
        }

        final SQLiteDatabase database = getDatabaseHelper().getWritableDatabase();
        // Uses the same -1 failure sentinel and the same finally-block notification as delete.
        int number = -1;
        try {
            database.beginTransaction();
            try {
                number = database.update(tableInfo.getTableName(), values, selection, selectionArgs);
                database.setTransactionSuccessful();
            }
            finally {
                // Observers are notified even when the update throws.
                database.endTransaction();
                final Context context = getContext();
                final ContentResolver resolver = context.getContentResolver();
                resolver.notifyChange(uri, null);
            }
        }
        catch (SQLException e) {
            number = -1;
        }
        return number;
    }

    /**
     * SQLiteOpenHelperを取得する.
     */
    protected abstract SQLiteOpenHelper getDatabaseHelper();
}
