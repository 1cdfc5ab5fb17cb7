/*
 * Checks that ContentsSearcher reports start, parses its response on a worker thread, and delivers
 * finish, failure or cancel on the main looper. It also checks that StubServerRule answers the
 * app-info, transfer-type, nearest-node and station-database URLs. Recorder logs each callback and
 * thread. search() runs one request and awaitDelivery polls until a terminal callback arrives,
 * idling the main looper so the worker's posts run.
 */
package com.sysazo.net;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.activity.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentsSearcherTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /** Records every call with the thread it came on. */
    private static class Recorder implements SearchCallback {
        final List<String> events = new ArrayList<String>();
        Thread parseThread;
        /**
         * deliveryThread is written and read only under the Recorder lock, so the polling test
         * thread sees the worker-posted write.
         */
        Thread deliveryThread;
        SearchResult result;
        SearchFailure failure;

        @Override
        public void onSearchStart() {
            events.add("start");
        }

        @Override
        public void onBackgroundParseContents(SearchResult result) {
            parseThread = Thread.currentThread();
            // Only JSON results become AppInfoResult; other payloads, such as the database bytes,
            // keep their raw value.
            if (result.isJson()) {
                result.setValue(new AppInfoResult(result.getJson()));
            }
        }

        @Override
        public void onSearchFinish(SearchResult result) {
            done("finish");
            this.result = result;
        }

        @Override
        public void onSearchCancel() {
            done("cancel");
        }

        @Override
        public void onSearchFailure(SearchFailure failure) {
            done("failure");
            this.failure = failure;
        }

        @Override
        public void onSearchContentsError(ContentsError contentsError) {
            done("contentsError");
        }

        private synchronized void done(String event) {
            events.add(event);
            deliveryThread = Thread.currentThread();
        }

        synchronized boolean isDone() {
            return deliveryThread != null;
        }
    }

    private Recorder search(URL url) throws Exception {
        Recorder recorder = new Recorder();
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(recorder);
        searcher.search(null, url);
        // isRunning is true as soon as search returns and false once a terminal callback has run.
        assertTrue(searcher.isRunning());
        awaitDelivery(recorder);
        assertFalse(searcher.isRunning());
        return recorder;
    }

    private static void awaitDelivery(Recorder recorder) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 5 ms, because delivery depends
        // on the test thread running posted messages.
        long end = System.currentTimeMillis() + 10000;
        while (!recorder.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no delivery", recorder.isDone());
    }

    @Test
    public void parsesOffTheMainThreadAndDeliversOnIt() throws Exception {
        Recorder ok = search(UrlBuilder.getAppInfoUrl());
        assertEquals("[start, finish]", ok.events.toString());
        assertNotSame(Looper.getMainLooper().getThread(), ok.parseThread);
        assertEquals(Looper.getMainLooper().getThread(), ok.deliveryThread);
        // The app-info station DB version "2" matches the db_version row read below.
        assertEquals("2", ((AppInfoResult) ok.result.getValue()).getStationDbVersion());

        Recorder failed = search(new URL(server.getBaseUrl() + "no/such/path"));
        assertEquals("[start, failure]", failed.events.toString());
        // An unknown path reports the HTTP 404 status through onSearchFailure.
        assertEquals(404, failed.failure.getStatusCode());
        assertEquals(Looper.getMainLooper().getThread(), failed.deliveryThread);
    }

    @Test
    public void cancelStopsTheSearchAndReportsOnTheMainThread() throws Exception {
        Recorder recorder = new Recorder();
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(recorder);
        searcher.search(null, UrlBuilder.getAppInfoUrl());
        // The first cancel returns true; a second returns false because the search has already
        // stopped.
        assertTrue(searcher.cancel());
        assertFalse(searcher.isRunning());
        assertFalse(searcher.cancel());
        awaitDelivery(recorder);
        // The extra wait and idle let any late post run, so the exact event list proves that no
        // finish or failure followed the cancel.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, cancel]", recorder.events.toString());
        assertEquals(Looper.getMainLooper().getThread(), recorder.deliveryThread);
    }

    @Test
    public void standInAnswersTheInitialChecks() throws Exception {
        JSONObject transferType = search(UrlBuilder.getTransferTypeUrl()).result.getJson();
        assertEquals("1", transferType.getString("android_transfer"));

        // Near Yokohama station (35.4658, 139.6223): the nearest node is in Kanagawa.
        JSONObject nearby = search(UrlBuilder.getPrefectureUrl(35466000, 139623000)).result.getJson();
        JSONObject first = nearby.getJSONArray("nodes").getJSONObject(0);
        assertEquals("1009", first.getString("nodeId"));
        assertEquals("神奈川県", first.getString("prefectureName"));
        assertTrue(first.getInt("distance") < 200);
        // At 0, 0 the node list is empty.
        assertEquals(0, search(UrlBuilder.getPrefectureUrl(0, 0)).result.getJson().getJSONArray("nodes").length());

        // The station DB response is not JSON, so its value is the raw bytes.
        byte[] db = (byte[]) search(UrlBuilder.getLocalStationDbUrl()).result.getValue();
        // The bytes go to a temporary file because openDatabase needs a path.
        File file = File.createTempFile("station", ".db");
        FileOutputStream out = new FileOutputStream(file);
        out.write(db);
        out.close();
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by l.seq makes the last row the line's final station; line JT has 4 stations.
        Cursor cursor = sqlite.rawQuery("SELECT s.name, s.prefecture_name, v.version FROM station s, db_version v"
                + " JOIN station_line l ON l.node_id = s.node_id WHERE l.line_id = ? ORDER BY l.seq", new String[] {"JT"});
        assertEquals(4, cursor.getCount());
        cursor.moveToLast();
        assertEquals("横浜", cursor.getString(0));
        assertEquals("神奈川県", cursor.getString(1));
        assertEquals("2", cursor.getString(2));
        cursor.close();
        sqlite.close();
        file.delete();
    }
}
