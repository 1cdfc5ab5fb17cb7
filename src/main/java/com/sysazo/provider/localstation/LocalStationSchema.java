/*
 * Names the tables and columns of the local station database and holds the SQL that creates its
 * four tables, with coordinates as integer milliseconds. CREATE_TABLES and getSchema list the same
 * four tables in the same order.
 */
package com.sysazo.provider.localstation;

import com.sysazo.commons.database.TableInfo;

import java.util.ArrayList;

/**
 * 駅ローカルマスタDBのテーブル定義. サーバから取得するDBファイル
 * (stubs/server/data/local_station_schema.sql)と同じ.<br>
 * 緯度経度はミリ秒.
 */
public final class LocalStationSchema {

    public static final String TABLE_STATION = "station";
    public static final String TABLE_LINE = "line";
    public static final String TABLE_STATION_LINE = "station_line";
    /**
     * db_version has no key column, and getStoredVersion reads only its first row.
     */
    public static final String TABLE_DB_VERSION = "db_version";

    /**
     * These names must match the CREATE TABLE statements below, since LocalStationProvider builds
     * its selections and column lookups from them.
     */
    public static final String COLUMN_NODE_ID = "node_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_KANA = "kana";
    public static final String COLUMN_PREFECTURE_CODE = "prefecture_code";
    public static final String COLUMN_PREFECTURE_NAME = "prefecture_name";
    public static final String COLUMN_LATITUDE_MS = "latitude_ms";
    public static final String COLUMN_LONGITUDE_MS = "longitude_ms";
    public static final String COLUMN_LINE_ID = "line_id";
    public static final String COLUMN_SEQ = "seq";
    public static final String COLUMN_VERSION = "version";

    /** テーブルを作るSQL(サーバのDBと同じ定義). */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE station (node_id TEXT PRIMARY KEY, name TEXT NOT NULL, kana TEXT, prefecture_code INTEGER,"
                    + " prefecture_name TEXT, latitude_ms INTEGER, longitude_ms INTEGER)",
            "CREATE TABLE line (line_id TEXT PRIMARY KEY, name TEXT NOT NULL)",
            "CREATE TABLE station_line (node_id TEXT NOT NULL, line_id TEXT NOT NULL, seq INTEGER NOT NULL)",
            "CREATE TABLE db_version (version TEXT NOT NULL)",
    };

    private LocalStationSchema() {
    }

    /**
     * Returns a new list on each call, with one TableInfo per table: station, line, station_line,
     * db_version.
     */
    public static ArrayList<TableInfo> getSchema() {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        tables.add(new TableInfo(TABLE_STATION));
        tables.add(new TableInfo(TABLE_LINE));
        tables.add(new TableInfo(TABLE_STATION_LINE));
        tables.add(new TableInfo(TABLE_DB_VERSION));
        return tables;
    }
}
