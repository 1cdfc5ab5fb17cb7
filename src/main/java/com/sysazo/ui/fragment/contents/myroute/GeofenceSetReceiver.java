/*
 * Reacts to package removal, package replacement and boot broadcasts. For removal and replacement
 * it compares the intent's data URI with the Google Play services package name taken from a string
 * resource. A removal is reported to GcmHelper. A replacement, when geofencing is available, sets
 * status code 301 and starts GeofenceNotificationIntentService with the same action so that
 * geofences are re-registered. A boot broadcast always starts that service.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sysazo.geofence.GeofenceAvailability;
import com.sysazo.gcm.GcmHelper;
import com.sysazo.local.nttransfer.R;

public class GeofenceSetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The three checks below are separate ifs, but the actions differ, so at most one branch
        // runs for a given broadcast.
        if (context == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
            final Uri data = intent.getData();
            // Google Play開発者サービスが削除された場合
            if (data.toString().equals("package:" + context.getString(R.string.intent_pacage_name_gms))) {
                GcmHelper.onGmsRemoved(context);
            }
        }
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
            // Google Play開発者サービスがアップデートされた時の処理
            final Uri data = intent.getData();
            if (data.toString().equals("package:" + context.getString(R.string.intent_pacage_name_gms))) {
                if (GeofenceAvailability.isAvailable(context)) {
                    GcmHelper.setStatusCode(context, 301);
                    // ジオフェンスを再登録するため、ここでインテントサービスを起動
                    final Intent servicesIntent = new Intent(context, GeofenceNotificationIntentService.class);
                    // The service chooses its re-registration branch by this action, so the action
                    // must be copied over.
                    servicesIntent.setAction(action);
                    context.startService(servicesIntent);
                }
            }
        }
        // 起動時
        if (TextUtils.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            // インテントサービス起動
            final Intent servicesIntent = new Intent(context, GeofenceNotificationIntentService.class);
            servicesIntent.setAction(action);
            context.startService(servicesIntent);
        }
    }

}
