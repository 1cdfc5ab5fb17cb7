/*
 * Starts EverydayRailinfoPushService from a daily alarm broadcast while a wake lock keeps the
 * device awake.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * 毎日の通知アラームを受け取り、wake lockを保ったままEverydayRailinfoPushServiceを起動する.
 * サービスが終わるとcompleteWakefulIntentでwake lockを放す.
 */
public class EverydayRailInfoPushAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm's own intent is not forwarded; the service gets a fresh explicit intent with
        // no extras.
        startWakefulService(context, new Intent(context, EverydayRailinfoPushService.class));
    }
}
