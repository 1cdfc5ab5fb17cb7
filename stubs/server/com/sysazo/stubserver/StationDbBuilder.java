package com.sysazo.stubserver;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Stand-in for the app's server (test code): writes the local station DB (SQLite) from the
 * schema in data/local_station_schema.sql and the stations and lines of StubData. Uses Android's
 * SQLite, so it runs inside Robolectric (tests and the start command).
 */
public class StationDbBuilder {

    /** The user_version the file carries. */
    public static final int SCHEMA_VERSION = 1;

    private StationDbBuilder() {
    }

    public static byte[] build(StubData data, String version) throws IOException {
        File file = File.createTempFile("localstation", ".db");
        file.delete();
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                String schema = new String(Files.readAllBytes(new File(data.getDir(), "local_station_schema.sql").toPath()),
                        Charset.forName("UTF-8"));
                StringBuilder sql = new StringBuilder();
                for (String line : schema.split("\n")) {
                    if (!line.trim().startsWith("--")) {
                        sql.append(line).append('\n');
                    }
                }
                db.beginTransaction();
                try {
                    for (String statement : sql.toString().split(";")) {
                        if (!statement.trim().isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                    for (StubData.Station station : data.getStations().values()) {
                        ContentValues values = new ContentValues();
                        values.put("node_id", station.code);
                        values.put("name", station.name);
                        values.put("kana", station.kana);
                        values.put("prefecture_code", station.prefectureCode);
                        values.put("prefecture_name", station.prefectureName);
                        values.put("latitude_ms", station.getLatitudeMillisec());
                        values.put("longitude_ms", station.getLongitudeMillisec());
                        db.insertOrThrow("station", null, values);
                    }
                    for (StubData.Line line : data.getLines().values()) {
                        ContentValues values = new ContentValues();
                        values.put("line_id", line.id);
                        values.put("name", line.name);
                        db.insertOrThrow("line", null, values);
                        for (int i = 0; i < line.stations.size(); i++) {
                            ContentValues stop = new ContentValues();
                            stop.put("node_id", line.stations.get(i));
                            stop.put("line_id", line.id);
                            stop.put("seq", i);
                            db.insertOrThrow("station_line", null, stop);
                        }
                    }
                    ContentValues versionRow = new ContentValues();
                    versionRow.put("version", version);
                    db.insertOrThrow("db_version", null, versionRow);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                db.setVersion(SCHEMA_VERSION);
            } finally {
                db.close();
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
            new File(file.getPath() + "-journal").delete();
        }
    }
}
