/*
 * Drives GeofenceNotificationIntentService.doWork directly with hand-built geofence entry intents
 * for spots saved in a GeofenceStore. It counts the posted notifications and the store's history
 * entries to check the rules on the spots' hour window and on repeats. The first entry at a spot
 * inside its hour window notifies and is recorded. A repeat at the same station, another station
 * of the same route, or a spot whose window has not started adds nothing.
 */
package com.sysazo.ui.fragment.contents.myroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GeofenceNotificationIntentServiceTest {

    /**
     * Each spot's id joins its route key and node id. Station and entry notification are both on,
     * and its hour window runs from startHour to startHour + 1.
     */
    private static GeofenceSpot spot(String routeKey, String nodeId, String title, int startHour) {
        GeofenceSpot spot = new GeofenceSpot(GeofenceUtils.createGeofenceId(routeKey, nodeId), title, 35.0, 139.0, 30 * 60000L);
        spot.setRadius(250);
        spot.setStationEnabled(true);
        spot.setEnterEnabled(true);
        spot.setStartHour(startHour);
        spot.setEndHour(startHour + 1);
        return spot;
    }

    /** The entry event Play services sends for the spot. */
    private static Intent entered(GeofenceSpot spot) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) spot.toGeofence()).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    @Test
    public void entryIsNotifiedWithinItsHoursOnceForTheRoute() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 0–2 become 24–26, so when the test runs shortly after midnight the window is
        // written as a late hour of the previous day; for example, at 01:xx the window is 25–26.
        int now = hour < 3 ? hour + 24 : hour;
        GeofenceSpot urawa = spot("mr1", "1011", "浦和", now);
        GeofenceSpot tokyo = spot("mr1", "1001", "東京", now);
        // This spot's window starts one hour after the current hour, so the current time is
        // outside it.
        GeofenceSpot later = spot("mr2", "1005", "新宿", now + 1);
        GeofenceStore store = new GeofenceStore(context);
        store.save(urawa);
        store.save(tokyo);
        store.save(later);
        GeofenceNotificationIntentService service =
                Robolectric.buildService(GeofenceNotificationIntentService.class).create().get();

        service.doWork(entered(urawa));
        assertEquals(1, notifications.size());
        // One history entry is added alongside the single notification.
        assertEquals(1, store.getHistoryList().size());

        // the same station again within 3 hours, another station of the route within an hour of it,
        // and a station outside its hours are not notified
        service.doWork(entered(urawa));
        service.doWork(entered(tokyo));
        service.doWork(entered(later));
        assertEquals(1, notifications.size());
        assertEquals(1, store.getHistoryList().size());
    }
}
