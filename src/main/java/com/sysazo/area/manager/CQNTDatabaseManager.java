/*
 * Keeps samples in the cqnts table. Inserts, counts and deletes go through the content resolver at
 * CQNTContract's URI, while batch reads open the database directly through CQNTDatabaseHelper. The
 * tracker keeps at most 150 rows and uploads at most 30 at a time, and it always deletes the
 * lowest _id values first, so the table behaves as a FIFO queue.
 */
package com.sysazo.area.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sysazo.commons.log.Logger;
import com.sysazo.area.data.CQNTData;
import com.sysazo.area.property.CQNTConfig;
import com.sysazo.area.provider.CQNTContract;
import com.sysazo.area.provider.CQNTDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class CQNTDatabaseManager {

    private Context mContext;
    /**
     * The tracker enforces this cap after each insert. The value sent through getRequestMaxSize
     * also bounds getQuaryData.
     */
    private int mRegistMaxSize = 150;
    private int mRequestMaxSize = 30;

    public CQNTDatabaseManager(Context context) {
        this.mContext = context;
        this.mRegistMaxSize = 150;
        this.mRequestMaxSize = 30;
    }

    public void insertData(CQNTData data) {
        this.mContext.getContentResolver().insert(CQNTContract.Cqnts.CONTENT_URI, data.getCQNTContentValues());
    }

    public int getDataSize() {
        // The count(*) projection returns a single row whose first column is the row count.
        Cursor cursor = this.mContext.getContentResolver().query(CQNTContract.Cqnts.CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public void deleteData(int count) {
        // Deletes the count rows with the lowest _id, which are the oldest. A LIMIT of 0 deletes
        // nothing; a negative one makes SQLite remove every row.
        this.mContext.getContentResolver().delete(CQNTContract.Cqnts.CONTENT_URI, "_id IN (SELECT _id FROM cqnts ORDER BY _id LIMIT ?)", new String[]{String.valueOf(count)});
    }

    public Map<String, Object>[] getQuaryData() {
        CQNTDatabaseHelper helper = new CQNTDatabaseHelper(this.mContext);
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        Map[] rows;
        try {
            // Ordering by _id ascending returns the oldest rows first. The LIMIT is appended to
            // the orderBy string.
            Cursor cursor = writableDatabase.query("cqnts", null, null, null, null, null, "_id ASC LIMIT " + this.mRequestMaxSize);
            cursor.moveToFirst();
            int count = cursor.getCount();
            // The array matches the cursor, holding 0 to 30 rows. An empty table gives a
            // zero-length array.
            rows = new HashMap[count];
            for (int i = 0; i < count; i++) {
                StringBuilder stringBuilder = null;
                if (CQNTConfig.isDebug) {
                    stringBuilder = new StringBuilder();
                }
                Map row = new HashMap();
                // Starting at column 1 leaves the first column out of each map. Every value is
                // read as a String.
                for (int column = 1; column < cursor.getColumnCount(); column++) {
                    if (stringBuilder != null) {
                        stringBuilder.append(", " + cursor.getColumnName(column) + " : " + cursor.getString(column));
                    }
                    row.put(cursor.getColumnName(column), cursor.getString(column));
                }
                rows[i] = row;
                cursor.moveToNext();
                if (stringBuilder != null) {
                    Logger.debug("data" + "=" + stringBuilder.toString());
                }
            }
            cursor.close();
        } finally {
            // The helper is closed in finally even if the query throws.
            helper.close();
        }
        return rows;
    }

    public int getRegistMaxSize() {
        return this.mRegistMaxSize;
    }

    public int getRequestMaxSize() {
        return this.mRequestMaxSize;
    }
}
