/*
 * Gives the paths of the local station database: the file in use, and a download file beside it
 * that is moved over it once complete.
 */
package com.sysazo.provider.localstation;

import android.content.Context;

import java.io.File;

/**
 * 駅ローカルマスタDBのファイル.
 */
public final class LocalStationFiles {

    public static final String DB_NAME = "localstation.db";

    private LocalStationFiles() {
    }

    /**
     * @return 使用中のDBファイル
     */
    public static File getDbFile(Context context) {
        return context.getDatabasePath(DB_NAME);
    }

    /**
     * @return ダウンロード中のDBファイル(完了後に {@link #getDbFile(Context)} へ移す)
     */
    public static File getTempFile(Context context) {
        File file = context.getDatabasePath(DB_NAME + ".download");
        // Creates the database directory so the download can be written even before any database
        // exists.
        file.getParentFile().mkdirs();
        return file;
    }
}
