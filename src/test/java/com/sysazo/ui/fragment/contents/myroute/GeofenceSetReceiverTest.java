/*
 * Checks the paths that register geofences again, using PlayServicesDevice shadows that record
 * every request sent to the geofencing client. One enabled and one disabled spot are stored. A
 * boot broadcast, and a GeofenceSetReceiver call for the Play services package being replaced,
 * each start GeofenceNotificationIntentService with that action. Running that service removes the
 * stored fences and adds back only the enabled one. The receiver also records status code 301 on
 * replacement, and clears the push token only when the removed package is Play services.
 */
package com.sysazo.ui.fragment.contents.myroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.local.nttransfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The package with Play services' availability classes is instrumented so that the
 * PlayServicesDevice shadows can replace them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesDevice.ShadowAvailability.class, PlayServicesDevice.ShadowBuilder.class},
        instrumentedPackages = {"com.google.android.gms.common"})
public class GeofenceSetReceiverTest {

    private static GeofenceSpot spot(String nodeId, String title, boolean enabled) {
        GeofenceSpot spot = new GeofenceSpot(GeofenceUtils.createGeofenceId("mr1", nodeId), title, 35.8, 139.6, 30 * 60000L);
        spot.setRadius(100);
        spot.setStationEnabled(enabled);
        spot.setEnterEnabled(enabled);
        return spot;
    }

    /** Runs the geofence service the receiver started. */
    private static void runStartedService(Application app, String action) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceNotificationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
        Robolectric.buildService(GeofenceNotificationIntentService.class, started).create().get().doWork(started);
    }

    @Test
    public void bootAndPlayServicesUpdateRegisterTheEnabledSpotsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceStore store = new GeofenceStore(app);
        GeofenceSpot urawa = spot("1011", "浦和", true);
        store.save(urawa);
        store.save(spot("1001", "東京", false));
        // The Play services package name comes from a string resource and is wrapped as a package:
        // URI, matching the data of package broadcasts.
        Uri gms = Uri.parse("package:" + app.getString(R.string.intent_pacage_name_gms));
        // commit() writes synchronously, so the token is stored before any receiver reads it.
        app.getSharedPreferences("pref_sysazo", 0).edit().putString("gcm_token", "t1").commit();

        // boot, delivered to the receiver the manifest declares: all stored fences are removed,
        // the enabled one is added again
        PlayServicesDevice.REQUESTS.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the receiver declared in the manifest,
        // which then starts the service.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService(app, Intent.ACTION_BOOT_COMPLETED);
        // Two requests are recorded: one that removes the stored fences and one that adds the
        // enabled fence back.
        assertEquals(2, PlayServicesDevice.REQUESTS.size());
        assertEquals(Arrays.asList(urawa.getId()), PlayServicesDevice.addedIds());

        // Play services updated: recorded, and the fences are registered again
        PlayServicesDevice.REQUESTS.clear();
        GeofenceSetReceiver receiver = new GeofenceSetReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, gms));
        // Replacing Play services leaves status code 301 in the preferences.
        assertEquals(301, app.getSharedPreferences("pref_sysazo", 0).getInt("gcm_status_code", 0));
        runStartedService(app, Intent.ACTION_PACKAGE_REPLACED);
        assertEquals(Arrays.asList(urawa.getId()), PlayServicesDevice.addedIds());

        // another package removed keeps the push token, Play services removed drops it
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        assertEquals("t1", app.getSharedPreferences("pref_sysazo", 0).getString("gcm_token", null));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, gms));
        // Removing Play services sets the token to an empty string rather than deleting the key.
        assertEquals("", app.getSharedPreferences("pref_sysazo", 0).getString("gcm_token", null));
    }
}
