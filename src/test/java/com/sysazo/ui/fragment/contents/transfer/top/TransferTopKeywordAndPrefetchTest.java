/*
 * Covers two entry paths into the top page. openWithKeyword starts TopActivity with an analyze-key
 * extra, and the stations and an arrival time must be filled from the text; a keyword without a
 * time must leave the date showing the initial title. The prefetch test picks valid stations,
 * waits until BeforehandSearchService holds a result, then stops the stub server, so the result
 * page can show the goal only from the prefetched routes. It also expects that search to land in
 * the transfer history. setUp prepares the station database and bound services before each test.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.BeforehandSearchService;
import com.sysazo.net.InitialCheckService;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferTopKeywordAndPrefetchTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Each test starts with the station database replaced, so the station names in the inputs
        // can be matched against it.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        StartFlow.provideBoundServices();
    }

    private static TopActivity openWithKeyword(String keyword) {
        Intent intent = ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()
                .putExtra("INTENT_KEY_ANALYZE_KEY", keyword);
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // Settling lets the keyword be applied to the fields before the caller reads them.
        StartFlow.settle(500);
        return top;
    }

    private static String text(TopActivity top, int id) {
        return ((TextView) top.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordFillsStationsAndDateTimeOfTheTopPage() {
        TopActivity top = openWithKeyword("東京駅から横浜 9時30分着");
        assertEquals("東京", text(top, R.id.trn_top_start_station_text));
        assertEquals("横浜", text(top, R.id.trn_top_goal_station_text));
        String shown = text(top, R.id.trn_top_datetime);
        // The shown text must contain 09:30 and end with the arrival label; it doubles as the
        // failure message.
        assertTrue(shown, shown.contains("09:30") && shown.endsWith(top.getString(BasisType.ARRIVAL.getTextResId())));

        // no time: stations only, the date stays "now"
        top = openWithKeyword("品川から上野");
        assertEquals("上野", text(top, R.id.trn_top_goal_station_text));
        assertTrue(text(top, R.id.trn_top_datetime).startsWith(top.getString(R.string.trn_top_datetime_init_title)));
    }

    @Test
    public void validInputsArePrefetchedAndTheResultPageReusesThePrefetch() throws Exception {
        TopActivity top = TransferTopSearchTest.startTop();
        TransferTopSearchTest.pickStation(top, R.id.trn_top_start_station_text, "新宿");
        TransferTopSearchTest.pickStation(top, R.id.trn_top_goal_station_text, "川崎");
        // The extra settle gives the prefetch, started by the valid pair of stations, time to
        // finish.
        StartFlow.settle(1000);
        BeforehandSearchService service = top.getBeforehandSearchService();
        assertNotNull(service.getSearchResult());
        assertEquals("川崎", service.getSearchResult().getGoalName());

        // with the server gone, only the prefetched routes can fill the result page
        server.getServer().stop();
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        // Robolectric does not launch started activities, so the result intent is taken from the
        // top activity and built by hand.
        Intent intent = TransferTopSearchTest.nextResultIntent(top);
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        TransferResultActivity result = Robolectric.buildActivity(TransferResultActivity.class, intent).setup().get();
        StartFlow.settle(1000);
        // The collected visible texts serve as the failure message.
        assertTrue(StartFlow.visibleTexts(result).toString(), StartFlow.visibleTexts(result).contains("川崎"));
        // and, like any search, they go into the history
        assertEquals("新宿 - 川崎", BookmarkStore.load(result, BookmarkCategory.TRANSFER_HISTORY).get(0).getTitle());
    }
}
