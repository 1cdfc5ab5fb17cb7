/*
 * For the AppPass variant only, runs the app's update validation check on a background worker
 * thread. Both update exceptions are swallowed, so a failed check ends silently;
 * MyFirebaseMessagingService starts this service for each push message.
 */
package com.sysazo.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.drm.validation.client.AppUpdateChecker;
import com.sysazo.property.AppProperty;

public class MobirooDrmValidateSerivce extends IntentService {

    public MobirooDrmValidateSerivce() {
        // The name passed to super names the worker thread.
        super("MobirooDrmValidateSerice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AppProperty.isAppPass(this)) {
            try {
                AppUpdateChecker.checkForUpdateInBackground(MobirooDrmValidateSerivce.this);
            } catch (AppUpdateChecker.AppUpdateNetworkException ignore) {
            } catch (AppUpdateChecker.AppUpdateException e) {
            }
        }
    }
}
