/*
 * Opens TransferAlarmSettingFragment for a departure twenty minutes ahead and presses its time
 * buttons, found by numeric view id, to check the stored count in AlarmProvider, the AlarmManager
 * trigger time, the too-late toast and the five-alarm limit, then confirms into
 * TransferAlarmEditFragment. The trigger is computed from the departure time passed in, not from
 * the current time.
 */
package com.sysazo.ui.fragment.contents.alarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.AlarmProvider;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransferAlarmSettingTest {

    private static AlarmData departure(String index, long time) {
        AlarmData data = new AlarmData();
        data.setStationName("東京");
        data.setGoalStationName("横浜");
        data.setAlarmPoint(AlarmData.AlarmPoint.START.getCode());
        data.setTimeText("12:00");
        data.setTime(time);
        data.setAlarmIndex(index);
        return data;
    }

    @Test
    public void alarmIsSetBeforeTheDepartureOnlyInTheFutureAndAtMostFive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ((TransferSysazoApplication) context).loadApplicationData();
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(context).createIntent()).setup().get();
        // The departure lies at now plus 1,200,000 ms.
        long time = System.currentTimeMillis() + 20 * 60000L;
        top.startPage(TransferAlarmSettingFragment.newInstance(departure("x", time)), false);
        StartFlow.settle(500);

        // 10 minutes before: stored and scheduled 10 minutes ahead of the departure
        top.findViewById(8).performClick();
        assertEquals(1, AlarmProvider.getAlarmCount(context));
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger is the departure minus 600,000 ms, which is now plus 600,000 ms and still in
        // the future.
        assertEquals(time - 10 * 60000L, shadowOf(manager).getNextScheduledAlarm().triggerAtTime);

        // 30 minutes before has already passed
        top.findViewById(24).performClick();
        // Departure minus 1,800,000 ms is now minus 600,000 ms, already past, so only a toast is
        // shown and the count stays at 1.
        assertEquals(top.getString(R.string.alarm_time_over), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AlarmProvider.getAlarmCount(context));

        // a sixth alarm is refused
        for (int i = 0; i < 4; i++) {
            // One stored alarm plus four inserted here makes five, each with its own index and a
            // time 1 ms apart.
            AlarmProvider.insertAlarm(context, departure("other" + i, time + i));
        }
        top.findViewById(1).performClick();
        assertEquals(top.getString(R.string.alarm_max_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(5, AlarmProvider.getAlarmCount(context));

        // confirming lists the alarms
        top.findViewById(R.id.alarm_setting_confirm_button).performClick();
        StartFlow.settle(1000);
        assertTrue(PageManager.getCurrentPage(top) instanceof TransferAlarmEditFragment);
        // The visible texts are passed as the message so that a failure shows what the page
        // listed.
        assertTrue(StartFlow.visibleTexts(top).toString(), StartFlow.visibleTexts(top).toString().contains("東京"));
    }
}
