/*
 * Covers turning on a route's geofence reminder from the My Route settings. setUp marks an account
 * as enabled, grants the location permissions and enables the network provider. The test opens the
 * geofence settings page through MyRouteSettingsJobsTest.openSettings, ticks the first route's
 * start checkbox and presses done. It then checks what the shadowed geofencing client received,
 * what GeofenceStore keeps, and that the page has closed.
 */
package com.sysazo.ui.fragment.contents.myroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysazo.geofence.GeofenceStore;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.base.page.PageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.ShadowAvailability.class, PlayServicesDevice.ShadowBuilder.class},
        instrumentedPackages = {"com.google.android.gms.common"})
public class MyRouteGeofenceSettingsTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartFlow.provideBoundServices();
        // commit() stores the enabled account before the activity is built and reads it.
        context.getSharedPreferences("pref_account", Context.MODE_PRIVATE).edit()
                .putBoolean("account_enabled", true).putString("account_id", "geofence-test").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The network location provider is turned on as well as the permissions, so location is on
        // for the page.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("network", true);
    }

    @Test
    public void aRouteTurnedOnRegistersItsStartAndGoal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyRouteActivity member = MyRouteSettingsJobsTest.openSettings(context);
        member.findViewById(R.id.my_page_settings_geofencing_settings).performClick();
        StartFlow.settle(3000);

        // one row per route, its start and goal stations
        ListView list = (ListView) member.findViewById(R.id.geofence_list);
        // One row per registered route; the stub data gives two.
        assertEquals(2, list.getAdapter().getCount());
        CheckBox urawa = (CheckBox) list.getChildAt(0).findViewById(R.id.geofence_setting_start);
        // A start checkbox is labelled with the start and goal stations joined by an arrow
        // (U+2192).
        assertEquals("浦和\u2192東京", urawa.getText().toString());
        urawa.performClick();
        // Requests are cleared after the toggle, so the counts below only include what pressing
        // done sent.
        PlayServicesDevice.REQUESTS.clear();
        member.findViewById(R.id.geofence_setting_done).performClick();
        StartFlow.settle(500);

        // the first route's two stations are added, the second route's removed; all are kept
        String start = GeofenceUtils.createGeofenceId("mr1", "1011");
        String goal = GeofenceUtils.createGeofenceId("mr1", "1001");
        // Both stations of route mr1 are added, even though only the start checkbox was ticked.
        assertEquals(Arrays.asList(start, goal), PlayServicesDevice.addedIds());
        // Four requests in total: the add for the first route, plus the removal requests for the
        // second route.
        assertEquals(4, PlayServicesDevice.REQUESTS.size());
        GeofenceStore store = new GeofenceStore(context);
        assertTrue(store.getSpot(start).isNotifyTarget());
        // Only the ticked start is a notification target; the goal is registered but does not
        // notify.
        assertTrue(!store.getSpot(goal).isNotifyTarget());
        // All four spots, two for each route, stay in the store whether or not they are enabled.
        assertEquals(4, store.getSpotIdSet().size());
        assertTrue(!(PageManager.getCurrentPage(member) instanceof MyRouteGeofenceSettingsFragment));
    }
}
