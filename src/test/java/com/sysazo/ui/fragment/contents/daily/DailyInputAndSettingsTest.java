/*
 * Exercises the daily feature's station input, route search and settings screens under Robolectric
 * with the StubServerRule. setUp replaces the local station database, loads the application data
 * and provides the bound services before any activity opens. typeRoute walks the tutorial from
 * start station through goal station and route choice, stopping on the card pick page. Both tests
 * build on typeRoute: one checks the stored returning route, and the other adds cards up to the
 * limit, reorders them by dragging, and changes the goal through a via station. CardRepository is
 * read directly to confirm what each screen saved.
 */
package com.sysazo.ui.fragment.contents.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.ui.activity.DailyTutorialActivity;
import com.sysazo.ui.activity.DailySettingsActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyStationInputFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialCardSelectFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialGoalStationInputFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialSelectRouteFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyInputAndSettingsTest {

    @Rule public final StubServerRule server = new StubServerRule();
    /**
     * Set in setUp before each test; every test reads preferences and repositories through this
     * application context.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The service is only created (onCreate runs) and never started, so that
        // replaceLocalStationDb can be called on it directly.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        ((TransferSysazoApplication) context).loadApplicationData();
        StartFlow.provideBoundServices();
    }

    /** Types into the daily station input page and picks the first suggestion. */
    private static void type(FragmentActivity activity, int field, String typed) {
        // Each step is followed by a settle before the next one reads views, and the assertion
        // after the tap makes sure the field opened DailyStationInputFragment.
        activity.findViewById(field).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(activity) instanceof DailyStationInputFragment);
        ((EditText) activity.findViewById(R.id.input_text)).setText(typed);
        StartFlow.settle(500);
        ListView list = (ListView) activity.findViewById(R.id.autocomplete_listview);
        // Skips any header rows. row serves as both the child index and the adapter position,
        // which only match while the list sits at its top.
        int row = list.getHeaderViewsCount();
        // performItemClick with the row's view, position and id fires the list's item click
        // listener in the same way a tap on that suggestion would.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        StartFlow.settle(300);
    }

    /**
     * Reads the station box that the tutorial fills after a suggestion is picked; each type call
     * is checked against it.
     */
    private static String box(DailyTutorialActivity activity) {
        return ((TextView) activity.findViewById(R.id.daily_tutorial_station_input_box)).getText().toString();
    }

    /** Types 浦和 and 東京 in the tutorial and picks the first route: the card pick page is left open. */
    private DailyTutorialActivity typeRoute() {
        DailyTutorialActivity tutorial = Robolectric.buildActivity(DailyTutorialActivity.class,
                DailyTutorialActivity.createInputStartStationIntent(context)).setup().get();
        StartFlow.settle(300);
        // Partial input is typed, and the first suggestion is taken as is; the assertion that
        // follows pins which station that suggestion is.
        type(tutorial, R.id.daily_tutorial_station_input_area, "うら");
        assertEquals("浦和", box(tutorial));
        tutorial.findViewById(R.id.daily_tutorial_next_button).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(tutorial) instanceof DailyTutorialGoalStationInputFragment);
        type(tutorial, R.id.daily_tutorial_station_input_area, "東京");
        assertEquals("東京", box(tutorial));
        tutorial.findViewById(R.id.daily_tutorial_next_button).performClick();
        // This settle waits longer than after the earlier page changes, before the route list is
        // read.
        StartFlow.settle(3000);
        assertTrue(PageManager.getCurrentPage(tutorial) instanceof DailyTutorialSelectRouteFragment);
        // The start station and a line name must appear among the shown texts before a route is
        // picked; the list's contents go into the failure message.
        List<String> shown = StartFlow.visibleTexts(tutorial);
        assertTrue(shown.toString(), shown.contains("浦和") && shown.contains("京浜東北線"));
        ((ViewGroup) tutorial.findViewById(R.id.daily_tutorial_select_route_card_area)).getChildAt(0).performClick();
        // Picking the route card at child index 0 leads to DailyTutorialCardSelectFragment, the
        // page typeRoute hands back to its caller.
        StartFlow.settle(3000);
        assertTrue(PageManager.getCurrentPage(tutorial) instanceof DailyTutorialCardSelectFragment);
        return tutorial;
    }

    @Test
    public void typedStartAndGoalLeadToTheRoutesBetweenThem() {
        // the return route taken with the picked one goes home
        typeRoute().findViewById(R.id.daily_tutorial_next_button).performClick();
        // Tapping next on the card page stores the routes. The first section of the RETURNING
        // route must start at 東京, the goal typed in typeRoute, which shows that the way home runs
        // in the reverse direction.
        assertEquals("東京", new CardRepository(context).findByDirection(Direction.RETURNING)
                .getDetailValue().getSectionList().get(0).getStartNodeName());
    }

    /**
     * Builds and sets up the activity from the given intent, then settles so that its data has
     * loaded before the caller reads any views.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartFlow.settle(2000);
        return activity;
    }

    /** Drags a card settings row by its handle onto the row below it. */
    private static void dragDown(RecyclerView list, int row) {
        // With a row height h, the down event lands at the top plus 1, the four moves at +h/2, +h,
        // +1.5h and +2h, and the up at +2h, ending two rows below the start.
        View item = list.getChildAt(row);
        View handle = item.findViewById(R.id.daily_card_settings_item_handle);
        // All events share the down time t, and their event times advance 20 ms per move up to 100
        // ms for the up, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        // The x position is one pixel inside the handle's left edge, so the touch starts on the
        // handle rather than elsewhere in the row.
        float x = handle.getLeft() + 1;
        float y = item.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + item.getHeight() * i / 2f, 0));
            // Settling between moves lets each move be handled before the next one is sent.
            StartFlow.settle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + item.getHeight() * 2, 0));
        StartFlow.settle(300);
    }

    @Test
    public void settingsAddReorderAndChangeTheRoute() {
        // Writes the same account preferences that DailyJobsTest uses to make the user a member;
        // the card flows below are run as that member.
        context.getSharedPreferences("pref_account", Context.MODE_PRIVATE).edit()
                .putBoolean("account_enabled", true).putString("account_id", "day-test").commit();
        DailyTutorialActivity tutorial = typeRoute();
        // only the timetable and the weather cards are taken at first
        ViewGroup offered = (ViewGroup) tutorial.findViewById(R.id.daily_tutorial_select_card_add_area);
        // Offered cards are chosen by child index (2 and 3), so the order of the offered area
        // decides which card types get saved.
        offered.getChildAt(2).findViewById(R.id.daily_tutorial_select_route_card_view).performClick();
        offered.getChildAt(3).findViewById(R.id.daily_tutorial_select_route_card_view).performClick();
        tutorial.findViewById(R.id.daily_tutorial_next_button).performClick();
        // getNextStartedActivity removes the intent from the queue; this intent opens TopActivity
        // below.
        android.content.Intent toDaily = shadowOf(tutorial).getNextStartedActivity();

        // a user with nine cards may add one more
        CardRepository repository = new CardRepository(context);
        List<ICardCondition> cards = repository.getCards(Direction.GOING);
        // The GOING list is padded with copies of its first card up to nine and saved back,
        // leaving one free slot under the limit. cards keeps this order for the reorder check
        // later on.
        while (cards.size() < 9) {
            cards.add(cards.get(0));
        }
        repository.saveCards(Direction.GOING, cards);
        TopActivity daily = open(TopActivity.class, toDaily);
        RecyclerView list = (RecyclerView) daily.findViewById(R.id.recycler_view);
        // Scrolls to the last adapter position; that row is found and tapped further down to open
        // the add screen.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StartFlow.settle(1000);
        // the timetable cards brought into view have grown with their departures meanwhile
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StartFlow.settle(300);
        ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0).performClick();
        // DailySettingsActivity is opened from the intent the tapped row started.
        FragmentActivity add = open(DailySettingsActivity.class, shadowOf(daily).getNextStartedActivity());
        ViewGroup candidates = (ViewGroup) add.findViewById(R.id.daily_add_card_list);
        // There are two candidates while only one slot is free, so choosing both should be
        // refused.
        assertEquals(2, candidates.getChildCount());
        candidates.getChildAt(0).performClick();
        candidates.getChildAt(1).performClick();
        add.findViewById(R.id.daily_add_card_button).performClick();
        // The expected toast is formatted from the limit message with 1 as its argument, and the
        // count staying at 9 shows nothing was added.
        assertEquals(add.getString(R.string.daily_add_card_card_limit_message, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(9, repository.getCards(Direction.GOING).size());
        // A second tap on candidate 1 leaves a choice that fits the one free slot, so the add goes
        // through and the count reaches 10.
        candidates.getChildAt(1).performClick();
        add.findViewById(R.id.daily_add_card_button).performClick();
        assertEquals(10, repository.getCards(Direction.GOING).size());
        // A successful add starts TopActivity again.
        assertEquals(TopActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // the first card dragged below the second
        shadowOf(daily).clickMenuItem(R.id.menu_daily_setting);
        // The settings screen is opened from the intent that the daily page's menu item started.
        FragmentActivity settings = open(DailySettingsActivity.class, shadowOf(daily).getNextStartedActivity());
        settings.findViewById(R.id.daily_settings_delete_change_settings).performClick();
        StartFlow.settle(500);
        RecyclerView rows = (RecyclerView) settings.findViewById(R.id.daily_card_settings_recyclerview);
        // Drags row 0 onto row 1; the rows must already be laid out by the settle above for
        // getChildAt to find them.
        dragDown(rows, 0);
        settings.findViewById(R.id.daily_card_settings_button).performClick();
        List<ICardCondition> saved = repository.getCards(Direction.GOING);
        // Types are compared rather than instances: saved[0] must be the old second card and
        // saved[1] the old first.
        assertEquals(cards.get(1).getType(), saved.get(0).getType());
        assertEquals(cards.get(0).getType(), saved.get(1).getType());

        // the route: another goal through a via station, searched again and registered
        shadowOf(daily).clickMenuItem(R.id.menu_daily_setting);
        settings = open(DailySettingsActivity.class, shadowOf(daily).getNextStartedActivity());
        settings.findViewById(R.id.daily_settings_route_settings).performClick();
        StartFlow.settle(500);
        // type works here as well because the route settings fields open the same
        // DailyStationInputFragment page, which type asserts.
        type(settings, R.id.daily_route_settings_goal, "しんじゅく");
        type(settings, R.id.daily_route_settings_add_via_button, "うえの");
        assertEquals("新宿", ((TextView) settings.findViewById(R.id.daily_route_settings_goal)).getText().toString());
        settings.findViewById(R.id.daily_route_settings_search_button).performClick();
        // Searching starts the tutorial activity again, and it opens on its route choice page.
        DailyTutorialActivity research = open(DailyTutorialActivity.class, shadowOf(settings).getNextStartedActivity());
        StartFlow.settle(2000);
        List<String> shown = StartFlow.visibleTexts(research);
        assertTrue(shown.toString(), shown.contains("上野") && shown.contains("新宿") && shown.contains("山手線"));
        ((ViewGroup) research.findViewById(R.id.daily_tutorial_select_route_card_area)).getChildAt(0).performClick();
        StartFlow.settle(3000);
        research.findViewById(R.id.daily_tutorial_next_button).performClick();
        // Registering changes both directions together: the GOING goal and the RETURNING start
        // both become 新宿.
        assertEquals("新宿", repository.findByDirection(Direction.GOING).getStationInfo().getGoalStation().getName());
        assertEquals("新宿", repository.findByDirection(Direction.RETURNING).getStationInfo().getStartStation().getName());
    }
}
