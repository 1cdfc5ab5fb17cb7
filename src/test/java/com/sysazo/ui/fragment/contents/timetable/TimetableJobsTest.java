/*
 * Drives the timetable screens under Robolectric: the timetable tab's three start buttons, the
 * choice of a line and direction leading to a result list, the free-word search and the Shinkansen
 * list. Each test builds TopActivity or a TimetableResultActivity from one of its create...Intent
 * factories. It then taps views found by their displayed text and checks which page PageManager
 * reports as current and which texts are visible. clickText and waitForText are public and static
 * so TimetablePagesTest can reuse them; both search the decor view through findText.
 */
package com.sysazo.ui.fragment.contents.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchResultFragment;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchTopFragment;
import com.sysazo.local.nttransfer.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimetableJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any activity the test builds, so services and
        // application data are in place when the first page loads.
        StartFlow.provideBoundServices();
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
    }

    /** Clicks the nearest clickable view holding the text, as a tap on it would. */
    public static void clickText(android.app.Activity activity, String text) {
        // findText returns the first visible TextView, in depth-first child order, whose trimmed
        // text equals the argument; the assert fails with the missing text in its message.
        android.view.View view = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        // Climbs to the nearest clickable ancestor but stops at a direct child of an AdapterView,
        // because a row's item listener is reached through the AdapterView's performItemClick, not
        // through the row's own click.
        while (!view.isClickable() && view.getParent() instanceof android.view.View
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (android.view.View) view.getParent();
        }
        // A non-clickable list row becomes an item click at its position and id; otherwise the
        // clickable view gets performClick, or, when nothing up to the root was clickable, the
        // topmost view reached does.
        if (!view.isClickable() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Callers assert right after a tap, so the 800 wait for the page it triggers is built in
        // here.
        StartFlow.settle(800);
    }

    /** Lets the page load (at most 5 s) until the text shows; returns the visible texts. */
    public static List<String> waitForText(android.app.Activity activity, String text) {
        // Polls in at most 25 steps of 200, 5000 in all, and stops early once the text is seen; it
        // never fails by itself, so callers assert on the returned texts and put that list in the
        // failure message.
        for (int i = 0; i < 25 && findText(activity.getWindow().getDecorView(), text) == null; i++) {
            StartFlow.settle(200);
        }
        return StartFlow.visibleTexts(activity);
    }

    private static android.view.View findText(android.view.View view, String text) {
        // A hidden view ends the search for its whole subtree, so text inside an invisible
        // container is not found even when the child itself is VISIBLE.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        // The whole trimmed text must match, so "山手線" does not match a TextView that shows "山手線
        // 品川方面".
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TimetableResultActivity open(android.content.Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the 1000 settle
        // then gives the first page time to load.
        TimetableResultActivity activity = Robolectric.buildActivity(TimetableResultActivity.class, intent).setup().get();
        StartFlow.settle(1000);
        return activity;
    }

    @Test
    public void timetableTabLinksToShinkansenAirplaneAndFreeword() {
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        top.findViewById(NavigationItem.TIMETABLE.getId()).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(top) instanceof TimetableTopFragment);
        // buttons[i] must start TimetableResultActivity with types[i] as INTENT_KEY_TYPE, so the
        // two arrays must keep the same length and order.
        int[] buttons = {R.id.timetable_superexpress_btn, R.id.timetable_airplane_btn, R.id.cmn_start_freeword_search_button};
        String[] types = {"SUPER_EXPRESS", "AIRPLANE", "FREE_WORD_SEARCH"};
        for (int i = 0; i < buttons.length; i++) {
            top.findViewById(buttons[i]).performClick();
            StartFlow.settle(200);
            // getNextStartedActivity removes the recorded intent, so each pass of the loop sees
            // only the start caused by its own click.
            Intent next = Shadows.shadowOf(top).getNextStartedActivity();
            assertEquals(TimetableResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], String.valueOf(next.getSerializableExtra("INTENT_KEY_TYPE")));
        }
    }

    @Test
    public void railSelectOpensTheTimetableOfTheChosenDirection() {
        // Station code "1002" and name "神田", with null and -1 for the remaining arguments, open
        // the page that lists the lines and their directions.
        TimetableResultActivity activity = open(TimetableResultActivity.createRailSelectIntent(
                RuntimeEnvironment.getApplication(), "1002", "神田", null, -1));
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableRailSelectFragment);
        // The wait is on "山手線" only; the other three texts must already be shown by then.
        assertTrue(waitForText(activity, "山手線").containsAll(Arrays.asList("山手線", "東京方面", "品川方面", "中央線快速")));

        clickText(activity, "品川方面");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableResultFragment);
        List<String> texts = waitForText(activity, "普通");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("山手線", "品川方面", "平日", "普通")));
        // the trains of the line run from 04:30 (04:34 at 神田, two stops out) to 23:30
        boolean hasTime = false;
        for (String text : texts) {
            // Each visible text is matched as a whole against a 24-hour HH:mm pattern from 00:00
            // to 23:59; one match is enough.
            hasTime |= text.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
        }
        assertTrue(texts.toString(), hasTime);

        // list -> grid, and the filter is for members only
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_timetable_switch_grid);
        StartFlow.settle(300);
        // isShown also requires every ancestor to be visible, so after the switch the grid must be
        // on screen and the list hidden.
        assertTrue(activity.findViewById(R.id.timetable_result_gridview).isShown());
        assertFalse(activity.findViewById(R.id.timetable_result_listview).isShown());
        // This test writes no account preferences, so the sort button must open
        // MemberInducementFragment.
        activity.findViewById(R.id.tmt_result_sort_button).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);
    }

    @Test
    public void sectionTimetableOpensWhenNoTrainIsLeft() {
        // a section's timetable (a date given) at the last-train basis asks from 23:59, after
        // 山手線's last train, so no train is left to start the non-member's 5 trains from
        TimetableResultActivity activity = open(TimetableResultActivity.createResultIntent(RuntimeEnvironment.getApplication(),
                new RailItem("1002", "神田", "JY", "山手線", null), "down", "品川方面", null,
                new DateTimeCondition(java.util.Calendar.getInstance(), BasisType.LAST), null, false, null, null, false));
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableResultFragment);
        // The result page must show "列車がありません" together with the line and the direction.
        List<String> texts = waitForText(activity, "列車がありません");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("山手線", "品川方面", "列車がありません")));
    }

    @Test
    public void freewordSearchListsStationsAndBusStopsAndRefusesAnEmptyWord() {
        TimetableResultActivity activity = open(TimetableResultActivity.createFreeWordSearchIntent(RuntimeEnvironment.getApplication()));
        EditText input = (EditText) activity.findViewById(R.id.input_text);
        // The search action on an empty input must leave FreewordSearchTopFragment current, with
        // no result page opened.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof FreewordSearchTopFragment);

        input.setText("東京");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartFlow.settle(300);
        // A non-empty word switches to FreewordSearchResultFragment, where both station and bus
        // stop names for "東京" must appear.
        assertTrue(PageManager.getCurrentPage(activity) instanceof FreewordSearchResultFragment);
        List<String> texts = waitForText(activity, "東京駅八重洲口");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("東京", "東京駅丸の内北口", "東京駅八重洲口")));

        // Tapping a bus stop in the results must open TimeTableRailSelectFragment.
        clickText(activity, "東京駅八重洲口");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableRailSelectFragment);
    }

    @Test
    public void shinkansenListLeadsThroughStopStationsToTheDirectionsOfAStation() {
        TimetableResultActivity activity = open(TimetableResultActivity.createSuperExpressIntent(RuntimeEnvironment.getApplication()));
        // No wait is used here: the Shinkansen list must already be shown after open's 1000
        // settle.
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("東海道新幹線", "東北新幹線")));
        clickText(activity, "東北新幹線");
        // Each clickText settles 800, and this check and the ones after it read visibleTexts
        // without waiting, so that settle must be enough for the next list.
        assertTrue(StartFlow.visibleTexts(activity).toString(), StartFlow.visibleTexts(activity).containsAll(Arrays.asList("上野", "大宮", "仙台")));
        clickText(activity, "上野");
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("仙台方面", "東京方面")));
        clickText(activity, "仙台方面");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TimeTableResultFragment);
        // the stand-in's Shinkansen timetable: はやぶさ trains from 上野 with 大宮 next
        List<String> texts = waitForText(activity, "はやぶさ");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("仙台方面", "はやぶさ", "大宮")));
    }
}
