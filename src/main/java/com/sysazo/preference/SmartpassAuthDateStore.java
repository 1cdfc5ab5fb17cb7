/*
 * Keeps the last Smartpass authentication date string in a preference file of its own, with one
 * getter and one setter.
 */
package com.sysazo.preference;

import android.content.Context;

import com.sysazo.util.PreferenceHelper;

/**
 * Smartpass認証の最終認証日(yyyyMMdd)の保存.
 */
public final class SmartpassAuthDateStore {

    private static final String FILE = "pref_smartpass_auth";
    private static final String KEY_AUTH_DATE = "auth_date";

    private SmartpassAuthDateStore() {
    }

    /**
     * @return 最終認証日, 未認証ならnull
     */
    public static String getAuthDate(Context context) {
        // Returns null when no date was ever stored, which separates "never authenticated" from
        // any saved date.
        return PreferenceHelper.getString(context, FILE, KEY_AUTH_DATE, null);
    }

    public static void setAuthDate(Context context, String date) {
        PreferenceHelper.putString(context, FILE, KEY_AUTH_DATE, date);
    }
}
