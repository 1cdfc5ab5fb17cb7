/*
 * Runs route searches from URLs built by UrlBuilder against the StubServerRule server, and checks
 * the order, filtering and errors of what comes back. search() builds TransferSearchData, turns
 * the decoded URI into a URL and runs ContentsSearcher. Its callback parses the result with
 * ResultParser and stores whatever outcome is delivered in a one-slot array. The main looper is
 * then idled until something arrives or 10 seconds pass. routes() requires a TransferResultValue
 * and returns its route list.
 */
package com.sysazo.ui.fragment.contents.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/** The stand-in's route search as the app asks it (UrlBuilder) and reads it (ContentsSearcher, ResultParser). */
@RunWith(RobolectricTestRunner.class)
public class TransferRouteSearchRulesTest {

    /**
     * The station codes are what the MyRouteParam strings are searched for below. For example,
     * 1005 and 1007 are checked in the via case.
     */
    private static final NodeData TOKYO = new NodeData("東京", "1001");
    private static final NodeData SHINAGAWA = new NodeData("品川", "1007");
    private static final NodeData UENO = new NodeData("上野", "1004");
    private static final NodeData OMIYA = new NodeData("大宮", "1010");
    /**
     * DATE has twelve digits, from year to minute. Route start and goal dates carry two more
     * digits for seconds, which is why 00 is appended before comparing.
     */
    private static final String DATE = "202612160900";

    @Rule public final StubServerRule server = new StubServerRule();

    /** What the search delivers: the parsed TransferResultValue, a ContentsError or a SearchFailure. */
    private static Object search(NodeData start, NodeData goal, List<NodeData> vias, String date, BasisType basis,
                                 String sort, TransferSearchData.SearchOptions options) throws Exception {
        // vias may be null, and the basis is passed as its value string. The null fourth argument
        // and the "2" are the same for every search.
        TransferSearchData data = new TransferSearchData(start, goal, vias, null, date, basis.getValue(), sort, "2", options);
        URL url = new URL(Uri.decode(UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Normal, data, null, false)
                .toString()));
        // A one-element array lets the anonymous callback write the outcome where the wait loop
        // below can read it.
        final Object[] delivered = new Object[1];
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(new SearchCallback() {
            public void onSearchStart() {
            }

            public void onBackgroundParseContents(SearchResult result) {
                // Parsing happens in this callback, so the getValue call in onSearchFinish returns
                // whatever ResultParser stored.
                ResultParser.parse(result);
            }

            public void onSearchFinish(SearchResult result) {
                delivered[0] = result.getValue();
            }

            public void onSearchCancel() {
            }

            public void onSearchFailure(SearchFailure failure) {
                delivered[0] = failure;
            }

            public void onSearchContentsError(ContentsError error) {
                delivered[0] = error;
            }
        });
        searcher.search(RuntimeEnvironment.getApplication(), url);
        // Delivery needs the main looper to run, so it is idled in 5 ms steps until an outcome
        // arrives or 10 seconds pass. If nothing arrives, null is returned.
        for (long end = System.currentTimeMillis() + 10000; delivered[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return delivered[0];
    }

    private static List<TransferResultDetailValue> routes(Object result) {
        // The assertion message is the result's text, so a failed check shows the error or failure
        // that came back instead.
        assertTrue(String.valueOf(result), result instanceof TransferResultValue);
        return ((TransferResultValue) result).getRouteList().getValueList();
    }

    @Test
    public void routesFollowBasisViasSortAndOptionsAndUnknownStationsAreErrors() throws Exception {
        // departure: the first trains from 09:00, earliest arrival first; the Shinkansen is quickest to 大宮
        List<TransferResultDetailValue> found = routes(search(TOKYO, OMIYA, null, DATE, BasisType.DEPARTURE, "0", null));
        assertEquals(3, found.size());
        // The first route, the earliest to arrive, has SK_TOHOKU in its route param.
        assertTrue(found.get(0).getMyRouteParam(), found.get(0).getMyRouteParam().contains("SK_TOHOKU"));
        for (int i = 0; i < found.size(); i++) {
            // Dates are compared as equal-length digit strings, which order the same way as times.
            // DATE + "00" stands for 09:00:00.
            assertTrue(found.get(i).getStartDate().compareTo(DATE + "00") >= 0);
            assertTrue(i == 0 || found.get(i).getGoalDate().compareTo(found.get(i - 1).getGoalDate()) >= 0);
        }
        // This fare is kept to compare against the first route of the cheapest-first sort.
        int quickestFare = found.get(0).getTotalFare();
        // the Shinkansen left out: no route rides it
        for (TransferResultDetailValue route : routes(search(TOKYO, OMIYA, null, DATE, BasisType.DEPARTURE, "0",
                new TransferSearchData.SearchOptions(1, 0, 1, 1, 1, 1)))) {
            // With these options, no route param contains an SK_ line code.
            assertFalse(route.getMyRouteParam(), route.getMyRouteParam().contains("SK_"));
        }
        // sort 1: cheapest first; sort 2: fewest changes first
        found = routes(search(TOKYO, OMIYA, null, DATE, BasisType.DEPARTURE, "1", null));
        // The cheapest route must cost less than the quickest one.
        assertTrue(found.get(0).getTotalFare() < quickestFare);
        for (int i = 1; i < found.size(); i++) {
            assertTrue(found.get(i).getTotalFare() >= found.get(i - 1).getTotalFare());
        }
        found = routes(search(TOKYO, OMIYA, null, DATE, BasisType.DEPARTURE, "2", null));
        for (int i = 1; i < found.size(); i++) {
            // Changes are counted as comma-separated parts of the route param, and that count must
            // not go down along the list.
            assertTrue(found.get(i).getMyRouteParam().split(",").length >= found.get(i - 1).getMyRouteParam().split(",").length);
        }
        // arrival: arriving by 09:00, latest departure first
        found = routes(search(SHINAGAWA, UENO, null, DATE, BasisType.ARRIVAL, "0", null));
        for (int i = 0; i < found.size(); i++) {
            // With ARRIVAL, every goal is at or before 09:00:00, and start times do not increase
            // down the list.
            assertTrue(found.get(i).getGoalDate().compareTo(DATE + "00") <= 0);
            assertTrue(i == 0 || found.get(i).getStartDate().compareTo(found.get(i - 1).getStartDate()) <= 0);
        }
        // first and last train of the day (trains run 05:00 to 23:50 from the lines' ends)
        assertEquals("20261216050000", routes(search(SHINAGAWA, UENO, null, DATE, BasisType.FIRST, "0", null))
                .get(0).getStartDate());
        found = routes(search(SHINAGAWA, UENO, null, DATE, BasisType.LAST, "0", null));
        // The last route starts after 23:00:00, and the route after it starts earlier.
        assertTrue(found.get(0).getStartDate(), found.get(0).getStartDate().compareTo("20261216230000") > 0);
        assertTrue(found.get(1).getStartDate().compareTo(found.get(0).getStartDate()) < 0);
        // via 新宿: every route passes it (changing there, or on 山手線 from 品川, which runs through it)
        Object via = search(SHINAGAWA, UENO, Arrays.asList(new NodeData("新宿", "1005")), DATE, BasisType.DEPARTURE, "0", null);
        // The via station's name is carried on the result itself.
        assertEquals("新宿", ((TransferResultValue) via).getVia1Name());
        for (TransferResultDetailValue route : routes(via)) {
            // A route passes 新宿 either by naming 1005 or by starting with 1007-JY-.
            assertTrue(route.getMyRouteParam(), route.getMyRouteParam().contains("1005") || route.getMyRouteParam().startsWith("1007-JY-"));
        }
        // a station the network lacks: the error the app shows
        Object unknown = search(new NodeData("どこか", "9999"), UENO, null, DATE, BasisType.DEPARTURE, "0", null);
        assertTrue(String.valueOf(unknown), unknown instanceof ContentsError);
        // The unknown code 9999 comes back as a ContentsError titled E_STATION, not as a
        // SearchFailure.
        assertEquals("E_STATION", ((ContentsError) unknown).getTitle());
    }
}
