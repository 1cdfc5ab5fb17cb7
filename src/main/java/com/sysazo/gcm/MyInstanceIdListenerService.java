/*
 * On a GCM instance ID token refresh, starts RegistrationIntentService with gcm_enabled true so
 * that a new token is fetched and saved.
 */
package com.sysazo.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("gcm_enabled", true);
        startService(intent);
    }
}
