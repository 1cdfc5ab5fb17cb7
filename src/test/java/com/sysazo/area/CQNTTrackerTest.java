package com.sysazo.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;

import com.sysazo.area.data.CQNTData;
import com.sysazo.area.data.CQNTSignalStrengthData;
import com.sysazo.area.data.CQNTSystemInfo;
import com.sysazo.area.manager.CQNTDatabaseManager;
import com.sysazo.area.property.CQNTConfig;
import com.sysazo.ui.activity.MainActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CQNTTrackerTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // The tracker is one per process; Robolectric keeps statics between tests.
        Field instance = CQNTTracker.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        CQNTTracker.getInstance().setCQEnable(CQNTConfig.CQEnableType.NONE);
    }

    /** What the stand-in's receiver has stored so far. */
    private JSONObject received() throws Exception {
        InputStream in = new URL(server.getBaseUrl() + "receiver/storage/update.json").openStream();
        try {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    private static void waitForRows(CQNTDatabaseManager db, int rows) {
        for (int i = 0; i < 100 && db.getDataSize() != rows; i++) {
            StartFlow.settle(50);
        }
        assertEquals(rows, db.getDataSize());
    }

    @Test
    public void theStartSamplesEachShownScreenAndLeavingItCommitsTheBatch() throws Exception {
        Activity top = StartFlow.follow(MainActivity.class, new ArrayList<String>());
        assertTrue(top instanceof TopActivity);
        // The main screen's resume took one sample towards the app's server, kept in the provider.
        CQNTDatabaseManager db = new CQNTDatabaseManager(top);
        waitForRows(db, 1);
        assertEquals("0", db.getQuaryData()[0].get("cSts"));

        // Leaving the screen sends the stored sample to the receiver and deletes it.
        new Instrumentation().callActivityOnPause(top);
        waitForRows(db, 0);
        JSONArray rows = received().getJSONArray("rows");
        assertEquals(1, rows.length());
        assertEquals(14, rows.getJSONObject(0).getString("cDate").length());
    }

    private static CQNTData sample(int i) {
        CQNTData data = new CQNTData();
        data.comDate = String.valueOf(20240101000000L + i);
        data.startSystemInfo = new CQNTSystemInfo();
        data.endSystemInfo = new CQNTSystemInfo();
        data.signalStrengthData = new CQNTSignalStrengthData();
        return data;
    }

    @Test
    public void batchesHoldTheThirtyOldestAndOnlySentRowsAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CQNTDatabaseManager db = new CQNTDatabaseManager(context);
        CQNTTracker.createInstance(context, CQNTConfig.ProductType.NTTRANSFER, "uuid-1");
        CQNTTracker tracker = CQNTTracker.getInstance();
        for (int i = 0; i < 35; i++) {
            db.insertData(sample(i));
        }

        // Disabled: nothing is sent, nothing deleted.
        tracker.commit();
        StartFlow.settle(300);
        assertEquals(35, db.getDataSize());
        assertEquals(0, received().getInt("stored"));

        // A forced commit sends the 30 oldest and deletes them; the 5 left are under the batch
        // size and the commit interval has just restarted, so they wait.
        tracker.setCQEnable(CQNTConfig.CQEnableType.ENABLE);
        tracker.commit();
        waitForRows(db, 5);
        StartFlow.settle(300);
        JSONObject stored = received();
        assertEquals("[30]", stored.getJSONArray("batches").toString());
        assertEquals("20240101000000", stored.getJSONArray("rows").getJSONObject(0).getString("cDate"));
        assertEquals("20240101000029", stored.getJSONArray("rows").getJSONObject(29).getString("cDate"));
        assertEquals("20240101000030", db.getQuaryData()[0].get("cDate"));

        // A sample taken while 30 or more rows wait commits without force: the 30 oldest go.
        for (int i = 35; i < 60; i++) {
            db.insertData(sample(i));
        }
        tracker.startCQ();
        tracker.dispatch();
        tracker.stopCQ();
        waitForRows(db, 1);
        StartFlow.settle(300);
        assertEquals("[30,30]", received().getJSONArray("batches").toString());

        // A refused upload deletes nothing: the same rows are offered again later.
        server.getServer().stop();
        tracker.commit();
        StartFlow.settle(500);
        assertEquals(1, db.getDataSize());
    }
}
