/*
 * Turns a list of tables into UriMatcher codes and turns a matched Uri back into its table. Table
 * i gets code 2*i, and its raw path gets 2*i+1. findTableInfo therefore finds the table at index
 * code/2, which means buildUriMatcher and findTableInfo must be given the same list in the same
 * order. For example, with tables [a, b], the Uri ".../b/raw" matches code 3, and 3/2 = 1 selects
 * b.
 */
package com.sysazo.commons.database;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.List;

/**
 * テーブル情報リストとUriを対応付けるヘルパ.<br>
 * Table i of the list answers content://&lt;authority&gt;/&lt;table&gt; with code 2*i, and the raw query
 * uri content://&lt;authority&gt;/&lt;table&gt;/raw with code 2*i+1.
 */
public final class UriMatcherHelper {
    /** 生SQL問い合わせ用のパス. */
    public static final String RAW_QUERY_PATH = "raw";

    private UriMatcherHelper() {
    }

    /**
     * テーブル情報リストからUriMatcherを作成する.
     */
    public static UriMatcher buildUriMatcher(final String authority, final List<TableInfo> tables) {
        // NO_MATCH (-1) is what match() returns for an unknown Uri, and the checks below reject
        // negative codes.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        if (tables != null) {
            for (int i = 0; i < tables.size(); i++) {
                final String tableName = tables.get(i).getTableName();
                matcher.addURI(authority, tableName, i * 2);
                matcher.addURI(authority, tableName + "/" + RAW_QUERY_PATH, i * 2 + 1);
            }
        }
        return matcher;
    }

    /**
     * Uriに対応するテーブル情報を返す. 対応するテーブルがなければnull.
     */
    public static TableInfo findTableInfo(final UriMatcher uriMatcher, final Uri uri, final List<TableInfo> tables) {
        final int code = uriMatcher.match(uri);
        // The size check guards against a matcher built from a longer list than the one passed
        // here.
        if (code < 0 || tables == null || code / 2 >= tables.size()) {
            return null;
        }
        return tables.get(code / 2);
    }

    /**
     * Uriがテーブル情報の生SQL問い合わせ用Uri (content://authority/table/raw) かを返す.
     */
    public static boolean isRawQueryUri(final UriMatcher uriMatcher, final Uri uri, final TableInfo tableInfo) {
        final int code = uriMatcher.match(uri);
        // Only odd codes are raw Uris. The final check also requires that the Uri's first path
        // segment is the name of the given table, so a raw Uri of another table returns false.
        if (code < 0 || code % 2 != 1 || tableInfo == null) {
            return false;
        }
        return tableInfo.getTableName().equals(uri.getPathSegments().get(0));
    }
}
