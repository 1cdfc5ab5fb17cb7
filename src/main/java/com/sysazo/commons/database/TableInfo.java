package com.sysazo.commons.database;

/**
 * コンテントプロバイダーが扱うデータテーブルの情報.<br>
 * A provider serves each table at content://&lt;authority&gt;/&lt;table name&gt;.
 */
public class TableInfo {
    /** テーブル名. */
    private final String tableName;

    /**
     * コンストラクタ.
     *
     * @param tableName テーブル名
     */
    public TableInfo(final String tableName) {
        this.tableName = tableName;
    }

    /**
     * テーブル名を取得する.
     *
     * @return テーブル名
     */
    public String getTableName() {
        return tableName;
    }
}
