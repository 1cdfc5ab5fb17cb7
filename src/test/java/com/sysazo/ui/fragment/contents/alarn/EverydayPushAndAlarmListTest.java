/*
 * Covers the daily My Route push and the alarm list page under Robolectric. fireDailyAlarm takes
 * the alarm AlarmScheduler put into AlarmManager, sends its PendingIntent, lets the receiver run,
 * then builds the push service it started and runs onHandleIntent by hand; peeking leaves the
 * alarm in place, so it can be fired again after each preference change. The push test flips
 * preferences in pref_sysazo between firings and counts notifications, while the list test stores
 * two alarms through AlarmProvider, opens TransferAlarmEditFragment in TopActivity and deletes
 * through the confirmation dialogs.
 */
package com.sysazo.ui.fragment.contents.alarn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.AlarmProvider;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EverydayPushAndAlarmListTest {

    /** Fires the daily alarm the app scheduled: its receiver starts the push service, which is run. */
    private static void fireDailyAlarm(Context context) throws Exception {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        // Idling the main looper lets the broadcast reach the receiver before the started service
        // is read from the application shadow.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EverydayMyRoutePushService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service on its own, so the service is created and
        // onHandleIntent is called with the same intent.
        Robolectric.buildService(EverydayMyRoutePushService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void dailyPushIsSentOnItsDaysWhileOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        android.content.SharedPreferences prefs = context.getSharedPreferences("pref_sysazo", 0);
        // The test never waits for this time; it fires the scheduled alarm itself.
        new AlarmScheduler(context).schedule(System.currentTimeMillis() + 60000L,
                NotificationTimeSettings.NotificationDay.EVERYDAY, true);

        // off: nothing
        fireDailyAlarm(context);
        // The enable preference has not been set yet, so the service posts nothing.
        assertEquals(0, notifications.size());

        // on, every day: the push opens My Route
        prefs.edit().putBoolean("is_my_route_every_notification_enable", true).commit();
        fireDailyAlarm(context);
        assertEquals(1, notifications.size());
        // The content intent's saved intent targets MyRouteActivity, so tapping the push opens My
        // Route.
        Notification push = notifications.getAllNotifications().get(0);
        assertEquals(context.getString(R.string.push_everyday_my_route_title), shadowOf(push).getContentTitle().toString());
        assertEquals(MyRouteActivity.class.getName(),
                shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());

        // weekdays only: sent today only when today is a weekday
        manager.cancelAll();
        // The day setting is stored as the mIndex of WEEKDAY.
        prefs.edit().putInt("my_route_every_notification_setting_day",
                NotificationTimeSettings.NotificationDay.WEEKDAY.mIndex).commit();
        fireDailyAlarm(context);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The expected count is worked out from today's day of week: 0 on Saturday or Sunday, else
        // 1.
        assertEquals(day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 0 : 1, notifications.size());
    }

    /**
     * Returns the dialog of the first AlertDialogFragment still added, skipping ones already
     * removed by earlier confirmations.
     */
    private static AlertDialog confirm(TopActivity top) {
        for (Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment && fragment.isAdded()) {
                return (AlertDialog) ((AlertDialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Builds a departure alarm one hour ahead with a fixed goal station and time text; only the
     * index and the station differ between rows.
     */
    private static AlarmData alarm(String index, String station) {
        AlarmData data = new AlarmData();
        data.setAlarmIndex(index);
        data.setStationName(station);
        data.setGoalStationName("横浜");
        data.setAlarmPoint(AlarmData.AlarmPoint.START.getCode());
        data.setTimeText("12:00");
        data.setTime(System.currentTimeMillis() + 3600000L);
        return data;
    }

    @Test
    public void alarmListDeletesOneThenAll() {
        Context context = RuntimeEnvironment.getApplication();
        ((TransferSysazoApplication) context).loadApplicationData();
        StartFlow.provideBoundServices();
        AlarmProvider.deleteAllAlarms(context); // the helper and its database outlive a test
        AlarmProvider.insertAlarm(context, alarm("a1", "東京"));
        AlarmProvider.insertAlarm(context, alarm("a2", "品川"));
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(context).createIntent()).setup().get();
        top.startPage(TransferAlarmEditFragment.newInstance(), false);
        StartFlow.settle(1000);
        ListView list = (ListView) top.findViewById(R.id.alarm_edit_list);
        // The adapter count includes footer views, so they are subtracted to count alarm rows: 2
        // stored alarms give 2.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The first row's delete button asks for confirmation; only the positive button removes
        // the alarm from storage and from the list.
        list.getChildAt(0).findViewById(R.id.alarm_edit_item_delete).performClick();
        StartFlow.settle(300);
        confirm(top).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        assertEquals(1, AlarmProvider.getAlarmCount(context));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The last visible child is clicked; after confirming, no alarm is left in storage, so
        // this path removes all of them.
        list.getChildAt(list.getChildCount() - 1).performClick();
        StartFlow.settle(300);
        confirm(top).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        assertEquals(0, AlarmProvider.getAlarmCount(context));
    }
}
