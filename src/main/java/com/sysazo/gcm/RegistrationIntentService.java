/*
 * Fetches or deletes the GCM registration token depending on the gcm_enabled extra, using the
 * sender ID from the default FirebaseApp's options. The result is stored under gcm_token in the
 * pref_sysazo preferences. Runs on the IntentService worker thread because the token calls block
 * on the network.
 */
package com.sysazo.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.google.firebase.FirebaseApp;
import com.sysazo.commons.log.Logger;
import com.sysazo.util.PreferenceHelper;

public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extra reads as false, so an intent without it deletes the token.
            boolean gcmEnabled = intent.getBooleanExtra("gcm_enabled", false);

            InstanceID instanceID = InstanceID.getInstance(this);
            FirebaseApp app = FirebaseApp.getInstance();

            if (gcmEnabled) {
                String token = instanceID.getToken(
                        app.getOptions().getGcmSenderId(),
                        "GCM",
                        null);
                Logger.d("GCMRegistrationToken", token);

                PreferenceHelper.putString(this,
                        "pref_sysazo",
                        "gcm_token",
                        token);
            } else {
                instanceID.deleteToken(app.getOptions().getGcmSenderId(), "GCM");

                // An empty string records that no token is registered.
                PreferenceHelper.putString(this,
                        "pref_sysazo",
                        "gcm_token",
                        "");
                Logger.d("GCMRegistrationToken", "delete gcm token");
            }
        } catch (final Exception e) {
            // Any failure, such as an uninitialized default FirebaseApp or a network error, is
            // only printed, and the stored token is left unchanged.
            e.printStackTrace();
        }
    }
}
