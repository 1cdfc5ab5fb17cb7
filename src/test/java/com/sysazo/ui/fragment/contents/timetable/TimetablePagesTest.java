/*
 * Robolectric tests of the timetable pages beyond the basic flow: the train menu of a result row,
 * bookmarks, timetable shortcuts and deep links, the top page's nearby lists and history, the
 * bus-stop lines page and the paged free-word result. setUp loads application data and marks three
 * one-time popups as already shown; one test clears the shortcut introduction flag again so that
 * popup opens. Most tests start from openTimetable, which walks from 神田's line selection to the
 * 品川方面 result list. Taps and waits go by visible text through TimetableJobsTest's clickText and
 * waitForText, and dialogs are looked up by their class name as fragment tag.
 */
package com.sysazo.ui.fragment.contents.timetable;

import static com.sysazo.ui.fragment.contents.timetable.TimetableJobsTest.clickText;
import static com.sysazo.ui.fragment.contents.timetable.TimetableJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.ui.activity.PostCongestionActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.bookmark.timetable.TimetableBookmarkFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.stopstation.CrowdedGraphFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainSectionSelectFragment;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.timetable.crowdedforecast.CrowdedForecastLegendFragment;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchResultFragment;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.preference.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The timetable's train menu, bookmarks, shortcuts and deep links, the top page's nearby lists and
 * history, and the free-word "more" paging.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetablePagesTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        StartFlow.provideBoundServices();
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        // the one-time popups of the timetable are taken as shown
        AppPreferences.setWidgetIntroductionShown(context(), true);
        AppPreferences.setShortcutTutorialShown(context(), true);
        AppPreferences.setShortcutIntroductionShown(context(), true);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds an activity of any type with setup(), settles 1000 and returns the resumed activity.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartFlow.settle(1000);
        return activity;
    }

    /** The timetable of 山手線 at 神田 toward 品川, as the lines-at-a-station page opens it. */
    private static TimetableResultActivity openTimetable() {
        // Waits for "品川方面" before tapping it and for "普通" after, so callers get a result list
        // whose train rows are loaded.
        TimetableResultActivity activity = open(TimetableResultActivity.class, TimetableResultActivity.createRailSelectIntent(
                context(), "1002", "神田", null, -1));
        waitForText(activity, "品川方面");
        clickText(activity, "品川方面");
        waitForText(activity, "普通");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableResultFragment);
        return activity;
    }

    /**
     * The assert gives a failure that names the dialog type instead of a later
     * NullPointerException.
     */
    private static DialogFragment dialog(FragmentActivity activity, Class<?> type) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        assertNotNull("no dialog " + type.getSimpleName(), dialog);
        return dialog;
    }

    private static void press(Dialog dialog, int which) {
        // ShadowDialog.getLatestDialog returns a plain Dialog, so both the support and the
        // platform AlertDialog are handled; any other dialog type fails with a ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        StartFlow.settle(500);
    }

    private static void becomeMember() {
        // commit writes the account id and the enabled flag to "pref_account" synchronously, so
        // the values are stored before the result page is opened.
        context().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
    }

    @Test
    public void trainMenuActionsReachTheirScreens() throws Exception {
        becomeMember();
        TimetableResultActivity activity = openTimetable();
        // items[i] must open pages[i]; the first three are repeated against an empty reply below,
        // and the legend is not.
        int[] items = {R.id.tmt_train_menu_dialog_stop_station, R.id.tmt_train_menu_dialog_crowded_graph,
                R.id.tmt_train_menu_dialog_specified_train, R.id.tmt_train_menu_dialog_crowded_forecast_legend};
        Class<?>[] pages = {StopStationFragment.class, CrowdedGraphFragment.class, SpecifiedTrainSectionSelectFragment.class,
                CrowdedForecastLegendFragment.class};
        for (int i = 0; i < items.length; i++) {
            // A new menu is opened for each item, after the back press has returned to the result
            // list.
            View item = openTrainMenu(activity).findViewById(items[i]);
            assertTrue(item.isShown());
            item.performClick();
            StartFlow.settle(800);
            assertEquals(pages[i], PageManager.getCurrentPage(activity).getClass());
            // Back must return to TimeTableResultFragment, so the next pass starts from the list
            // again.
            activity.onBackPressed();
            StartFlow.settle(300);
            assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableResultFragment);
        }
        // the stop list of the chosen train: its line, 東京 and 神田 through 品川
        openTrainMenu(activity).findViewById(R.id.tmt_train_menu_dialog_stop_station).performClick();
        assertTrue(waitForText(activity, "品川").containsAll(Arrays.asList("神田", "東京", "品川")));
        activity.onBackPressed();
        StartFlow.settle(300);

        // the congestion post opens its page; the point-out opens the browser
        openTrainMenu(activity).findViewById(R.id.tmt_train_menu_dialog_point_out_congestion).performClick();
        Intent post = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PostCongestionActivity.class.getName(), post.getComponent().getClassName());
        openTrainMenu(activity).findViewById(R.id.tmt_train_menu_dialog_point_out).performClick();
        // The point-out action starts an intent that holds the browser intent in EXTRA_INTENT;
        // that inner intent's data string must contain "timetable/pointout".
        Intent browser = (Intent) Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(browser.getDataString(), browser.getDataString().contains("timetable/pointout"));

        // a reply without stops leaves each page open
        com.sun.net.httpserver.HttpServer empty = StartFlow.answerEmptyJson();
        // While the server from answerEmptyJson runs, each of the first three items must still
        // reach its page; stop(0) then shuts that server down with no delay.
        for (int i = 0; i < 3; i++) {
            openTrainMenu(activity).findViewById(items[i]).performClick();
            StartFlow.settle(800);
            assertEquals(pages[i], PageManager.getCurrentPage(activity).getClass());
            activity.onBackPressed();
            StartFlow.settle(300);
        }
        empty.stop(0);
    }

    private static Dialog openTrainMenu(TimetableResultActivity activity) {
        // Skips the TimetableItem rows that are headers and item-clicks the first train row, with
        // a null view and id 0; the train menu is then looked up by tag.
        TimeTableListView list = (TimeTableListView) activity.findViewById(R.id.timetable_result_listview);
        int position = 0;
        while (((com.sysazo.ui.fragment.contents.timetable.data.TimetableItem) list.getItemAtPosition(position)).isHeader()) {
            position++;
        }
        // performItemClick calls the list's item listener with this position even though no view
        // is passed.
        list.performItemClick(null, position, 0);
        StartFlow.settle(300);
        return dialog(activity, TimeTableTrainMenuDialogFragment.class).getDialog();
    }

    @Test
    public void bookmarkIsRegisteredListedOpenedAndDeleted() {
        TimetableResultActivity activity = openTimetable();
        // The bookmark button asks for confirmation, and the positive button saves the current
        // line and direction.
        activity.findViewById(R.id.timetable_result_bookmark_button).performClick();
        StartFlow.settle(300);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        // A new activity opened on the bookmark list must show exactly that one entry.
        TimetableResultActivity bookmarks = open(TimetableResultActivity.class, TimetableResultActivity.createBookmarkIntent(context()));
        assertTrue(PageManager.getCurrentPage(bookmarks) instanceof TimetableBookmarkFragment);
        android.widget.ListView list = (android.widget.ListView) bookmarks.findViewById(R.id.bookmark_history_list);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        StartFlow.settle(800);
        assertTrue(PageManager.getCurrentPage(bookmarks) instanceof TimeTableResultFragment);
        assertTrue(waitForText(bookmarks, "普通").containsAll(Arrays.asList("神田", "山手線")));

        // Back from the opened timetable returns to the bookmark list; its view is looked up again
        // before the first row's delete button is used.
        bookmarks.onBackPressed();
        StartFlow.settle(300);
        list = (android.widget.ListView) bookmarks.findViewById(R.id.bookmark_history_list);
        list.getChildAt(0).findViewById(R.id.bookmark_list_item_delete).performClick();
        StartFlow.settle(300);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After the delete is confirmed, the same list must report zero rows.
        assertEquals(0, list.getCount());
    }

    @Test
    public void shortcutFromTheIntroductionLaunchesTheTimetable() {
        // With this flag cleared and one timetable display counted, the shortcut introduction
        // dialog must appear when the result page opens.
        AppPreferences.setShortcutIntroductionShown(context(), false);
        AppPreferences.countUpTimetableDisplay(context());
        TimetableResultActivity activity = openTimetable();
        dialog(activity, com.sysazo.ui.dialog.TimetableShortcutIntroductionDialogFragment.class).getDialog()
                .findViewById(R.id.dialog_button_ok).performClick();
        StartFlow.settle(300);
        dialog(activity, ShortcutCreateDialogFragment.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        StartFlow.settle(300);

        Intent shortcut = null;
        // Unlike pinnedIntent in ShortcutLaunchTest, this loop keeps the last pinned shortcut
        // whose id starts with "TIMETABLE:", and null if there is none.
        for (ShortcutInfo info : context().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            shortcut = info.getId().startsWith("TIMETABLE:") ? info.getIntent() : shortcut;
        }
        // The shortcut intent is resolved as a launch would resolve it, and the result opens
        // TimetableFunctionActivity directly, which must show the result page.
        Intent launch = AppLaunchAction.fromLaunchIntent(context(), shortcut).getIntent();
        TimetableFunctionActivity timetable = open(TimetableFunctionActivity.class, launch);
        assertTrue(PageManager.getCurrentPage(timetable) instanceof TimeTableResultFragment);
        assertTrue(waitForText(timetable, "普通").containsAll(Arrays.asList("神田", "山手線")));

        // a link without its line, or with an unknown bookmark, opens the top page
        TimetableFunctionActivity partial = open(TimetableFunctionActivity.class, new Intent(context(), TimetableFunctionActivity.class)
                .setData(Uri.parse("sysazo://timetable?sCode=1002&sName=%E7%A5%9E%E7%94%B0&updown=down&destination=1007")));
        // The URI carries sCode, sName, updown and destination but no line, and the page must fall
        // back to TimetableTopFragment.
        assertTrue(PageManager.getCurrentPage(partial) instanceof TimetableTopFragment);
        TimetableFunctionActivity unknown = open(TimetableFunctionActivity.class, new Intent(context(), TimetableFunctionActivity.class)
                .putExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY", "none"));
        // The unknown bookmark key "none" must also show the shortcut_error_text toast.
        assertEquals(context().getString(R.string.shortcut_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(PageManager.getCurrentPage(unknown) instanceof TimetableTopFragment);
    }

    @Test
    public void topListsNearbyStationsBusStopsAndHistory() throws Exception {
        // the start's InitialCheckService downloads the local station DB
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        openTimetable(); // the chosen direction goes to the history
        // Both location permissions are granted before the top page opens, so it can read the last
        // known GPS location set below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.6920); // by 神田
        location.setLongitude(139.7710);
        // The location's time is set to now, so the reading is current when the page asks for it.
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // An intent with no data or extras opens the top page, which must list nearby stations and
        // bus stops and the history row "山手線  品川方面", written with two spaces.
        TimetableFunctionActivity top = open(TimetableFunctionActivity.class, new Intent(context(), TimetableFunctionActivity.class));
        assertTrue(PageManager.getCurrentPage(top) instanceof TimetableTopFragment);
        List<String> texts = waitForText(top, "神田駅");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("神田", "秋葉原", "神田駅", "秋葉原駅", "山手線  品川方面")));

        // A history row must start TimetableResultActivity of type RESULT and a bus stop row one
        // of type RAIL_SELECT; INTENT_KEY_TYPE is compared by its string form.
        clickText(top, "山手線  品川方面");
        Intent history = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals("RESULT", String.valueOf(history.getSerializableExtra("INTENT_KEY_TYPE")));
        clickText(top, "神田駅");
        Intent busStop = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals("RAIL_SELECT", String.valueOf(busStop.getSerializableExtra("INTENT_KEY_TYPE")));

        // by 渋谷 no bus stop lies within range: the section says so
        location.setLatitude(35.6580);
        location.setLongitude(139.7016);
        // The same Location object is moved and set again as the last known one, and a new top
        // page is opened to read it.
        Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        TimetableFunctionActivity shibuya = open(TimetableFunctionActivity.class, new Intent(context(), TimetableFunctionActivity.class));
        String none = context().getString(R.string.error_no_nearby_busstop);
        texts = waitForText(shibuya, none);
        assertTrue(texts.toString(), texts.contains(none));
    }

    @Test
    public void busStopLinesPageListsItsRoutesAndOpensTheBusTimetable() {
        // 神田駅 lies on both routes, 秋葉原駅 at the end of one
        TimetableResultActivity kanda = open(TimetableResultActivity.class, TimetableResultActivity.createRailSelectIntent(
                context(), "9003", "神田駅", null, -1));
        // Station code "9003" opens 神田駅's lines, with both routes and their directions.
        List<String> texts = waitForText(kanda, "秋葉原駅方面");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("東01", "東京駅八重洲口方面", "東02", "東京駅丸の内北口方面")));
        TimetableResultActivity akihabara = open(TimetableResultActivity.class, TimetableResultActivity.createRailSelectIntent(
                context(), "9004", "秋葉原駅", null, -1));
        texts = waitForText(akihabara, "東京駅八重洲口方面");
        // At 秋葉原駅 only 東01 toward 東京駅八重洲口 must be listed: no 東02 and no direction toward the stop
        // itself.
        assertTrue(texts.toString(), texts.contains("東01") && !texts.contains("東02") && !texts.contains("秋葉原駅方面"));

        clickText(akihabara, "東京駅八重洲口方面");
        // Choosing the direction must open the bus timetable, shown by "路線バス" together with the
        // stop and the route.
        texts = waitForText(akihabara, "路線バス");
        assertTrue(PageManager.getCurrentPage(akihabara) instanceof TimeTableResultFragment);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("秋葉原駅", "東01", "路線バス")));
    }

    @Test
    public void freewordMoreRowAppendsTheNextPageAndAnEmptyWordIsRefused() {
        TimetableResultActivity activity = open(TimetableResultActivity.class,
                TimetableResultActivity.createFreeWordSearchIntent(context()));
        EditText input = (EditText) activity.findViewById(R.id.input_text);
        // The search action on an empty input must open a dialog whose message is
        // error_no_keyword_input.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartFlow.settle(300);
        assertEquals(context().getString(R.string.error_no_keyword_input),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // 27 bus stops hold the word: a page of 25 and a "more" row, which brings the other 2
        input.setText("新宿駅西口");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartFlow.settle(1000);
        assertTrue(PageManager.getCurrentPage(activity) instanceof FreewordSearchResultFragment);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.freeword_result_list);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 1 of the expandable list holds the bus stops; the more row sits at child 25, right
        // after the first 25 results, and its child object is the string "1".
        waitForBusStops(adapter, 26);
        assertEquals(26, adapter.getChildrenCount(1));
        assertEquals("1", adapter.getChild(1, 25));
        // The more row is clicked through the list at the flat position converted from the packed
        // position of group 1, child 25.
        list.performItemClick(adapter.getChildView(1, 25, true, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 25)), 0);
        waitForBusStops(adapter, 27);
        // 25 results plus the 2 brought by the more row give 27 children, so the more row is no
        // longer counted.
        assertEquals(27, adapter.getChildrenCount(1));
        // Child 26, the last one, must be the 27th bus stop.
        assertEquals("新宿駅西口 27番のりば", ((com.sysazo.ui.fragment.contents.transfer.NodeData) adapter.getChild(1, 26)).getName());
    }

    private static void waitForBusStops(android.widget.ExpandableListAdapter adapter, int rows) {
        // Polls up to 25 times, settling 200 each time, until group 1 has the wanted child count;
        // it never fails by itself, so callers assert the count.
        for (int i = 0; i < 25 && adapter.getChildrenCount(1) != rows; i++) {
            StartFlow.settle(200);
        }
    }
}
