package com.sysazo.ui.fragment.contents.timetable.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.timetable.TimetableJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirplaneJobsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        StartFlow.provideBoundServices();
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
    }

    @After
    public void tearDown() {
        server.stop();
        UrlBuilder.setBaseUrl(null);
    }

    @Test
    public void searchTopListAndDetailOfAFlight() {
        TimetableResultActivity activity = Robolectric.buildActivity(TimetableResultActivity.class,
                TimetableResultActivity.createAirplaneIntent(RuntimeEnvironment.getApplication())).setup().get();
        StartFlow.settle(800);
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);

        // missing fields are refused, each with its message
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        assertEquals(activity.getString(R.string.tmt_airplane_top_header_title), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        assertEquals(activity.getString(R.string.tmt_airplane_top_inputfield_alert), ShadowToast.getTextOfLatestToast());

        // departure from the bundled airport list, arrival from the server
        activity.findViewById(R.id.tmt_airport_input_start_field).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof StartAirportSelectionFragment);
        TimetableJobsTest.clickText(activity, "羽田空港");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        assertEquals(activity.getString(R.string.tmt_airplane_top_search_alert_no_goal), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tmt_airport_input_goal_field).performClick();
        assertTrue(PageManager.getCurrentPage(activity) instanceof GoalAirportSelectionFragment);
        List<String> goals = TimetableJobsTest.waitForText(activity, "那覇空港");
        assertTrue(goals.toString(), goals.containsAll(Arrays.asList("新千歳空港", "福岡空港", "那覇空港")));
        TimetableJobsTest.clickText(activity, "新千歳空港");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchTopFragment);
        System.out.println("TOP " + StartFlow.visibleTexts(activity));

        // the flights, by departure; the name hides its "(..)" part; a reserve button where a link exists
        activity.findViewById(R.id.tmt_airplane_top_btn_search).performClick();
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchResultListFragment);
        List<String> flights = TimetableJobsTest.waitForText(activity, "JL501");
        System.out.println("LIST " + flights);
        assertTrue(flights.toString(), flights.indexOf("NH53") >= 0 && flights.indexOf("NH53") < flights.indexOf("JL501"));

        TimetableJobsTest.clickText(activity, "JL501");
        assertTrue(PageManager.getCurrentPage(activity) instanceof AirplaneTimeTableSearchResultDetailFragment);
        List<String> detail = TimetableJobsTest.waitForText(activity, "12");
        System.out.println("DETAIL " + detail);
    }
}
