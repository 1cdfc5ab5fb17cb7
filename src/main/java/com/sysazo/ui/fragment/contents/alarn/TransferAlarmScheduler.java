/*
 * Schedules and cancels one-shot transfer alarms. getAlarmTime subtracts the lead minutes from the
 * event time, and setAlarm registers an RTC_WAKEUP broadcast to TransferAlarmReceiver at that
 * moment. cancelAlarm rebuilds the same pending intent to remove it. The notification id of each
 * AlarmData is the request code, so alarms with different ids coexist, and a cancel must use the
 * id given when the alarm was set.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 乗換アラームを AlarmManager に登録・解除する. 発車/到着時刻の指定分前に TransferAlarmReceiver が
 * "key_alarm_index" の付いた Intent で呼ばれる.
 */
public class TransferAlarmScheduler {

    private static final long MINUTE_MILLIS = 60 * 1000L;

    private final Context mContext;

    public TransferAlarmScheduler(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** アラームの鳴る時刻(ミリ秒): 時刻から何分前を引いたもの. */
    public long getAlarmTime(AlarmData data) {
        // Empty or non-numeric lead minutes count as zero, so the alarm fires at the event time
        // itself. Example: a time of 10:30 with "5" gives 10:25.
        long before = 0;
        if (!TextUtils.isEmpty(data.getBeforeMinutes())) {
            try {
                before = Long.parseLong(data.getBeforeMinutes().trim()) * MINUTE_MILLIS;
            } catch (NumberFormatException e) {
                before = 0;
            }
        }
        return data.getTime() - before;
    }

    /** 鳴る時刻がまだ来ていないか. */
    public boolean isFutureAlarm(AlarmData data) {
        // isFutureAlarm uses the same subtracted time, so a lead time that has already passed
        // counts as past even if the event is still ahead.
        return getAlarmTime(data) > System.currentTimeMillis();
    }

    public void setAlarm(AlarmData data) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.set(AlarmManager.RTC_WAKEUP, getAlarmTime(data), createPendingIntent(data));
        }
    }

    public void cancelAlarm(AlarmData data) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(createPendingIntent(data));
        }
    }

    private PendingIntent createPendingIntent(AlarmData data) {
        Intent intent = new Intent(mContext, TransferAlarmReceiver.class);
        intent.putExtra("key_alarm_index", data.getAlarmIndex());
        // The notification id is the request code. FLAG_UPDATE_CURRENT replaces the stored index
        // extra when the same id is set again.
        return PendingIntent.getBroadcast(mContext, data.getNotificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
