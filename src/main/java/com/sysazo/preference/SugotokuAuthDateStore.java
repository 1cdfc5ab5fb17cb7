/*
 * Keeps the Sugotoku authentication date and token as strings in a preference file of their own.
 * The date can be read back through this class; the token is only written here.
 */
package com.sysazo.preference;

import android.content.Context;

import com.sysazo.util.PreferenceHelper;

/**
 * Sugotoku認証の最終認証日(yyyyMMdd)の保存.
 */
public final class SugotokuAuthDateStore {

    private static final String FILE = "pref_sugotoku_auth";
    private static final String KEY_AUTH_DATE = "auth_date";
    private static final String KEY_TOKEN = "token";

    private SugotokuAuthDateStore() {
    }

    /**
     * @return 最終認証日, 未認証ならnull
     */
    public static String getAuthDate(Context context) {
        // Returns null until setAuthDate has stored a value.
        return PreferenceHelper.getString(context, FILE, KEY_AUTH_DATE, null);
    }

    public static void setAuthDate(Context context, String date) {
        PreferenceHelper.putString(context, FILE, KEY_AUTH_DATE, date);
    }

    /**
     * 認証で得たトークンを保存する.
     */
    public static void setToken(Context context, String token) {
        PreferenceHelper.putString(context, FILE, KEY_TOKEN, token);
    }
}
