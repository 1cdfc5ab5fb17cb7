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
     * At most 150 rows are kept and at most 30 are sent per upload batch.
     */
    private int mRegistMaxSize = 150;
    private int mRequestMaxSize = 30;

    public CQNTDatabaseManager(Context context) {
        this.mContext = context;
        this.mRegistMaxSize = 150;
        this.mRequestMaxSize = 30;
    }

    public void insertData(CQNTData cQNTData) {
        this.mContext.getContentResolver().insert(CQNTContract.Cqnts.CONTENT_URI, cQNTData.getCQNTContentValues());
    }

    public int getDataSize() {
        // Expects a cursor holding one row with the row count.
        Cursor query = this.mContext.getContentResolver().query(CQNTContract.Cqnts.CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
        query.moveToFirst();
        int i = query.getInt(0);
        query.close();
        return i;
    }

    public void deleteData(int i) {
        // Deletes the i rows with the lowest _id, which are the oldest. A LIMIT of 0 deletes
        // nothing; a negative one makes SQLite remove every row.
        this.mContext.getContentResolver().delete(CQNTContract.Cqnts.CONTENT_URI, "_id IN (SELECT _id FROM cqnts ORDER BY _id LIMIT ?)", new String[]{String.valueOf(i)});
    }

    /**
     * Returns up to mRequestMaxSize of the oldest rows as column-name maps. The first column is
     * skipped and every value is read as a string.
     */
    public Map<String, Object>[] getQuaryData() {
        CQNTDatabaseHelper cQNTDatabaseHelper = new CQNTDatabaseHelper(this.mContext);
        SQLiteDatabase writableDatabase = cQNTDatabaseHelper.getWritableDatabase();
        Map[] mapArr;
        try {
            Cursor query = writableDatabase.query("cqnts", null, null, null, null, null, "_id ASC LIMIT " + this.mRequestMaxSize);
            query.moveToFirst();
            int count = query.getCount();
            mapArr = new HashMap[count];
            for (int i = 0; i < count; i++) {
                StringBuilder stringBuilder = null;
                if (CQNTConfig.isDebug) {
                    stringBuilder = new StringBuilder();
                }
                Map hashMap = new HashMap();
                for (int i2 = 1; i2 < query.getColumnCount(); i2++) {
                    if (stringBuilder != null) {
                        stringBuilder.append(", " + query.getColumnName(i2) + " : " + query.getString(i2));
                    }
                    hashMap.put(query.getColumnName(i2), query.getString(i2));
                }
                mapArr[i] = hashMap;
                query.moveToNext();
                if (stringBuilder != null) {
                    Logger.debug("data" + "=" + stringBuilder.toString());
                }
            }
            query.close();
        } finally {
            // The helper is closed even if the query throws.
            cQNTDatabaseHelper.close();
        }
        return mapArr;
    }

    public int getRegistMaxSize() {
        return this.mRegistMaxSize;
    }

    public int getRequestMaxSize() {
        return this.mRequestMaxSize;
    }
}
