/*
 * Registers a single daily repeating RTC_WAKEUP alarm that broadcasts to
 * EverydayRailInfoPushAlarmReceiver. Each call builds the same pending intent from the fixed
 * request code, cancels it and registers it again, so the latest time replaces any earlier
 * registration.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;

/**
 * 運行情報の毎日通知を AlarmManager に登録する. 指定時刻に EverydayRailInfoPushAlarmReceiver が
 * 呼ばれる. 通知する曜日は呼び出し側が設定(pref_sysazo)に保存し、通知するときに判定される.
 */
public class RailInfoPushAlarmScheduler {

    /**
     * Together with the receiver intent, this fixed code identifies the one pending intent, so
     * every setAlarm call targets the same registration.
     */
    private static final int REQUEST_CODE = 2002;

    private final Context mContext;

    public RailInfoPushAlarmScheduler(Context context) {
        // Keeps the application context when there is one, so a short-lived context passed in is
        // not held.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 毎日同じ時刻に繰り返す通知を登録する.
     *
     * @param update true は設定画面からの変更(紹介ダイアログからの初回はfalse). 登録は1つなので、どちらでも置き換える.
     */
    public void setAlarm(long timeMillis, NotificationTimeSettings.NotificationDay day, boolean update) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_CODE,
                new Intent(mContext, EverydayRailInfoPushAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first clears the existing daily repeat before it is registered again at the
        // new time.
        manager.cancel(pendingIntent);
        // timeMillis is the first trigger, and the alarm then repeats every INTERVAL_DAY.
        manager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
