package com.sysazo.commons.database;

import android.text.TextUtils;

/**
 * SQL文を組み立てるユーティリティ.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    /**
     * SELECT文を作成する.
     *
     * @param tableName テーブル名
     * @param selection WHERE句 (値は?で渡す). nullまたは空なら全件
     * @return SELECT * FROM tableName [WHERE selection]
     */
    public static String buildSelectSql(final String tableName, final String selection) {
        final StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ").append(selection);
        }
        return sql.toString();
    }
}
