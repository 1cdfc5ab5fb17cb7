/*
 * Builds and posts the app's local notifications for pushes, geofence entries, daily reminders and
 * saved route screenshots, and records push service state in the pref_sysazo preferences. Each
 * public method picks a target Intent, a title and a text, then goes through the private
 * six-argument notify, which sets up the channel, wraps the Intent in a PendingIntent and posts it
 * under a fixed id per kind. Because each kind has its own id, a new notification of a kind
 * replaces the earlier one of that kind instead of stacking.
 */
package com.sysazo.gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.ui.fragment.contents.myroute.GeofenceUtils;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.util.PreferenceHelper;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the notifications of the push messages.
 */
public final class GcmHelper {

    /**
     * One channel for every notification; on Android O and later notify creates it on each call,
     * which only updates an existing channel's name.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * Each id serves both as the notification id and as the PendingIntent request code, so the
     * values must stay distinct or kinds would replace each other.
     */
    private static final int NOTIFICATION_ID_WEATHER_ALERT = 1;
    private static final int NOTIFICATION_ID_TRANSFER = 2;
    private static final int NOTIFICATION_ID_TRINFO = 3;
    private static final int NOTIFICATION_ID_GEOFENCE = 4;
    private static final int NOTIFICATION_ID_EVERYDAY_MY_ROUTE = 5;
    private static final int NOTIFICATION_ID_EVERYDAY_RAIL_INFO = 6;
    private static final int NOTIFICATION_ID_SCREEN_SHOT = 7;

    /**
     * Same preference file that PushManager reads gcm_token from.
     */
    private static final String PREF = "pref_sysazo";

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
        // A null or empty url falls back to the app's launch Intent.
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

        // FLAG_ACTIVITY_NEW_TASK is needed because context may be a service or receiver, not an
        // activity.
        Intent dialog = new Intent(context, GCMDialogActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("trinfo_notification_attention", attention);
        dialog.putExtra("trinfo_notification_title", title);
        dialog.putExtra("trinfo_notification_message", message);
        // Passes the same id the notification was posted under.
        dialog.putExtra("trinfo_notification_id", NOTIFICATION_ID_TRINFO);
        dialog.putExtra("rail_id", railCode);
        dialog.putExtra("rail_name", railName);
        context.startActivity(dialog);
    }

    /**
     * My Routeの駅に近づいた: スポットの経路名("出発駅→目的駅")を出し、最初のスポットの
     * ルートキーと駅ノードIDでマイルート画面を開く.
     */
    public static void notifyGeofenceEnter(Context context, List<GeofenceSpot> spotList) {
        if (spotList == null || spotList.isEmpty()) {
            return;
        }
        StringBuilder title = new StringBuilder();
        // Repeated titles are shown once in first-seen order: spots titled A→B, A→B and C→D give
        // "A→B / C→D".
        Set<String> seenTitles = new HashSet<>();
        for (GeofenceSpot spot : spotList) {
            if (seenTitles.add(spot.getTitle())) {
                title.append(title.length() == 0 ? "" : " / ").append(spot.getTitle());
            }
        }
        // Only the first spot decides where the notification leads; index 0 is used as the route
        // key and index 1 as the node id.
        String[] ids = GeofenceUtils.splitId(spotList.get(0).getId());
        Intent intent = new Intent(context, MyRouteActivity.class);
        intent.putExtra("routeKey", ids[0]);
        intent.putExtra("nodeId", ids[1]);
        notify(context, NOTIFICATION_ID_GEOFENCE, title.toString(),
                context.getString(R.string.push_geofence_enter_text), intent);
    }

    /**
     * 毎日のマイルート通知(EverydayMyRoutePushAlarmReceiverの時刻). 設定がオフ、または平日のみで
     * 土日なら出さない. 通知はマイルート一覧を開く.
     */
    public static void notifyEverydayMyRoute(Context context) {
        // The my route reminder is off until enabled, and a missing day setting reads as index 0.
        if (!PreferenceHelper.getBoolean(context, PREF, "is_my_route_every_notification_enable", false)
                || !isNotifyDay(PreferenceHelper.getInt(context, PREF, "my_route_every_notification_setting_day", 0))) {
            return;
        }
        Intent intent = new Intent(context, MyRouteActivity.class);
        intent.setData(Uri.parse("transfer://com.sysazo/" + context.getString(R.string.intent_path_function_myroute_top)));
        notify(context, NOTIFICATION_ID_EVERYDAY_MY_ROUTE, context.getString(R.string.push_everyday_my_route_title),
                context.getString(R.string.push_everyday_my_route_text), intent);
    }

    /**
     * 毎日の運行情報通知(EverydayRailInfoPushAlarmReceiverの時刻). 設定がオフ、または平日のみで
     * 土日なら出さない. 通知はアプリを毎日PUSHからの起動として開く.
     */
    public static void notifyEverydayRailInfo(Context context) {
        // Unlike the my route reminder, this one is on when never set.
        if (!PreferenceHelper.getBoolean(context, PREF, "is_rail_info_notification_enable", true)
                || !isNotifyDay(PreferenceHelper.getInt(context, PREF, "is_rail_info_notification_setting_day", 0))) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Marks the launch as coming from the daily push.
        intent.putExtra("key_from_notification_everyday", true);
        notify(context, NOTIFICATION_ID_EVERYDAY_RAIL_INFO, context.getString(R.string.railinfo_notification_content_title),
                context.getString(R.string.push_everyday_rail_info_text), intent);
    }

    /**
     * 保存した曜日設定(NotificationDay.mIndex)で今日が通知日か.
     */
    private static boolean isNotifyDay(int dayIndex) {
        // Any setting other than WEEKDAY notifies every day; with WEEKDAY, a Saturday gives false.
        if (NotificationTimeSettings.getNotificationDay(dayIndex) != NotificationTimeSettings.NotificationDay.WEEKDAY) {
            return true;
        }
        // Uses the device's default time zone.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
    }

    /**
     * Google Play開発者サービスが削除された: そのプッシュトークンは使えないので捨てる
     * (次の起動でPushManagerが取り直す).
     */
    public static void onGmsRemoved(Context context) {
        // An empty token makes PushManager.initialize treat it as missing and request a new one
        // when push is enabled.
        PreferenceHelper.putString(context, PREF, "gcm_token", "");
    }

    /**
     * Google Play開発者サービスの状態を記録する(301: 更新された).
     */
    public static void setStatusCode(Context context, int statusCode) {
        PreferenceHelper.putInt(context, PREF, "gcm_status_code", statusCode);
    }

    /**
     * 保存した経路のスクリーンショットを通知に出す. 通知はブックマークの経路を開き、
     * ブックマークが無い(マイルート)ときは画像を開く.
     */
    public static void register(Activity activity, String path, Bookmark bookmark) {
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent;
        String text;
        if (bookmark != null) {
            intent = TransferResultActivity.createBookmarkResultIntent(activity, bookmark);
            text = bookmark.getTitle();
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match the app's FileProvider declaration; the read grant lets the
            // viewing app open the content Uri.
            intent.setDataAndType(FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", new File(path)), "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            text = new File(path).getName();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, e.g. 1080x1920 becomes
        // 270x480, which keeps the notification bitmap small.
        options.inSampleSize = 4;
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                .bigPicture(BitmapFactory.decodeFile(path, options));
        notify(activity, NOTIFICATION_ID_SCREEN_SHOT, activity.getString(R.string.push_screen_shot_title), text,
                intent, style);
    }

    private static void notify(Context context, int id, String title, String text, Intent intent) {
        notify(context, id, title, text, intent, null);
    }

    private static void notify(Context context, int id, String title, String text, Intent intent,
            NotificationCompat.Style style) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.gcm_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Added to every target Intent, since the activity is started from outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
        // request code, so a tap always opens the newest target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (style != null) {
            builder.setStyle(style);
        }
        // Reusing the kind's id replaces a notification of that kind that is still showing.
        manager.notify(id, builder.build());
    }
}
