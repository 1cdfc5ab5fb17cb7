/*
 * Tests the basic search from the top page and provides the helpers that the other top-page tests
 * call. startTop prepares the station database and bound services and builds TopActivity.
 * pickStation opens the station input page for a field, types text and taps the first suggestion.
 * nextResultIntent drains started intents until one targets TransferResultActivity. The first test
 * checks that picked stations reach the search data and are stored and added to history; the
 * second checks that a start alone, or the same station as start and goal, searches nothing and
 * stores nothing.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.prefs.StationStore;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationInputFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferTopSearchTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /** The top page with the station data in place, as the start leaves it. */
    static TopActivity startTop() throws Exception {
        // Order matters: the database and the bound services are set up before TopActivity is
        // built, so they are present when it starts.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        StartFlow.provideBoundServices();
        return Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
    }

    /** Picks a station for a field of the top page through the station input page. */
    static void pickStation(TopActivity top, int fieldId, String typed) {
        top.findViewById(fieldId).performClick();
        StartFlow.settle(300);
        // Clicking a field must switch the page to the station input page.
        assertTrue(PageManager.getCurrentPage(top) instanceof StationInputFragment);
        ((EditText) top.findViewById(R.id.input_text)).setText(typed);
        // Settling lets the suggestion list fill from the typed text.
        StartFlow.settle(500);
        ListView list = (ListView) top.findViewById(R.id.autocomplete_listview);
        // Header rows come first, so the first suggestion sits at the header count; with one
        // header, for example, row 1 is tapped.
        int row = list.getHeaderViewsCount();
        // The same index is used for getChildAt, which matches the adapter position only while the
        // list is scrolled to the top.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        StartFlow.settle(300);
    }

    /** The next TransferResultActivity intent the activity started, or null. */
    static Intent nextResultIntent(Activity activity) {
        Intent next;
        // Each call takes the next intent off the shadow's queue, so intents for other activities
        // are consumed here; null comes back once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (TransferResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void stationsPickedOnTheTopPageAreSearchedAndRemembered() throws Exception {
        TopActivity top = startTop();

        pickStation(top, R.id.trn_top_start_station_text, "東京");
        pickStation(top, R.id.trn_top_via1_station_text, "品川");
        // Only part of a reading is typed here; the first suggestion must be the full name
        // asserted below.
        pickStation(top, R.id.trn_top_goal_station_text, "よこ");
        assertEquals("東京", ((TextView) top.findViewById(R.id.trn_top_start_station_text)).getText().toString());
        assertEquals("品川", ((TextView) top.findViewById(R.id.trn_top_via1_station_text)).getText().toString());
        assertEquals("横浜", ((TextView) top.findViewById(R.id.trn_top_goal_station_text)).getText().toString());

        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        TransferSearchData data = (TransferSearchData) nextResultIntent(top)
                .getSerializableExtra("INTENT_KEY_TRANSFER_DATA");
        // The node ids must match the ids the station data holds for the picked names; index 0 of
        // the via nodes is the first via field.
        assertEquals("1001", data.getStartNode().getNodeId());
        assertEquals("1007", data.getViaNodes().get(0).getNodeId());
        assertEquals("1009", data.getGoalNode().getNodeId());
        // No date-time was chosen, so the basis stays at departure.
        assertEquals(BasisType.DEPARTURE.getValue(), data.getBasisType());
        assertEquals("東京", StationStore.getStartStationName(top));
        assertEquals("横浜", StationStore.getGoalStationName(top));
        // At least three entries are required, one per picked station; more are allowed because
        // history persists across tests.
        assertTrue(NodeDataProvider.getHistory(top).toString(), NodeDataProvider.getHistory(top).size() >= 3);
    }

    @Test
    public void invalidInputShowsAnErrorAndSearchesNothing() throws Exception {
        TopActivity top = startTop();
        // The history database outlives a test's application, so only its growth counts.
        int history = NodeDataProvider.getHistory(top).size();
        pickStation(top, R.id.trn_top_start_station_text, "東京");
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        // With only a start set, no result activity may be started.
        assertNull(nextResultIntent(top));
        android.support.v4.app.DialogFragment error = dialog(top);
        assertTrue(top.getSupportFragmentManager().getFragments().toString(), error != null);
        // キャンセル, the dialog's one button, closes it
        ((android.app.AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        // After the button is pressed, no dialog fragment may remain in the manager.
        assertNull(dialog(top));

        // The goal now equals the start, and this search must also start nothing.
        pickStation(top, R.id.trn_top_goal_station_text, "東京");
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        assertNull(nextResultIntent(top));
        // Neither attempt stored a start station or added to the history.
        assertNull(StationStore.getStartStationName(top));
        assertEquals(history, NodeDataProvider.getHistory(top).size());
    }

    /**
     * Returns the first DialogFragment the manager holds, or null, so the error check relies on no
     * other dialog fragment being present.
     */
    private static android.support.v4.app.DialogFragment dialog(TopActivity top) {
        for (android.support.v4.app.Fragment fragment : top.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof android.support.v4.app.DialogFragment) {
                return (android.support.v4.app.DialogFragment) fragment;
            }
        }
        return null;
    }
}
