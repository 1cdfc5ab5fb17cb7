/*
 * Thin static wrappers over SharedPreferences: each method opens the named file in private mode
 * through prefs and does one read, write, removal or listener change. Writes go through apply, so
 * the in-memory value changes at once and a following get sees it while the disk write finishes in
 * the background. DEFAULT_FILE has the same name NavigationItems uses, so both share one file.
 */
package com.sysazo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesの読み書き.<br>
 * Each value lives in a named preference file (pref_sysazo, pref_daily, railmap_config, ...).
 */
public final class PreferenceHelper {

    /** 既定のプリファレンスファイル名 */
    private static final String DEFAULT_FILE = "pref_sysazo";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return prefs(context, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defValue) {
        // Reading a key that holds another type, for example a String written by putString, throws
        // ClassCastException from SharedPreferences.
        return prefs(context, file).getInt(key, defValue);
    }

    /**
     * 既定ファイルの整数値(無ければ0).
     */
    public static int getInt(Context context, String key) {
        // Reads pref_sysazo with 0 as the default, so a missing key and a stored 0 look the same.
        return getInt(context, DEFAULT_FILE, key, 0);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defValue) {
        return prefs(context, file).getLong(key, defValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }

    public static void registerListener(Context context, String file,
                                        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners weakly, so the caller must keep its own reference or
        // callbacks can stop. Unregister with the same file name to reach the same instance.
        prefs(context, file).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, String file,
                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs(context, file).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
