/*
 * Receives scheduled transfer alarms and turns each one into a high-priority notification.
 * onReceive looks the alarm up by its index string through AlarmProvider, or falls back to an
 * AlarmData serialized in the intent. Either path ends in showAlarmNotification. That method
 * builds the title and text from the AlarmPoint that matches the alarm's point code, posts the
 * notification and deletes the stored alarm. Lookup failures and runtime exceptions post a generic
 * data-error notification instead.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.sysazo.commons.database.DatabaseException;
import com.sysazo.util.StringUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.AlarmProvider;
import com.sysazo.util.DateUtil;

/**
 * 乗り換え案内のアラーム受取クラス.
 */
public class TransferAlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Android reads this as alternating wait and vibrate durations, starting with a wait. The 40
     * values give 20 cycles of a 1 s pause and a 2 s vibration, about 60 s in all, with no repeat.
     */
    private static final long[] vibratePattern = new long[]{
            1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000,
            1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000,
            1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000,
            1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000,
            1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String alarmIndex = intent.getStringExtra("key_alarm_index");
            // The index extra wins; the serialized AlarmData is used only when the index is null
            // or empty, and if both are missing nothing is shown.
            if (!TextUtils.isEmpty(alarmIndex)) {
                showAlarmById(context, alarmIndex);
            } else {
                AlarmData data = (AlarmData) intent.getSerializableExtra("alarmData");
                if (null != data) {
                    showAlarmNotification(context, data);
                }            }
        } catch (RuntimeException e) {
            showDataErrorNotification(context);
        }
    }

    /**
     * アラームの表示処理を行います。
     *
     * @param context    コンテキスト.
     * @param alarmIndex アラームのIndex.
     */
    private void showAlarmById(Context context, String alarmIndex) {
        AlarmData alarm = null;
        try {
            alarm = AlarmProvider.findAlarmByIndex(context, alarmIndex);
        } catch (DatabaseException e) {
            // On a lookup failure the error notification is posted and alarm stays null, so no
            // alarm notification follows.
            showDataErrorNotification(context);
        }
        if (null != alarm) {
            showAlarmNotification(context, alarm);
        }
    }

    private void showAlarmNotification(Context context, AlarmData data) {
        // The content intent wraps an empty Intent with request code 0, and FLAG_CANCEL_CURRENT
        // cancels any earlier matching PendingIntent before this one is created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT
        );

        String stationName = StringUtils.normalize(data.getStationName());
        String goalStationName = StringUtils.normalize(data.getGoalStationName());
        String starTimeText = DateUtil.format(data.getTime(), DateUtil.DateFormatType.DATETIME_HH_mm);

        // The point code is compared as an integer, so codes such as "05" and "5" resolve to the
        // same AlarmPoint.
        int timeOption = Integer.parseInt(data.getAlarmPointCode());
        int titleId = getTitleResId(timeOption);
        // A code with no matching AlarmPoint gives -1, and the title is then left null instead of
        // being looked up.
        String title = titleId == -1 ? null : context.getString(titleId, stationName);

        int messageId = getMessageResId(timeOption);
        String messageText = messageId == -1 ? null : context.getString(messageId, starTimeText);

        Notification notification = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(starTimeText + " " + context.getString(R.string.common_station, stationName))
                .setContentTitle(title)
                .setContentText(messageText + " " + goalStationName)
                .setVibrate(vibratePattern)
                .setLights(Color.GREEN, 300, 1000)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true).build();
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with the alarm's own notification id means a second notification with the same
        // id replaces the first.
        manager.notify(data.getNotificationId(), notification);

        // 通知したアラームを削除する。
        AlarmProvider.deleteAlarm(context, data);
    }

    /**
     * エラー通知.
     */
    private void showDataErrorNotification(Context context) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.alarm_data_error_ticker_text))
                .setContentTitle(context.getString(R.string.alarm_data_error_title))
                .setContentText(context.getString(R.string.alarm_data_error_message))
                .setVibrate(vibratePattern)
                .setLights(Color.GREEN, 300, 1000)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true).build();

        // The id is the current time formatted as digits and parsed to an int, so error
        // notifications posted at the same formatted time share an id and the later one replaces
        // the earlier.
        String timeString = DateUtil.format(System.currentTimeMillis(), DateUtil.DateFormatType.DATETIME_HHmmss);
        int alarmdId = Integer.parseInt(timeString);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(alarmdId, notification);
    }

    private int getTitleResId(int timeOption) {
        // This is a linear search over the AlarmPoint values that compares codes as numbers and
        // returns -1 when none matches; getMessageResId below repeats the same search for the
        // message resource.
        int titleId = -1;
        for (AlarmData.AlarmPoint option : AlarmData.AlarmPoint.values()) {
            if (timeOption == Integer.parseInt(option.getCode())) {
                titleId = option.getTitleResId();
                break;
            }
        }
        return titleId;
    }

    private int getMessageResId(int timeOption) {
        int titleId = -1;
        for (AlarmData.AlarmPoint option : AlarmData.AlarmPoint.values()) {
            if (timeOption == Integer.parseInt(option.getCode())) {
                titleId = option.getMessageResId();
                break;
            }
        }
        return titleId;
    }
}
