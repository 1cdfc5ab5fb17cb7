/*
 * Tests the view that sets when the start and goal geofences of a route notify, first through the
 * full My Route flow on a result activity and then by binding two spots straight into the view.
 * The first test signs a member in through the account preferences, makes location available,
 * clicks through the entry dialog and the add-route dialog, and then edits the settings dialog
 * that follows. It reads the outcome from GeofenceStore and from the ids the fake Play services
 * client received. The second test drives the check boxes and range seek bars directly and reads
 * the changes back from the same GeofenceSpot objects it bound.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.fragment.contents.myroute.PlayServicesDevice;
import com.sysazo.ui.widget.RangeSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The PlayServicesDevice shadows stand in for Play services availability and client building; the
 * gms common package is instrumented so Robolectric can shadow classes in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.ShadowAvailability.class, PlayServicesDevice.ShadowBuilder.class},
        instrumentedPackages = {"com.google.android.gms.common"})
public class GeofenceSettingViewTest {

    @Rule
    public final StubServerRule server = StubServerRule.withAppData();

    @Test
    public void aMemberSetsTheRouteGeofencesFromTheEntryDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writing an account id with the enabled flag into pref_account makes the user a member;
        // RouteEntryTest shows that without it the same item leads to the member inducement page
        // instead.
        context.getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        // The granted fine location permission and the enabled network provider give the activity
        // a device on which location is available before the route is registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("network", true);
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        activity.findViewById(R.id.trn_result_detail_button_entry).performClick();
        StartFlow.settle(500);
        // The item is found by its visible text; that text view need not be clickable itself, so
        // the loop below climbs to the nearest clickable parent, the same walk ResultPages.click
        // does.
        View item = TransferResultFlowTest.findTextView(TransferResultFlowTest.find(activity.getSupportFragmentManager()
                .getFragments(), TransferResultEntryDialogFragment.class).getDialog().getWindow().getDecorView(), "マイルートに登録");
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        StartFlow.settle(1000);
        ((android.support.v7.app.AlertDialog) TransferResultFlowTest.find(activity.getSupportFragmentManager()
                .getFragments(), AddMyRouteDialogFragment.class).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(2000);

        // the settings dialog: notify at the start only, from 6 to 9 o'clock
        GeofenceSettingDialogFragment dialog = TransferResultFlowTest.find(
                activity.getSupportFragmentManager().getFragments(), GeofenceSettingDialogFragment.class);
        // startView and goalView are the view's rows for the start and goal spots, read here as
        // fields, which works because the test shares the view's package.
        GeofenceSettingView view = (GeofenceSettingView) dialog.getDialog().findViewById(R.id.geofence_setting_view);
        assertEquals("品川", ((TextView) view.startView.findViewById(R.id.station_name)).getText().toString());
        assertEquals("上野", ((TextView) view.goalView.findViewById(R.id.station_name)).getText().toString());
        ((CheckBox) view.goalView.findViewById(R.id.geofence_settings_checkbox)).setChecked(false);
        // Passing the start row's own bar stands for dragging that bar to 6 and 9; the view picks
        // the spot to change by which bar it is given, as the second test checks with the goal's
        // bar.
        view.onRangeSeekBarValuesChanged((RangeSeekBar) view.startView.findViewById(R.id.geofence_setting_seek_bar), 6, 9);
        // the fake Play services client keeps the requests (package-private there)
        Field requests = PlayServicesDevice.class.getDeclaredField("REQUESTS");
        // Emptying the list before the positive click drops the requests the fake client holds
        // from earlier steps, so what addedIds reports at the end comes from this save.
        requests.setAccessible(true);
        ((List<?>) requests.get(null)).clear();
        // The method is looked up now but invoked only after the save, on a null receiver since it
        // is static.
        Method added = PlayServicesDevice.class.getDeclaredMethod("addedIds");
        added.setAccessible(true);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(500);

        assertEquals("マイルートに登録しています", ShadowToast.getTextOfLatestToast());
        List<GeofenceSpot> spots = new GeofenceStore(context).getSpotList();
        // The store's order is not relied on: the start is whichever spot's title begins with 品川
        // and the goal is the other one.
        GeofenceSpot start = spots.get(0).getTitle().startsWith("品川") ? spots.get(0) : spots.get(1);
        GeofenceSpot goal = start == spots.get(0) ? spots.get(1) : spots.get(0);
        // With the goal's box unchecked, the start notifies and the goal does not, yet the goal's
        // fence stays enabled, the same rule the second test shows for one checked box.
        assertTrue(start.isNotifyTarget() && !goal.isNotifyTarget() && goal.isEnabled());
        assertEquals(6, start.getStartHour());
        assertEquals(9, start.getEndHour());
        // The fake client must have received exactly the start id and then the goal id, in that
        // order.
        assertEquals(Arrays.asList(start.getId(), goal.getId()), added.invoke(null));
    }

    @Test
    public void checkBoxesAndBarsUpdateTheirOwnSpots() {
        Context context = RuntimeEnvironment.getApplication();
        GeofenceSpot start = new GeofenceSpot("route1_100", "渋谷→新宿", 35.658, 139.701, 600000L);
        start.setStationEnabled(true);
        start.setStartHour(5);
        start.setEndHour(10);
        GeofenceSpot goal = new GeofenceSpot("route1_200", "新宿→渋谷", 35.690, 139.700, 600000L);
        // The goal keeps station notification off and an hour of 1, so binding must leave its time
        // text empty and clamp the hour.
        goal.setStartHour(1);
        List<GeofenceSpot> spots = Arrays.asList(start, goal);

        GeofenceSettingView view = new GeofenceSettingView(context, null);
        // Binding writes into the spots it is given: the clamp is read back from the goal object
        // built here, not from a copy.
        view.setGeofenceData(spots);
        View startView = view.findViewById(R.id.geofence_setting_start);
        View goalView = view.findViewById(R.id.geofence_setting_goal);

        // Binding shows the enabled station's hours and clamps an out-of-range start hour to 3.
        assertEquals("渋谷", ((TextView) startView.findViewById(R.id.station_name)).getText().toString());
        assertEquals("5時", ((TextView) startView.findViewById(R.id.time_start)).getText().toString());
        // The goal's station is not enabled, so no start hour is shown for it.
        assertEquals("", ((TextView) goalView.findViewById(R.id.time_start)).getText().toString());
        assertEquals(3, goal.getStartHour());

        // Only the goal checked: both fences stay on, only the goal notifies.
        ((CheckBox) goalView.findViewById(R.id.geofence_settings_checkbox)).setChecked(true);
        ((CheckBox) startView.findViewById(R.id.geofence_settings_checkbox)).setChecked(false);
        // Unchecking the start changes only that spot's station flag; while one of the two boxes
        // is still checked, both fences stay enabled.
        assertFalse(start.isStationEnabled());
        assertTrue(goal.isStationEnabled());
        assertTrue(start.isEnabled());
        assertTrue(goal.isEnabled());

        // Neither checked: both fences are off.
        ((CheckBox) goalView.findViewById(R.id.geofence_settings_checkbox)).setChecked(false);
        assertFalse(start.isEnabled());
        assertFalse(goal.isEnabled());

        // The goal's bar changes only the goal's hours.
        RangeSeekBar goalBar = (RangeSeekBar) goalView.findViewById(R.id.geofence_setting_seek_bar);
        // Only the goal's spot receives 7 and 9 because the goal's bar is passed; the start keeps
        // the 5 it was built with, and the goal's end label shows the new hour followed by 時.
        view.onRangeSeekBarValuesChanged(goalBar, 7, 9);
        assertEquals(7, goal.getStartHour());
        assertEquals(9, goal.getEndHour());
        assertEquals(5, start.getStartHour());
        assertEquals("9時", ((TextView) goalView.findViewById(R.id.time_end)).getText().toString());
    }
}
