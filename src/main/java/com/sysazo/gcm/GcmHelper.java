package com.sysazo.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;

/**
 * Shows the notifications of the push messages.
 */
public final class GcmHelper {

    private static final String CHANNEL_ID = "push";

    private static final int NOTIFICATION_ID_WEATHER_ALERT = 1;
    private static final int NOTIFICATION_ID_TRANSFER = 2;
    private static final int NOTIFICATION_ID_TRINFO = 3;

    private GcmHelper() {
    }

    /**
     * Weather alert on a rail: the notification opens that rail's information, marked as opened
     * from the weather push.
     */
    public static void showWeatherAlert(Context context, String title, String railCode, String railName) {
        Intent intent = RailInfoResultActivity.createWeatherNotifyDetailIntent(context,
                new RailInfoLinkValue(railName, railCode), null);
        notify(context, NOTIFICATION_ID_WEATHER_ALERT, title, railName, intent);
    }

    /**
     * News from the service: the notification opens the url, or the app when there is none.
     */
    public static void showTransferNotification(Context context, String title, String message, String url) {
        Intent intent = TextUtils.isEmpty(url)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notify(context, NOTIFICATION_ID_TRANSFER, title, message, intent);
    }

    /**
     * Rail information: the notification opens the rail's information through
     * NotificationHelperActivity, and the pop-up (GCMDialogActivity) shows it at once.
     */
    public static void showTrinfoNotification(Context context, String attention, String title,
            String message, String railCode, String railName) {
        Intent intent = new Intent(context, NotificationHelperActivity.class);
        intent.putExtra("BOOTACTIVITY", "RAILINFODETAIL");
        intent.putExtra("railCode", railCode);
        intent.putExtra("railName", railName);
        notify(context, NOTIFICATION_ID_TRINFO, title, message, intent);

        Intent dialog = new Intent(context, GCMDialogActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("trinfo_notification_attention", attention);
        dialog.putExtra("trinfo_notification_title", title);
        dialog.putExtra("trinfo_notification_message", message);
        dialog.putExtra("trinfo_notification_id", NOTIFICATION_ID_TRINFO);
        dialog.putExtra("rail_id", railCode);
        dialog.putExtra("rail_name", railName);
        context.startActivity(dialog);
    }

    private static void notify(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.gcm_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
