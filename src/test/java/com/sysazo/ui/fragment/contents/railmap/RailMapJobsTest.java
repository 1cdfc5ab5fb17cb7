/*
 * Robolectric tests drive the rail-map screen of TopActivity end to end, with the app's network
 * calls going to a StubServerRule. Most tests first open the RAILMAP tab, pick a row in the map
 * menu dialog, confirm it, and poll until the surface view shows the expected map id. The static
 * helpers are shared with RailMapMenuJobsTest. Taps are sent as synthetic MotionEvents, and popup
 * buttons are found by probing the popup's own onTouch across the drawn view. Location tests place
 * a last known GPS fix in the shadow LocationManager before pressing the nearby button, and the
 * last test checks RailMapParameter's version rules straight from JSON.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RailMapJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // The start's InitialCheckService downloads the local station DB.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
    }

    /** Opens the RAILMAP tab and downloads the first map through the map menu, as a user would. */
    static TopActivity openMapTabAndDownloadTokyo() {
        // Row 0 of the menu is expected to install map id 1, which is the id the helper waits for.
        return openMapTabAndDownload(0, 1);
    }

    /** Opens the RAILMAP tab and downloads the map of the menu row, as a user would. */
    static TopActivity openMapTabAndDownload(int row, int mapId) {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        top.findViewById(NavigationItem.RAILMAP.getId()).performClick();
        // The menu opens at once, before the version check has answered, with the maps the app knows.
        StartFlow.settle(300);
        // findList searches the dialog's whole view tree, because the test holds no direct
        // reference to the menu's ListView.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The menu must list exactly two maps; callers rely on row 0 and row 1 giving map ids 1
        // and 2.
        assertEquals(2, list.getAdapter().getCount());
        // A fresh row view is built for the click, and both position and id are set to the row, so
        // row 1 is clicked as position 1 with id 1.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        StartFlow.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RailMapSurfaceView map = (RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews);
        // This polls in 100 ms steps, at most 100 times. If the id never matches, the loop ends
        // without failing, and the caller's own assertions must catch it.
        for (int i = 0; i < 100 && map.getMapId() != mapId; i++) {
            StartFlow.settle(100);
        }
        // A further 500 ms lets work that follows the map switch finish before the caller looks at
        // the screen.
        StartFlow.settle(500);
        return top;
    }

    /**
     * Depth-first, in child order: the view itself is checked before its children, so the first
     * ListView met is returned. The result is null when the tree holds none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Down time and event time are both now, with no meta state. The event goes through the normal
     * dispatch path and is recycled straight after, so it must not be kept.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the screen centre of the map view and lets the tap be confirmed. */
    static void tapCenter(RailMapSurfaceView map) {
        touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f);
        touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f);
        // idleFor moves the main looper's clock forward, so callbacks the touch handling posted
        // with a delay also run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StartFlow.settle(200);
    }

    /** Draws the map (which lays out the popup) and taps the popup button of the given index. */
    static void tapPopupButton(RailMapSurfaceView map, int index) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must already be laid out.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        RailMapPopup popup = map.getPopup();
        assertNotNull("no popup shown", popup);
        // Every second pixel row is scanned. For each x, a DOWN is probed and then cancelled at
        // once, so the probe leaves no pressed state. starts collects each x where a miss turns
        // into a hit, the left edge of a button: hits over 10..40 and 50..80 give [10, 50].
        for (int y = 0; y < map.getHeight(); y += 2) {
            List<Integer> starts = new ArrayList<Integer>();
            boolean inside = false;
            for (int x = 0; x < map.getWidth(); x++) {
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                boolean hit = popup.onTouch(map, down);
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0);
                popup.onTouch(map, cancel);
                if (hit && !inside) {
                    starts.add(x);
                }
                inside = hit;
            }
            // A row is used only when it crosses as many hit runs as the popup has types, which
            // skips rows that miss some buttons. Tapping 4 px right of the left edge lands inside:
            // starts [10, 50, 90] with index 2 taps x = 94.
            if (starts.size() == popup.getTypes().length) {
                float x = starts.get(index) + 4;
                touch(map, MotionEvent.ACTION_DOWN, x, y);
                touch(map, MotionEvent.ACTION_UP, x, y);
                StartFlow.settle(200);
                return;
            }
        }
        // Reached when no scanned row crosses every button.
        throw new AssertionError("popup buttons not found");
    }

    /** Moves the map so that the node's circle is at the screen centre. */
    static void centerOn(RailMapSurfaceView map, String nodeId) {
        // A node can have a station on several maps; only the one on the map now shown is used,
        // with its map coordinates as the new centre.
        for (RailMapStation station : RailMapProvider.getStationsForNode(map.getContext(), nodeId)) {
            if (station.getMapId() == map.getMapId()) {
                map.getMapFunction().setCenter(new Point(station.getMapX(), station.getMapY()), null);
                StartFlow.settle(100);
                return;
            }
        }
        throw new AssertionError("node not on the map: " + nodeId);
    }

    @Test
    public void downloadedMapShowsAndAStationTapOffersItsTimetable() {
        TopActivity top = openMapTabAndDownloadTokyo();
        RailMapSurfaceView map = (RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews);
        // The download helper gives up without failing, so this confirms that map 1 really became
        // current.
        assertEquals(1, map.getMapId());
        assertEquals(View.VISIBLE, map.getVisibility());
        assertTrue(StartFlow.visibleTexts(top).contains("路線図（東京）"));
        // The rail-info overlay counts the stand-in's notices with a section on this map.
        assertTrue(StartFlow.visibleTexts(top).contains("運行情報 2件"));

        centerOn(map, "1001");
        tapCenter(map);
        // Taps the third button from the left, assuming the buttons are laid out in getTypes()
        // order.
        assertEquals(RailMapPopup.PopupType.TIMETABLE, map.getPopup().getTypes()[2]);
        tapPopupButton(map, 2);

        // getNextStartedActivity returns intents in start order and removes each one. The loop
        // skips intents with no component or another target, and ends with null if none targets
        // TimetableResultActivity.
        Intent next = shadowOf(top).getNextStartedActivity();
        while (next != null && (next.getComponent() == null
                || !TimetableResultActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(top).getNextStartedActivity();
        }
        assertNotNull("timetable not opened", next);
        // The extras are matched as text through the Bundle's toString, so any extra holding the
        // station name passes.
        assertTrue(next.getExtras().toString().contains("東京"));
    }

    @Test
    public void transferTopPicksItsStationsOnTheMap() {
        TopActivity top = openMapTabAndDownloadTokyo();
        top.findViewById(NavigationItem.TRANSFER.getId()).performClick();
        StartFlow.settle(500);
        // Each pair is a node id and a popup button index. The test expects button 0 on node 1005
        // to set the start and button 1 on node 1004 to set the goal.
        for (String[] pick : new String[][] {{"1005", "0"}, {"1004", "1"}}) {
            // Each pick starts again from the transfer page, since a pick is expected to return
            // there.
            top.findViewById(R.id.trn_top_btn_railmap).performClick();
            StartFlow.settle(800);
            assertTrue(PageManager.getCurrentPage(top) instanceof StationSelectRailMapFragment);
            RailMapSurfaceView map = (RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews);
            assertEquals(1, map.getMapId());
            centerOn(map, pick[0]);
            tapCenter(map);
            tapPopupButton(map, Integer.parseInt(pick[1]));
            StartFlow.settle(500);
        }
        assertTrue(PageManager.getCurrentPage(top) instanceof TransferTopFragment);
        assertEquals("新宿", ((TextView) top.findViewById(R.id.trn_top_start_station_text)).getText().toString());
        assertEquals("上野", ((TextView) top.findViewById(R.id.trn_top_goal_station_text)).getText().toString());
    }

    /**
     * Calling again replaces the earlier fix. The time is set to now so the fix has a current
     * timestamp rather than zero.
     */
    private static void locateAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void nearbyButtonFocusesTheNearestStationAndStationsAreHitWithinTheirCircle() {
        // Permissions are granted before the activity is built, so the nearby button can read the
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TopActivity top = openMapTabAndDownloadTokyo();
        RailMapSurfaceView map = (RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews);

        // About 300 m from 神田 (35.691690, 139.770883).
        locateAt(35.6944, 139.7710);
        top.findViewById(R.id.btn_nearby).performClick();
        StartFlow.settle(500);
        // The toast text is also the failure message, so a wrong station shows up in the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("神田("));
        // Nothing within 2000 m: the error toast.
        locateAt(35.0, 139.0);
        top.findViewById(R.id.btn_nearby).performClick();
        StartFlow.settle(500);
        assertEquals(top.getString(R.string.error_no_nearby_station), ShadowToast.getTextOfLatestToast());

        // Hit testing: a point inside a station's circle finds it, one just outside finds nothing.
        RailMapStation kanda = null;
        for (RailMapStation station : RailMapProvider.getStationsForNode(top, "1002")) {
            if (station.getMapId() == map.getMapId()) {
                kanda = station;
            }
        }
        assertNotNull(kanda);
        int r = kanda.getRadius();
        // getStationAt takes a context, a map id and map coordinates. A point r - 1 to the right
        // is inside the circle, while the corner point (x + r, y + r) lies r·√2 away, outside the
        // circle though inside its bounding square. For r = 10 that is 9 against about 14.1.
        assertEquals("1002", RailMapProvider.getStationAt(top, 1, kanda.getMapX() + r - 1, kanda.getMapY()).getNodeId());
        assertEquals(null, RailMapProvider.getStationAt(top, 1, kanda.getMapX() + r, kanda.getMapY() + r));
        // On map 2, a point 400 above the station's map-1 position is expected to find nothing.
        assertEquals(null, RailMapProvider.getStationAt(top, 2, kanda.getMapX(), kanda.getMapY() - 400));
    }

    @Test
    public void nearbyStationOnAMapNotDownloadedIsToldApart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Menu row 1 installs map 2 only, so map 1 stays listed but missing from the device.
        TopActivity top = openMapTabAndDownload(1, 2);
        // 上野 lies only on 東京, which the map list names but the device lacks.
        locateAt(35.7138, 139.7772);
        top.findViewById(R.id.btn_nearby).performClick();
        StartFlow.settle(500);
        assertEquals(top.getString(R.string.error_railmap_not_download, "上野"), ShadowToast.getTextOfLatestToast());
        // 品川 lies on 横浜 too: focused there.
        locateAt(35.6285, 139.7388);
        top.findViewById(R.id.btn_nearby).performClick();
        StartFlow.settle(500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("品川("));
        // Focusing the station left map 2 current, the map it was found on.
        assertEquals(2, ((RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews)).getMapId());
    }

    @Test
    public void freeWordSearchOffersOnlyStationsOfTheDownloadedMapsAndFocusesThePick() {
        TopActivity top = openMapTabAndDownload(1, 2);
        // Opens the search through the activity's options menu item, not through a view click.
        shadowOf(top).clickMenuItem(R.id.menu_railmap_free_word_search);
        StartFlow.settle(300);
        // 新宿, 渋谷 and 品川 start with "し"; only 品川 is on the downloaded map (横浜).
        ((EditText) top.findViewById(R.id.input_text)).setText("し");
        StartFlow.settle(500);
        ListView list = (ListView) top.findViewById(R.id.autocomplete_listview);
        // The first suggestion sits after any header views, and the count excludes headers and
        // footers, so exactly one suggestion must remain.
        int row = list.getHeaderViewsCount();
        assertEquals(1, list.getAdapter().getCount() - row - list.getFooterViewsCount());
        // getChildAt takes the laid-out child at that index, while the id comes from the adapter
        // at the same position.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        StartFlow.settle(500);

        // Back on the map page (a new view), the picked station is at the centre.
        assertTrue(PageManager.getCurrentPage(top) instanceof RailMapTopFragment);
        RailMapSurfaceView map = (RailMapSurfaceView) top.findViewById(R.id.railmap_surfaceviews);
        // Looking up the station at the new centre proves the centre lies inside that station's
        // circle on map 2.
        RailMapStation shinagawa = RailMapProvider.getStationAt(top, 2, map.getMapFunction().getCenter().x,
                map.getMapFunction().getCenter().y);
        assertEquals("1007", shinagawa.getNodeId());
    }

    @Test
    public void mapVersionDecidesDownloadAndUpdate() throws Exception {
        JSONObject definition = new JSONObject("{\"mapId\":1,\"name\":\"東京\",\"version\":3,"
                + "\"url\":\"railmap/1.zip\",\"railInfoUrl\":\"\"}");
        // The second argument is the installed version, with -1 giving a map that is neither
        // downloaded nor due for an update.
        RailMapParameter absent = RailMapParameter.fromJson(definition, -1);
        RailMapParameter old = RailMapParameter.fromJson(definition, 2);
        RailMapParameter latest = RailMapParameter.fromJson(definition, 3);
        assertEquals(false, absent.isDownloaded() || absent.isUpdateRequired());
        // Installed version 2 is below the listed 3, so the map counts as downloaded and needs an
        // update; with 3 installed, no update is needed.
        assertEquals(true, old.isDownloaded() && old.isUpdateRequired());
        assertEquals(false, latest.isUpdateRequired());
        // No rail-info URL: the overlay is not fetched for this map.
        assertEquals(false, latest.needsDownload());
    }
}
