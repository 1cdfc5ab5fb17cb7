/*
 * Robolectric tests of the map menu's update and delete actions, and of taking over a local map
 * after an app update. Each test starts from RailMapJobsTest's helper, which installs map 1. It
 * then changes the installed state through RailMapFiles or AppPreferences and works the dialogs
 * opened by the download button. Waits poll the loader's installed version of map 1, and unlike
 * the shared helper they fail if the version never arrives.
 */
package com.sysazo.ui.fragment.contents.railmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.preference.AppPreferences;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.activity.MainActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Updating and deleting a map from the map menu, and the take-over of a local map after an app update. */
@RunWith(RobolectricTestRunner.class)
public class RailMapMenuJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
    }

    /**
     * ShadowDialog.getLatestDialog must refer to the menu this opens, so any dialog still showing
     * is cancelled before the button is pressed.
     */
    private static ListView openMenu(TopActivity top) {
        // The menu that reopened when the download ended is closed first.
        if (ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().cancel();
            StartFlow.settle(200);
        }
        top.findViewById(R.id.btn_download).performClick();
        StartFlow.settle(200);
        return RailMapJobsTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * The latest dialog must be an AlertDialog; any other dialog type makes the cast throw.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int installedTokyo(Activity activity) {
        return RailMapParameterLoader.getInstance(activity).getParameter(1).getVersion();
    }

    /**
     * Polls in 100 ms steps, up to 100 times, then asserts, so a timeout fails here rather than
     * later.
     */
    private static void waitForInstalledTokyo(Activity activity, int version) {
        for (int i = 0; i < 100 && installedTokyo(activity) != version; i++) {
            StartFlow.settle(100);
        }
        assertEquals(version, installedTokyo(activity));
    }

    @Test
    public void anOlderMapIsMarkedAndUpdatedFromTheMenu() {
        TopActivity top = RailMapJobsTest.openMapTabAndDownloadTokyo();
        // The device holds an older version of the map than the server lists.
        RailMapFiles.setInstalledVersion(top, RailMapParameterLoader.getInstance(top).getParameter(1), 0);
        ListView list = openMenu(top);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(top.getString(R.string.rm_menu_status_update),
                ((TextView) row.findViewById(R.id.rm_menu_item_status)).getText().toString());

        list.performItemClick(row, 0, 0);
        StartFlow.settle(300);
        assertEquals(top.getString(R.string.rm_update_message, "東京"), dialogMessage());
        confirm();
        // The update counts as done once the loader reports version 1 for map 1.
        waitForInstalledTokyo(top, 1);
    }

    @Test
    public void deletingTheOnlyMapRemovesItsFilesAndOffersTheMenuAgain() {
        TopActivity top = RailMapJobsTest.openMapTabAndDownloadTokyo();
        ListView list = openMenu(top);
        // The delete control is built into row 0 and must be visible because map 1 is installed.
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.rm_menu_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        StartFlow.settle(300);
        confirm();
        StartFlow.settle(300);

        assertFalse(RailMapParameterLoader.getInstance(top).getParameter(1).isDownloaded());
        assertFalse(RailMapFiles.getMapDirectory(top, RailMapParameterLoader.getInstance(top).getParameter(1)).exists());
        // its stations stay in the index
        assertFalse(RailMapProvider.getStationsForNode(top, "1004").isEmpty());
        // With no map left the surface view is hidden, and the menu is shown again with both maps
        // listed.
        assertEquals(View.GONE, top.findViewById(R.id.railmap_surfaceviews).getVisibility());
        list = RailMapJobsTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void afterAnAppUpdateTheLocalMapIsTakenOverByDownloadingItAgain() throws Exception {
        TopActivity first = RailMapJobsTest.openMapTabAndDownloadTokyo();
        // The map was loaded by an app version before the rail map change.
        RailMapFiles.setInstalledVersion(first, RailMapParameterLoader.getInstance(first).getParameter(1), 0);
        // Along with installed version 0, the stored version code of 100 sets up the state that
        // the next start is expected to treat as an app update.
        AppPreferences.setVersionCode(first, 100);

        // Starts the app again through MainActivity, so the checks made at start run over the
        // changed state.
        Activity top = StartFlow.follow(MainActivity.class, new ArrayList<String>());
        top.findViewById(NavigationItem.RAILMAP.getId()).performClick();
        StartFlow.settle(500);
        assertEquals(top.getString(R.string.rm_takeover_localfile_confirm_message), dialogMessage());
        confirm();
        waitForInstalledTokyo(top, 1);
        // The default is true, so a missing key would also fail; the take-over has to have stored
        // false.
        assertFalse(PreferenceHelper.getBoolean(top, "railmap_config", "pref_local_railmap_need_update_flag", true));
    }
}
