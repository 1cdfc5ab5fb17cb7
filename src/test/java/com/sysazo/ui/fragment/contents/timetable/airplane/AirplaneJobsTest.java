/*
 * Drives the airplane timetable flow of TimetableResultActivity through Robolectric, against the
 * server started by StubServerRule. Each test builds the activity with the airplane intent and
 * clicks views by id or by text, using the TimetableJobsTest helpers. After fixed settle waits it
 * checks the current page from PageManager, the latest toast, the visible texts or the next
 * started intent. The first test walks the top page, airport selection, result list, detail,
 * member gate and hand-off to TopActivity. The second covers the status link, the clear buttons,
 * the date dialog and a day with no flights.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFlowTest;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.timetable.TimetableJobsTest;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirplaneJobsTest {

    /**
     * The rule is started for each test. The airport lists, flights and details the assertions
     * expect are the answers its server gives.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Services and application data are prepared before each test builds its activity.
        StartFlow.provideBoundServices();
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
    }

    /** Picks 新千歳空港 as the start and 福岡空港 as the goal on the airport input. */
    private static void pickNewChitoseToFukuoka(android.app.Activity activity) {
        // The start list opens as a page, and the settle lets it fill before one of its texts is
        // clicked.
        activity.findViewById(R.id.tmt_airport_input_start_field).performClick();
        StartFlow.settle(500);
        TimetableJobsTest.clickText(activity, "新千歳空港");
        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        // The goal list is waited for by its text rather than by a fixed settle, because it fills
        // only after a server answer.
        TimetableJobsTest.waitForText(activity, "福岡空港");
        TimetableJobsTest.clickText(activity, "福岡空港");
    }

    @Test
    public void searchTopListAndDetailOfAFlight() throws Exception {
        TimetableResultActivity activity = Robolectric.buildActivity(TimetableResultActivity.class,
                TimetableResultActivity.createAirplaneIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The first page is attached after setup, hence the wait before PageManager is asked for
        // it.
        StartFlow.settle(800);
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);

        // the international timetable link opens the browser
        activity.findViewById(R.id.tmt_airplane_top_flight_international).performClick();
        // The link starts a chooser. The browser intent is the chooser's EXTRA_INTENT, and that
        // intent's data string is the URL.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent browser = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(UrlBuilder.getInternationalTimetableUrl(), browser.getDataString());

        // missing fields are refused, each with its message
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        // A search with no start picked is refused, and the toast it shows is the header title
        // string.
        assertEquals(activity.getString(R.string.tmt_airplane_top_header_title), ShadowToast.getTextOfLatestToast());
        // Opening the goal field before a start is chosen shows the input-field alert instead of
        // opening a page.
        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        assertEquals(activity.getString(R.string.tmt_airplane_top_inputfield_alert), ShadowToast.getTextOfLatestToast());

        // a departure with no flights: told so, and the departure is cleared
        activity.findViewById(R.id.tmt_airport_input_start_field).performClick();
        StartFlow.settle(500);
        TimetableJobsTest.clickText(activity, "成田国際空港");
        // With 成田国際空港 as the start, opening the goal list asks the server for that airport's
        // goals. The 1500 ms wait covers that request.
        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
        assertEquals(activity.getString(R.string.tmt_airplane_top_no_flight, "成田国際空港"), ShadowToast.getTextOfLatestToast());
        // The refused start is no longer shown anywhere on the screen.
        assertFalse(StartFlow.visibleTexts(activity).contains("成田国際空港"));

        // departure from the bundled airport list, arrival from the server
        activity.findViewById(R.id.tmt_airport_input_start_field).performClick();
        StartFlow.settle(500);
        // The start list is a StartAirportSelectionFragment page, and clicking an airport in it
        // returns to the top page.
        assertTrue(PageManager.getCurrentPage(activity) instanceof StartAirportSelectionFragment);
        TimetableJobsTest.clickText(activity, "羽田空港");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        // With a start but no goal, the search gives its own no-goal toast.
        assertEquals(activity.getString(R.string.tmt_airplane_top_search_alert_no_goal), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(activity) instanceof GoalAirportSelectionFragment);
        // waitForText returns the texts on screen once 那覇空港 appears, so all three goals are
        // checked against that one snapshot.
        List<String> goals = TimetableJobsTest.waitForText(activity, "那覇空港");
        assertTrue(goals.toString(), goals.containsAll(Arrays.asList("新千歳空港", "福岡空港", "那覇空港")));
        TimetableJobsTest.clickText(activity, "新千歳空港");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("羽田空港", "新千歳空港")));

        // the flights, by departure; the name hides its "(..)" part; a reserve button where a link exists
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchResultListFragment);
        List<String> flights = TimetableJobsTest.waitForText(activity, "JL501");
        // The >= 0 check matters because a missing NH53 would give -1, which would pass the
        // ordering test on its own.
        assertTrue(flights.toString(), flights.indexOf("NH53") >= 0 && flights.indexOf("NH53") < flights.indexOf("JL501"));
        // The reserve label is counted once per row that shows the button, so exactly two of the
        // listed flights carry a link.
        assertEquals(2, Collections.frequency(flights, activity.getString(R.string.tmt_airplane_list_item_reserve)));

        TimetableJobsTest.clickText(activity, "JL501");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchResultDetailFragment);
        // This waits until gate 12 is on screen before the detail texts are read.
        List<String> detail = TimetableJobsTest.waitForText(activity, "12");
        // status OT, departure gate 12 / arrival gate 3, the terminals and the weather of each airport
        assertTrue(detail.toString(), detail.containsAll(Arrays.asList("定刻", "12", "3", "第1ターミナル", "国内線ターミナル",
                activity.getString(R.string.tmt_airplane_result_detail_airport_info, "羽田空港"))));
        // weatherIcon compares the resource id the drawable was created from: the departure panel
        // must use the fine icon and the arrival panel the snow icon.
        assertEquals(R.drawable.icon_weather_fine, weatherIcon(activity, R.id.tmt_airplane_detail_airport_departure));
        assertEquals(R.drawable.icon_weather_snow, weatherIcon(activity, R.id.tmt_airplane_detail_airport_arrival));
        // the detail shows the flight without the list's reserve button
        assertFalse(detail.contains(activity.getString(R.string.tmt_airplane_list_item_reserve)));

        // the specified-flight search is for members: others get the member page
        TimetableJobsTest.clickText(activity, "この列車で経路検索");
        // No account is stored yet, so the member page opens instead of the search.
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);

        // a member's: the top page takes the flight, bound for its goal airport
        activity.getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        // Going back from the member page returns to the detail, where the button is clicked again
        // now that the account preferences are set.
        activity.onBackPressed();
        StartFlow.settle(500);
        TimetableJobsTest.clickText(activity, "この列車で経路検索");
        ((android.app.AlertDialog) TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(),
                AlertDialogFragment.class).getDialog()).getButton(android.app.Dialog.BUTTON_POSITIVE).performClick();
        // The positive button of the confirming AlertDialogFragment starts the hand-off to the top
        // page.
        StartFlow.settle(300);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Other intents may be queued ahead of the one carrying the specified-train data, so they
        // are skipped until that one is reached.
        while (!next.hasExtra("INTENT_KEY_SPECIFIED_TRAIN_DATA")) {
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // The captured intent is replayed into a new TopActivity. Its destination text must name
        // the flight's goal airport followed by 行.
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        StartFlow.settle(1500);
        assertEquals("新千歳空港行", ((android.widget.TextView) top.findViewById(R.id.specified_train_destination_text))
                .getText().toString());

        // a detail without the flight's status still shows both airports
        activity.onBackPressed();
        StartFlow.settle(500);
        // The server returned here answers every request with empty JSON, so the detail opened
        // next has no flight status. It is stopped once the check is done.
        com.sun.net.httpserver.HttpServer empty = StartFlow.answerEmptyJson();
        TimetableJobsTest.clickText(activity, "JL501");
        StartFlow.settle(800);
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList(
                activity.getString(R.string.tmt_airplane_result_detail_airport_info, "羽田空港"),
                activity.getString(R.string.tmt_airplane_result_detail_airport_info, "新千歳空港"))));
        empty.stop(0);
    }

    @Test
    public void statusLinkDateDialogClearButtonsAndADayWithoutFlights() {
        TimetableResultActivity activity = Robolectric.buildActivity(TimetableResultActivity.class,
                TimetableResultActivity.createAirplaneIntent(RuntimeEnvironment.getApplication())).setup().get();
        StartFlow.settle(800);
        activity.findViewById(R.id.tmt_airplane_top_flight_status).performClick();
        // The flight status link also goes through a chooser, and its wrapped intent carries the
        // status URL.
        Intent browser = (Intent) Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(UrlBuilder.getFlightStatusUrl(), browser.getDataString());

        // 新千歳 -> 福岡 runs on Saturdays only; the clear buttons drop the goal, then both
        pickNewChitoseToFukuoka(activity);
        activity.findViewById(R.id.tmt_airport_input_goal_clear_button).performClick();
        assertEquals(Arrays.asList("新千歳空港", ""), fields(activity));
        // The start clear button empties both fields.
        activity.findViewById(R.id.tmt_airport_input_start_clear_button).performClick();
        assertEquals(Arrays.asList("", ""), fields(activity));
        // Once both fields are empty, the start clear button is no longer shown.
        assertFalse(activity.findViewById(R.id.tmt_airport_input_start_clear_button).isShown());

        // The fields were cleared above, so the pair is picked again before the date is set.
        pickNewChitoseToFukuoka(activity);

        // the date dialog sets a Monday
        java.util.Calendar monday = java.util.Calendar.getInstance();
        // Finds the Monday of next week or the one after. (MONDAY - today + 7) % 7 is the number
        // of days to the coming Monday, which is 0 when today is Monday, and adding 7 keeps the
        // date clear of today. On a Wednesday (4): (2 - 4 + 7) % 7 = 5, and 5 + 7 = 12 days ahead.
        monday.add(java.util.Calendar.DATE, 7 + (java.util.Calendar.MONDAY - monday.get(java.util.Calendar.DAY_OF_WEEK) + 7) % 7);
        activity.findViewById(R.id.tmt_airplane_top_date_field).performClick();
        StartFlow.settle(300);
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.sysazo.ui.fragment.contents.datetime.DateSettingDialogFragment.class.getName())).getDialog();
        ((android.widget.DatePicker) dialog.findViewById(R.id.trn_datetime_datepicker)).updateDate(
                monday.get(java.util.Calendar.YEAR), monday.get(java.util.Calendar.MONTH), monday.get(java.util.Calendar.DAY_OF_MONTH));
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        StartFlow.settle(300);
        // The chosen day must be on screen in the format DateTimeValue.getDisplayText produces.
        assertTrue(StartFlow.visibleTexts(activity).contains(
                new com.sysazo.ui.fragment.contents.datetime.DateTimeValue(monday).getDisplayText(activity)));

        // no flight that day: told so, and back on the search page
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        // The wait covers the search request, which comes back with no flights for a Monday.
        StartFlow.settle(1500);
        assertEquals(activity.getString(R.string.tmt_airplane_result_list_no_flight), ShadowToast.getTextOfLatestToast());
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
    }

    /**
     * Returns the texts of the start and goal fields, in that order.
     */
    private static List<String> fields(Activity activity) {
        return Arrays.asList(
                ((android.widget.TextView) activity.findViewById(R.id.tmt_airport_input_start_text)).getText().toString(),
                ((android.widget.TextView) activity.findViewById(R.id.tmt_airport_input_goal_text)).getText().toString());
    }

    /**
     * Finds the weather image inside the given departure or arrival panel and returns the resource
     * id that Robolectric's drawable shadow recorded for it.
     */
    private static int weatherIcon(Activity activity, int panel) {
        ImageView icon = (ImageView) activity.findViewById(panel).findViewById(R.id.tmt_airplane_detail_airport_info_weather);
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
