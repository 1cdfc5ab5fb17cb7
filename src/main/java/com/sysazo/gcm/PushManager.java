package com.sysazo.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysazo.property.AppProperty;
import com.sysazo.util.PreferenceHelper;

/**
 * Starts and stops the push registration: RegistrationIntentService fetches the token and keeps it
 * in the preference gcm_token, or deletes it.
 */
public final class PushManager {

    private PushManager() {
    }

    /**
     * At start, an edition with rail information push that holds no token yet asks for one.
     */
    public static void initialize(Context context) {
        if (AppProperty.isPushEnabled(context)
                && TextUtils.isEmpty(PreferenceHelper.getString(context, "pref_sysazo", "gcm_token", ""))) {
            register(context);
        }
    }

    public static void register(Context context) {
        startRegistration(context, true);
    }

    public static void unregister(Context context) {
        startRegistration(context, false);
    }

    private static void startRegistration(Context context, boolean enabled) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra("gcm_enabled", enabled);
        context.startService(intent);
    }
}
