/*
 * Robolectric flows through MyRouteActivity, using a StubServerRule with app data and an account
 * enabled in setUp. The first test goes through the settings page. It deletes a registered route,
 * sets a weekday time reminder through the detail dialog and checks the scheduled alarm and
 * preferences, then opens the geofence settings on a device without Play services. The second test
 * uses the route detail tab. It shares the route as text, opens the station dialog's alarm and
 * checks the alarm page's station and time, then opens the timetable activity. find, clickable and
 * withText reach views inside dialogs by type and visible text.
 */
package com.sysazo.ui.fragment.contents.myroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFlowTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyRouteSettingsJobsTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartFlow.provideBoundServices();
        context.getSharedPreferences("pref_account", Context.MODE_PRIVATE).edit()
                .putBoolean("account_enabled", true).putString("account_id", "myroute-test").commit();
    }

    /**
     * Delegates to TransferResultFlowTest.find to pick the fragment of the given type from the
     * activity's fragment list.
     */
    private static <T> T find(MyRouteActivity activity, Class<T> type) {
        return TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** Opens My Route and its settings page from the menu. */
    static MyRouteActivity openSettings(Context context) {
        MyRouteActivity member = Robolectric.buildActivity(MyRouteActivity.class,
                new Intent(context, MyRouteActivity.class)).setup().get();
        StartFlow.settle(3000);
        shadowOf(member).clickMenuItem(R.id.menu_my_route_settings);
        StartFlow.settle(500);
        return member;
    }

    @Test
    public void settingsListDeleteReminderTimeAndGeofences() {
        MyRouteActivity member = openSettings(context);

        // the list of registered routes: deleting one leaves the other
        member.findViewById(R.id.my_page_settings_my_route_settings).performClick();
        StartFlow.settle(2000);
        ListView list = (ListView) member.findViewById(R.id.my_route_list);
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.my_route_list_item_delete).performClick();
        // Deleting updates the adapter straight away, with no confirmation dialog.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, member.getRouteItems().size());
        assertEquals("新宿", member.getRouteItems().get(0).getStartName());
        // The activity keeps the remaining route and marks itself modified, so the deletion is
        // still pending when the page is left.
        assertTrue(member.isModified());
        member.onBackPressed();
        StartFlow.settle(500);

        // the time reminder: on, then weekdays at 8:30 through the detail dialog
        member.findViewById(R.id.my_page_settings_remind_notification_settings).performClick();
        StartFlow.settle(500);
        // Tapping the row switches the reminder on; the detail button then opens the time and day
        // dialog.
        member.findViewById(R.id.my_route_push_setting_layout).performClick();
        member.findViewById(R.id.my_route_push_setting_detail_button).performClick();
        StartFlow.settle(500);
        MyRouteSettingDetailFragment detail = find(member, MyRouteSettingDetailFragment.class);
        AlertDialog dialog = (AlertDialog) detail.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.messaging_settings_time_picker_hour)).setValue(8);
        ((NumberPicker) dialog.findViewById(R.id.messaging_settings_time_picker_minutes)).setValue(2);
        dialog.findViewById(R.id.messaging_day_weekday_radiobutton).performClick();
        // The positive button saves the setting and schedules the alarm in the same step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // The trigger time of the next scheduled alarm is turned back into a Calendar to check the
        // hour and minute.
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The weekday choice is saved as 1 under my_route_every_notification_setting_day.
        assertEquals(1, context.getSharedPreferences("pref_sysazo", 0).getInt("my_route_every_notification_setting_day", 0));
        String subTitle = ((TextView) member.findViewById(R.id.my_route_push_setting_layout)
                .findViewById(R.id.cmn_list_item_sub_text)).getText().toString();
        assertTrue(subTitle, subTitle.contains("8:30") && subTitle.contains(context.getString(R.string.notification_day_weekday)));
        member.onBackPressed();
        StartFlow.settle(500);

        // geofence reminders need Play services, which this device lacks: the update dialog shows
        member.findViewById(R.id.my_page_settings_geofencing_settings).performClick();
        StartFlow.settle(2000);
        assertTrue(PageManager.getCurrentPage(member) instanceof MyRouteGeofenceSettingsFragment);
        // This class adds no Play services shadows, so opening the geofence page shows an
        // AlertDialogFragment instead of the route list.
        assertNotNull(find(member, AlertDialogFragment.class));
    }

    /**
     * Walks up the parents until it finds a view that handles clicks, so the test can tap the row
     * that contains a label rather than the label itself.
     */
    private static android.view.View clickable(android.view.View view) {
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly; it returns null
     * if none is found.
     */
    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void detailStationAlarmAndShare() {
        MyRouteActivity member = Robolectric.buildActivity(MyRouteActivity.class,
                new Intent(context, MyRouteActivity.class)).setup().get();
        StartFlow.settle(3000);
        ((android.support.design.widget.TabLayout) member.findViewById(R.id.tabs)).getTabAt(1).select();
        StartFlow.settle(1500);

        // share as text: the route's short address goes to the chooser
        member.findViewById(R.id.trn_result_detail_button_share).performClick();
        StartFlow.settle(500);
        com.sysazo.ui.fragment.contents.transfer.result.TransferResultShareDialogFragment share =
                find(member, com.sysazo.ui.fragment.contents.transfer.result.TransferResultShareDialogFragment.class);
        // The share option is found by its visible text in the dialog's decor view, not by id.
        clickable(withText(share.getDialog().getWindow().getDecorView(), context.getString(R.string.trn_share_target_text))).performClick();
        StartFlow.settle(2000);
        Intent chooser = shadowOf(member).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text includes a short address containing "/s/".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("/s/"));

        // the station dialog's alarm opens the alarm setting for that station
        clickable(member.findViewById(R.id.transfer_result_detail_station_name)).performClick();
        StartFlow.settle(800);
        com.sysazo.ui.fragment.contents.transfer.result.StationDetailsDialogFragment station =
                find(member, com.sysazo.ui.fragment.contents.transfer.result.StationDetailsDialogFragment.class);
        clickable(withText(station.getDialog().getWindow().getDecorView(),
                context.getString(R.string.transfer_result_detail_dialog_alarm))).performClick();
        StartFlow.settle(800);
        // The alarm option replaces the current page with the alarm setting page for the tapped
        // station.
        assertTrue(PageManager.getCurrentPage(member) instanceof com.sysazo.ui.fragment.contents.alarn.TransferAlarmSettingFragment);
        assertEquals("浦和", ((TextView) member.findViewById(R.id.alarm_setting_station_name)).getText().toString());
        // the alarm is at the time shown, which its notification reads back
        com.sysazo.ui.fragment.contents.alarn.AlarmData alarm = (com.sysazo.ui.fragment.contents.alarn.AlarmData)
                PageManager.getCurrentPage(member).getArguments().getSerializable("TransferAlarmSettingFragment.BUNDLE_KEY_ALARM_DATA");
        // The alarm's stored time text must match its time formatted as HH:mm.
        assertEquals(alarm.getTimeText(), com.sysazo.util.DateUtil.format(alarm.getTime(),
                com.sysazo.util.DateUtil.DateFormatType.DATETIME_HH_mm));

        // and its timetable (members) opens the timetable of the line there
        member.onBackPressed();
        StartFlow.settle(800);
        clickable(member.findViewById(R.id.transfer_result_detail_station_name)).performClick();
        StartFlow.settle(800);
        station = find(member, com.sysazo.ui.fragment.contents.transfer.result.StationDetailsDialogFragment.class);
        clickable(withText(station.getDialog().getWindow().getDecorView(),
                context.getString(R.string.transfer_result_detail_dialog_timetable))).performClick();
        // The timetable option starts TimetableResultActivity, seen as the next activity the
        // shadow recorded.
        assertEquals(com.sysazo.ui.activity.TimetableResultActivity.class.getName(),
                shadowOf(member).getNextStartedActivity().getComponent().getClassName());
    }
}
