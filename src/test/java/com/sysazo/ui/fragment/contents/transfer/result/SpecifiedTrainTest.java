/*
 * Covers two ways a member rides a chosen train: from the specify-train timetable of a 東京→大宮
 * result, and from a 山手線 timetable at 神田 through the train menu and a list of stops. Each test
 * writes the member account to pref_account first, then clicks through Robolectric activities with
 * a settle after each step, reading pages through PageManager and dialogs through the fragment
 * manager. The first test ends on the new search in the same activity; the second follows the
 * intents from the timetable to TopActivity and from its search button to a new
 * TransferResultActivity, then checks the result rides the same train.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.ListView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.SpecifiedTrainSelectTimetableFragment;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.ui.dialog.AlertDialogFragment;

import com.sysazo.preference.AppPreferences;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainSectionSelectFragment;
import com.sysazo.ui.fragment.contents.timetable.TimeTableTrainMenuDialogFragment;
import com.sysazo.ui.fragment.contents.timetable.TimeTableListView;
import org.robolectric.Robolectric;
import com.sysazo.ui.fragment.contents.stopstation.StopNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A member chooses the Shinkansen train of a ride; the route is searched again on that train. */
@RunWith(RobolectricTestRunner.class)
public class SpecifiedTrainTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    @Test
    public void chosenTrainIsSearchedAgain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        // The result is opened with null search options instead of through ResultPages.open, whose
        // options describe a search on local lines only.
        TransferResultActivity activity = TransferResultFlowTest.openResult(new TransferSearchData(
                new NodeData("東京", "1001"), new NodeData("大宮", "1010"), null, null, "202612160900", 0, "0", "2", null));
        TransferResultFlowTest.clickText(activity, "列車を指定");
        assertTrue(PageManager.getCurrentPage(activity) instanceof SpecifiedTrainSelectTimetableFragment);
        ListView trains = (ListView) activity.findViewById(R.id.tmt_result_listview);
        // the first train after 10 o'clock (trains every 30 minutes from 06:20)
        int position = 0;
        // The loop skips rows that are not TimetableItem, items with no minute, and trains whose
        // hour compares as a string below "10"; the first row left is the train to pick.
        while (!(trains.getItemAtPosition(position) instanceof TimetableItem)
                || ((TimetableItem) trains.getItemAtPosition(position)).getMinute() == null
                || ((TimetableItem) trains.getItemAtPosition(position)).getHour().compareTo("10") < 0) {
            position++;
        }
        TimetableItem train = (TimetableItem) trains.getItemAtPosition(position);
        // With trains every 30 minutes from 06:20, the departures run 06:20, 06:50, … 09:50,
        // 10:20, so 10:20 is the first at 10 o'clock or later.
        assertEquals("10:20", train.getHour() + ":" + train.getMinute());
        // A null view and an id of 0 are enough for the list's item click listener, which only
        // needs the position.
        trains.performItemClick(null, position, 0);
        StartFlow.settle(500);
        AlertDialogFragment confirm = TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(),
                AlertDialogFragment.class);
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferResultFragment);
        // the specified train heads the result, the first route rides it
        List<String> texts = StartFlow.visibleTexts(activity);
        // The departure is looked for inside the joined text, since the heading may hold more than
        // the time, while the line, the destination and the two times must each be a whole text.
        assertTrue(texts.toString(), texts.toString().contains("10:20発")
                && texts.containsAll(Arrays.asList("東北新幹線", "仙台行", "10:20", "10:31")));
    }

    @Test
    public void trainOfATimetableIsRiddenToTheChosenStop() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        // The widget introduction and the shortcut tutorial and introduction are marked as already
        // shown before TopActivity starts later in this test.
        AppPreferences.setWidgetIntroductionShown(RuntimeEnvironment.getApplication(), true);
        AppPreferences.setShortcutTutorialShown(RuntimeEnvironment.getApplication(), true);
        AppPreferences.setShortcutIntroductionShown(RuntimeEnvironment.getApplication(), true);
        StartFlow.provideBoundServices();
        // the timetable of 山手線 at 神田 toward 品川; its first train, "specify this train"
        TimetableResultActivity timetable = Robolectric.buildActivity(TimetableResultActivity.class,
                TimetableResultActivity.createRailSelectIntent(RuntimeEnvironment.getApplication(), "1002", "神田", null, -1))
                .setup().get();
        StartFlow.settle(1500);
        // The direction tab is clicked by its text before the timetable list is read.
        TransferResultFlowTest.clickText(timetable, "品川方面");
        TimeTableListView list = (TimeTableListView) timetable.findViewById(R.id.timetable_result_listview);
        // The list may be absent or empty right after the tab click, so it is looked up again up
        // to 20 times with 300 ms settles, at most 6 seconds, until it has rows.
        for (int wait = 0; wait < 20 && (list == null || list.getCount() == 0); wait++) {
            StartFlow.settle(300);
            list = (TimeTableListView) timetable.findViewById(R.id.timetable_result_listview);
        }
        int position = 0;
        // Header rows are skipped; the first row that is not a header is the first train of the
        // timetable.
        while (((TimetableItem) list.getItemAtPosition(position)).isHeader()) {
            position++;
        }
        // The train is kept so its departure can be looked for in the final result.
        TimetableItem train = (TimetableItem) list.getItemAtPosition(position);
        list.performItemClick(null, position, 0);
        StartFlow.settle(300);
        // The train menu is found by its tag, the menu class's name.
        DialogFragment menu = (DialogFragment) timetable.getSupportFragmentManager()
                .findFragmentByTag(TimeTableTrainMenuDialogFragment.class.getName());
        menu.getDialog().findViewById(R.id.tmt_train_menu_dialog_specified_train).performClick();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(timetable) instanceof SpecifiedTrainSectionSelectFragment);

        // get off at 品川: the top page opens with the train, and its search rides it
        ListView stops = (ListView) timetable.findViewById(R.id.listview_stop_staion);
        int stop = 0;
        // Writing the constant first keeps a stop with no station name from throwing while the
        // loop looks for 品川.
        while (!"品川".equals(((StopNode) stops.getItemAtPosition(stop)).getStationName())) {
            stop++;
        }
        stops.performItemClick(null, stop, 0);
        StartFlow.settle(300);
        // Confirming the stop starts TopActivity through an intent, which is read from the
        // timetable's shadow below.
        AlertDialogFragment confirm = TransferResultFlowTest.find(timetable.getSupportFragmentManager().getFragments(),
                AlertDialogFragment.class);
        ((AlertDialog) confirm.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        StartFlow.settle(500);
        Intent next = shadowOf(timetable).getNextStartedActivity();
        // TopActivity is built from that intent, as the system would launch it, so it picks up the
        // train and the goal.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        StartFlow.settle(1500);
        // The top page shows 品川 as the chosen train's goal before any search is made.
        assertEquals("品川", ((TextView) top.findViewById(R.id.specified_train_goal_station_text)).getText().toString());
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(500);
        // The search button starts TransferResultActivity by intent as well; it is built here from
        // that intent.
        TransferResultActivity result = Robolectric.buildActivity(TransferResultActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        StartFlow.settle(1500);
        List<String> texts = StartFlow.visibleTexts(result);
        // The departure is rebuilt from the train's own hour and minute, so the test does not
        // depend on which train comes first.
        String departure = train.getHour() + ":" + train.getMinute();
        // No transfer (乗換0回) is expected since the ride stays on 山手線 from 神田 to 品川.
        assertTrue(departure + " " + texts, texts.toString().contains(departure + "発")
                && texts.containsAll(Arrays.asList("神田", "品川", departure, "山手線", "乗換0回")));
    }
}
