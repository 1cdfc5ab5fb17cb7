/*
 * Feeds TransferAlarmReceiver intents directly and reads the posted notifications from the shadow
 * NotificationManager. One intent names an alarm by index under key_alarm_index, so the receiver
 * loads it from AlarmProvider, notifies under the alarm's notification id and deletes it. The
 * other carries an AlarmData under alarmData whose point code is not a number, which yields a
 * single error notification.
 */
package com.sysazo.ui.fragment.contents.alarn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sysazo.provider.AlarmProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferAlarmReceiverTest {

    /**
     * Builds a test alarm with fixed stations and a 12:30 clock time, which the receiver formats
     * into the content text as 12:30着; Calendar.set keeps the current milliseconds, which the
     * minute-level text does not show.
     */
    private static AlarmData alarm(String index, String pointCode) {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 16, 12, 30, 0);
        AlarmData data = new AlarmData();
        data.setAlarmIndex(index);
        data.setStationName("渋谷");
        data.setGoalStationName("新宿");
        data.setAlarmPoint(pointCode);
        data.setTime(time.getTimeInMillis());
        return data;
    }

    @Test
    public void storedAlarmIsNotifiedOnceAndBadDataGivesTheErrorNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        TransferAlarmReceiver receiver = new TransferAlarmReceiver();

        // An index is looked up in storage; the alarm is notified under its own id, then deleted.
        AlarmData stored = alarm("0123", AlarmData.AlarmPoint.GOAL.getCode());
        AlarmProvider.insertAlarm(context, stored);
        receiver.onReceive(context, new Intent().putExtra("key_alarm_index", "0123"));
        // Looking up by the alarm's own notification id checks that the receiver posts under that
        // id.
        Notification notification = notifications.getNotification(stored.getNotificationId());
        assertEquals("渋谷駅の到着時刻が近づいています", shadowOf(notification).getContentTitle().toString());
        assertEquals("12:30着 新宿", shadowOf(notification).getContentText().toString());
        assertNull(AlarmProvider.findAlarmByIndex(context, "0123"));

        // An alarm passed in the extras whose point code is not a number gives the error notification.
        manager.cancelAll();
        receiver.onReceive(context, new Intent().putExtra("alarmData", alarm("0456", "x")));
        assertEquals(1, notifications.size());
        assertEquals("アラームのデータを読み込めませんでした",
                shadowOf(notifications.getAllNotifications().get(0)).getContentText().toString());
    }
}
