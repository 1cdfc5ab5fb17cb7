/*
 * Keeps at most one alarm aimed at EverydayMyRoutePushAlarmReceiver. schedule and cancel build
 * identical PendingIntents from the same request code and receiver intent, so the system treats
 * them as the same alarm. schedule therefore replaces any earlier one, and cancel removes it
 * whichever mode set it.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;

/**
 * マイルートの毎日通知を AlarmManager に登録・解除する. 指定時刻に EverydayMyRoutePushAlarmReceiver が
 * 呼ばれる. 通知する曜日は呼び出し側が設定(pref_sysazo)に保存し、通知するときに判定される.
 */
public class AlarmScheduler {

    /**
     * This fixed code keeps every PendingIntent built here equal, which is what lets cancel find
     * the alarm that schedule set.
     */
    private static final int REQUEST_CODE = 2001;

    private final Context mContext;

    public AlarmScheduler(Context context) {
        // The application context is kept when there is one, so the scheduler does not hold a
        // shorter-lived context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param repeating true で毎日同じ時刻に繰り返す.
     */
    public void schedule(long timeMillis, NotificationTimeSettings.NotificationDay day, boolean repeating) {
        // Without the alarm service the call does nothing.
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        PendingIntent pendingIntent = createPendingIntent(new Intent(mContext, EverydayMyRoutePushAlarmReceiver.class));
        // Cancelling first leaves only the new alarm, even when switching between repeating and
        // one-shot.
        manager.cancel(pendingIntent);
        if (repeating) {
            // RTC_WAKEUP uses wall-clock time and wakes the device. The first alarm fires at
            // timeMillis and then repeats every INTERVAL_DAY, which is 24 hours.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            manager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        }
    }

    /**
     * @param repeating schedule と同じ値. 登録は1つなので、どちらでも同じものを解除する.
     */
    public void cancel(boolean repeating) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(createPendingIntent(new Intent(mContext, EverydayMyRoutePushAlarmReceiver.class)));
        }
    }

    private PendingIntent createPendingIntent(Intent intent) {
        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent and updates its extras instead of
        // creating another one. FLAG_IMMUTABLE stops others from changing the intent.
        return PendingIntent.getBroadcast(mContext, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
