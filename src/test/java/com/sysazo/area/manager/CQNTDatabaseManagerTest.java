/*
 * Checks CQNTDatabaseManager against CQNTProvider. Rows written through the resolver and through
 * the manager are counted together, deleteData drops the oldest, and getQuaryData returns each row
 * as a map of column to value.
 */
package com.sysazo.area.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import com.sysazo.area.data.CQNTData;
import com.sysazo.area.data.CQNTSystemInfo;
import com.sysazo.area.provider.CQNTContract;
import com.sysazo.area.provider.CQNTProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CQNTDatabaseManagerTest {

    private static CQNTData sample(String date) {
        CQNTData data = new CQNTData();
        data.comDate = date;
        data.startSystemInfo = new CQNTSystemInfo();
        data.endSystemInfo = new CQNTSystemInfo();
        // These SNR values are expected back as the space-joined string "30 25 18" under gSnrs.
        data.endSystemInfo.gpsSnrList = new int[]{30, 25, 18};
        data.signalStrengthData = new com.sysazo.area.data.CQNTSignalStrengthData();
        return data;
    }

    @Test
    public void storesSamplesAndDropsTheOldest() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under its authority, so the resolver insert below reaches the
        // same store the manager reads.
        Robolectric.setupContentProvider(CQNTProvider.class, CQNTContract.AUTHORITY);
        CQNTDatabaseManager manager = new CQNTDatabaseManager(context);

        Uri first = context.getContentResolver().insert(CQNTContract.Cqnts.CONTENT_URI,
                sample("20240101000000").getCQNTContentValues());
        assertEquals("1", CQNTContract.Cqnts.getItemId(first));
        manager.insertData(sample("20240101000001"));
        manager.insertData(sample("20240101000002"));
        assertEquals(3, manager.getDataSize());

        // Deleting two of three rows leaves only the newest, 000002.
        manager.deleteData(2);
        assertEquals(1, manager.getDataSize());
        Map<String, Object>[] batch = manager.getQuaryData();
        assertEquals(1, batch.length);
        assertEquals("20240101000002", batch[0].get("cDate"));
        assertEquals("30 25 18", batch[0].get("gSnrs"));
        // An untouched signal-strength object is expected to read as "-9999" for rsrp1.
        assertEquals("-9999", batch[0].get("rsrp1"));
        assertFalse(batch[0].containsKey("_id"));
    }
}
