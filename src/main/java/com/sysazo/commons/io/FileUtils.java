/*
 * Small static helpers for files, assets, stream text and app resources. delete removes a
 * directory depth first before removing the directory itself. openAsset and readString return null
 * instead of throwing, so openAsset's result can go straight into readString, which then also
 * returns null. getPropertyValue looks a resource up by name, integer before string, and
 * toStringValue turns its result, null included, into text.
 */
package com.sysazo.commons.io;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * ファイル操作ユーティリティ.
 */
public final class FileUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private FileUtils() {
    }

    /**
     * ファイルまたはディレクトリを中身ごと削除する.
     *
     * @param file 対象
     * @return 削除後に存在しなければtrue
     */
    public static boolean delete(File file) {
        // A null or missing target counts as already deleted, so true comes back without any file
        // work.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // Children are removed first because File.delete only removes an empty directory;
            // listFiles gives null on an I/O error, which skips the loop.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Failures of child deletions are not checked here; only the top file's final state
        // decides the result, and a file that vanished meanwhile also counts as success.
        return file.delete() || !file.exists();
    }

    /**
     * アセットを開く.
     *
     * @return ストリーム, 開けなければnull
     */
    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * ストリームをUTF-8文字列として読み切り, 閉じる.
     *
     * @return 文字列, 読めなければnull
     */
    public static String readString(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected whole and decoded once at the end, so a multi-byte UTF-8
            // character split across two 8192-byte reads stays intact.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            // Closing in finally runs after success and after a read failure alike, so the caller
            // must not use the stream again.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * アプリのリソースに定義されたプロパティ値(integer または string)を返す.
     *
     * @return Integer / String, 定義が無ければnull
     */
    public static Object getPropertyValue(Context context, String key) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // getIdentifier gives 0 when no resource has that name and type; an integer resource wins
        // over a string of the same name.
        int id = res.getIdentifier(key, "integer", pkg);
        if (id != 0) {
            return res.getInteger(id);
        }
        id = res.getIdentifier(key, "string", pkg);
        if (id != 0) {
            return res.getString(id);
        }
        return null;
    }

    /**
     * プロパティ値の文字列表現(nullは空文字).
     */
    public static String toStringValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
