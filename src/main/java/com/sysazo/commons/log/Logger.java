package com.sysazo.commons.log;

import android.util.Log;

import java.util.List;

/**
 * デバッグログ出力.<br>
 * Debug output of the whole app (tag "Sysazo" unless a tag or an object is given).
 */
public final class Logger {

    private static final String TAG = "Sysazo";

    private Logger() {
    }

    /**
     * メッセージを出力する.
     *
     * @param message メッセージ
     */
    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * タグ付きでメッセージを出力する.
     *
     * @param tag     タグ
     * @param message メッセージ
     */
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * 呼び出し元のクラス名をタグにしてメッセージを出力する.
     *
     * @param caller  呼び出し元
     * @param message メッセージ
     */
    public static void trace(Object caller, String message) {
        Log.d(tagOf(caller), String.valueOf(message));
    }

    /**
     * リストの件数と各要素を出力する.
     *
     * @param caller 呼び出し元
     * @param name   リスト名
     * @param list   リスト
     */
    public static void traceList(Object caller, String name, List<?> list) {
        String tag = tagOf(caller);
        if (list == null) {
            Log.d(tag, name + ": null");
            return;
        }
        Log.d(tag, name + ": size=" + list.size());
        for (int i = 0; i < list.size(); i++) {
            Log.d(tag, name + "[" + i + "]=" + list.get(i));
        }
    }

    private static String tagOf(Object caller) {
        return caller == null ? TAG : caller.getClass().getSimpleName();
    }
}
