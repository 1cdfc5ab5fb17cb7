package com.sysazo.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 端末識別用UUIDの生成と保存.<br>
 * One random UUID is kept per key in the preference file pref_uuid; it stays the same until the
 * app data is cleared.
 */
public final class UuidHelper {
    private static final String PREFERENCE_NAME = "pref_uuid";

    private UuidHelper() {
    }

    /**
     * keyのUUIDがなければ生成して保存する.
     */
    public static synchronized void initialize(Context context, String key) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(preferences.getString(key, null))) {
            preferences.edit().putString(key, UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * keyのUUIDを返す. 未生成なら生成する.
     */
    public static synchronized String getUuid(Context context, String key) {
        initialize(context, key);
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
