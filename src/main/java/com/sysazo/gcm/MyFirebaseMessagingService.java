/*
 * Receives Firebase push messages and dispatches them by collapse key to GcmHelper, which shows
 * weather-alert, transfer or rail-information notifications built from the message's data map. For
 * the AppPass variant, every message also starts the validation service. Transfer notifications
 * are dropped when the user preference is off, which is checked both in handleIntent before the
 * library parses the intent and again in handleRemoteMessage.
 */
package com.sysazo.gcm;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sysazo.commons.log.Logger;
import com.sysazo.property.AppProperty;
import com.sysazo.util.PreferenceHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.d("MyFirebaseMsgService", "From: " + message.getFrom());

        handleRemoteMessage(message);
    }

    private void handleRemoteMessage(RemoteMessage message) {
        if (AppProperty.isAppPass(this)) {
            Intent intent = new Intent(this, MobirooDrmValidateSerivce.class);
            startService(intent);
        }

        // The collapse key acts as the category; a null or unknown key matches no branch and shows
        // nothing.
        String category = message.getCollapseKey();
        Map<String, String> data = message.getData();

        if ("weather_alert".equals(category)) {

            String weatherNotificationTitle = data.get("weather_notification_title");
            String railCode = data.get("rail_id");
            String railName = data.get("rail_name");
            GcmHelper.showWeatherAlert(this, weatherNotificationTitle, railCode, railName);
        }
        else if ("transfer_notification".equals(category)) {
            // Repeats the handleIntent preference check for messages delivered without passing
            // through it.
            if (!isNotificationEnabled()) {
                return;
            }

            String title = data.get("title");
            String transferMessage = data.get("message");
            String url = data.get("url");

            GcmHelper.showTransferNotification(this, title, transferMessage, url);
        }
        else if ("trinfo_notification".equals(category)) {

            String trinfoAttention = data.get("trinfo_notification_attention");
            String trinfoTitle = data.get("trinfo_notification_title");
            String trinfoMessage = data.get("trinfo_notification_message");
            String railCode = data.get("rail_id");
            String railName = data.get("rail_name");
            GcmHelper.showTrinfoNotification(MyFirebaseMessagingService.this,
                    trinfoAttention, trinfoTitle,
                    trinfoMessage, railCode, railName);
        }
    }

    /**
     * Defaults to false, so transfer notifications stay off until the user enables them.
     */
    private boolean isNotificationEnabled() {
        return PreferenceHelper.getBoolean(
                this,
                "pref_sysazo",
                "is_notification_enable",
                false);
    }

    @Override
    public void handleIntent(Intent intent) {
        // The intent passes on unless its collapse key is transfer_notification while
        // notifications are disabled. Example: weather_alert always passes, but
        // transfer_notification with the preference false is dropped before onMessageReceived
        // runs.
        if (!TextUtils.equals(intent.getStringExtra("collapse_key"),
                "transfer_notification") || isNotificationEnabled()) {
            super.handleIntent(intent);
        }
    }
}
