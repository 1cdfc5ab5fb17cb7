/*
 * Tests that home-screen shortcuts, once pinned through ShortcutCreator or the timetable's
 * shortcut dialog, carry an intent that AppLaunchAction turns into a start of the matching screen.
 * Each test creates shortcuts and reads them back from the ShortcutManager's pinned list by an id
 * prefix of the form SOURCE:key. The first test hands that intent to the application as its launch
 * intent and starts TopActivity again; the second passes it to AppLaunchAction.fromLaunchIntent
 * and checks the component and extras of the result. StartFlow.settle is called after each UI
 * step, before anything is asserted.
 */
package com.sysazo.ui.fragment.contents.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.DailyFunctionActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.activity.RailMapFunctionActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.SearchWay;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.ShortcutSource;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutLaunchTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own
     * StubServerRule wrapped around it.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the intent of the first pinned shortcut whose id starts with the prefix, or null
     * when none matches; if one source has several pinned shortcuts, the list order decides which
     * one is returned.
     */
    private static Intent pinnedIntent(String idPrefix) {
        for (ShortcutInfo info : context().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.getId().startsWith(idPrefix)) {
                return info.getIntent();
            }
        }
        return null;
    }

    /**
     * Builds TopActivity from ActivityIntentBuilder's default intent after
     * StartFlow.provideBoundServices, then settles 200; the first test calls it a second time to
     * act as the launcher starting the app again.
     */
    private static TopActivity startTop() {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(context()).createIntent()).setup().get();
        StartFlow.settle(200);
        return top;
    }

    @Test
    public void timetableTopShortcutIsPinnedAndLaunchesTheTimetable() {
        TopActivity top = startTop();
        // The timetable tab is selected first, so the shortcut made from the menu is found below
        // under the "TIMETABLE_TOP:" prefix.
        top.findViewById(NavigationItem.TIMETABLE.getId()).performClick();
        StartFlow.settle(200);
        shadowOf(top).clickMenuItem(R.id.menu_transfer_shortcut);
        StartFlow.settle(200);
        // The dialog is looked up with its class name as the fragment tag; if it is not there, the
        // next line throws a NullPointerException.
        ShortcutCreateDialogFragment dialog = (ShortcutCreateDialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag(ShortcutCreateDialogFragment.class.getName());
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        StartFlow.settle(200);

        // the launcher starts the app with the shortcut's intent; the page host then opens its screen
        Intent shortcut = pinnedIntent("TIMETABLE_TOP:");
        ((TransferSysazoApplication) context()).setLaunchIntent(shortcut);
        // The new TopActivity reads the launch intent set on the application and must start
        // TimetableFunctionActivity; Robolectric records that start, and getNextStartedActivity
        // returns it.
        Activity next = startTop();
        assertEquals(TimetableFunctionActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachShortcutSourceLaunchesItsScreen() {
        // Each row is {source, search way, extra string, key, expected activity}: the string is a
        // URL for the first TIMETABLE row, a query-style fragment for RAILINFO_AREA, and null
        // where the source needs none.
        Object[][] cases = {
                {ShortcutSource.TIMETABLE, SearchWay.RESEARCH, "http://h/t?sCode=1", "k0", TimetableFunctionActivity.class},
                {ShortcutSource.TIMETABLE, SearchWay.BOOKMARK, null, "k1", TimetableFunctionActivity.class},
                {ShortcutSource.TIMETABLE_TOP, SearchWay.RESEARCH, null, "k2", TimetableFunctionActivity.class},
                {ShortcutSource.RAILINFO_AREA, SearchWay.RESEARCH, "&areaCode=A1&areaName=B", "k3", RailInfoFunctionActivity.class},
                {ShortcutSource.RAILMAP_TOP, SearchWay.RESEARCH, null, "k4", RailMapFunctionActivity.class},
                {ShortcutSource.MYROUTE_TOP, SearchWay.RESEARCH, null, "k5", MyRouteActivity.class},
                {ShortcutSource.DAILY_TOP, SearchWay.RESEARCH, null, "k6", DailyFunctionActivity.class},
        };
        for (Object[] c : cases) {
            ShortcutData data = new ShortcutData("n", R.drawable.img_shortcut_timetable, (ShortcutSource) c[0],
                    (SearchWay) c[1], (String) c[2], (String) c[3]);
            assertTrue(new ShortcutCreator(context(), data).create());
            // The id looked up is the source's string form, a colon and the key, e.g.
            // "RAILINFO_AREA:k3" for the fourth row.
            AppLaunchAction action = AppLaunchAction.fromLaunchIntent(context(), pinnedIntent(c[0] + ":" + c[3]));
            assertEquals(LaunchType.ACTIVITY, action.getLaunchType());
            Intent target = action.getIntent();
            assertEquals(((Class<?>) c[4]).getName(), target.getComponent().getClassName());
            // the manifest declares the screen, so a device can start it
            assertNotNull(context().getPackageManager().resolveActivity(target, 0));
            if (c[1] == SearchWay.BOOKMARK) {
                assertEquals("k1", target.getStringExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY"));
            } else if (c[2] != null && c[0] == ShortcutSource.TIMETABLE) {
                assertEquals("1", target.getData().getQueryParameter("sCode"));
            } else if (c[0] == ShortcutSource.RAILINFO_AREA) {
                assertEquals("A1", target.getStringExtra("areaCode"));
                assertEquals("B", target.getStringExtra("areaName"));
            }
        }
        // the transfer screen is named by class, and a launch without a shortcut source stays a plain launch
        ShortcutData transfer = new ShortcutData("t", R.drawable.img_shortcut_timetable, ShortcutSource.TRANSFER,
                SearchWay.BOOKMARK, null, "k7");
        // The result of create() is not asserted here; the checks rest on the shortcut found under
        // "TRANSFER:k7".
        new ShortcutCreator(context(), transfer).create();
        Intent target = AppLaunchAction.fromLaunchIntent(context(), pinnedIntent("TRANSFER:k7")).getIntent();
        // The expected screen is compared as a class-name string, not through a class literal.
        assertEquals("com.sysazo.ui.activity.TransferFunctionActivity", target.getComponent().getClassName());
        assertEquals("k7", target.getStringExtra("TransferFunctionActivity.INTENT_KEY_BOOKMARK_KEY"));
        assertEquals(LaunchType.INTENT, AppLaunchAction.fromLaunchIntent(context(), new Intent()).getLaunchType());
    }
}
