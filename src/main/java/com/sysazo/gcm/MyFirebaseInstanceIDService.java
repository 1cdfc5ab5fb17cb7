/*
 * Receives Firebase instance ID token refreshes and only logs the new token; it is neither stored
 * nor sent anywhere here.
 */
package com.sysazo.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sysazo.commons.log.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
    }
}
