/*
 * Keeps a station and bus-stop input history in node_history.db through one lazily created helper.
 * An entry is identified by node id plus node type: inserting first deletes any row with the same
 * pair, then writes the entry with a fresh updated value, and finally trims the table to the
 * MAX_HISTORY newest rows. Reads sort by updated and then _id, both descending, and the
 * synchronized methods share the class lock with getDatabase.
 */
package com.sysazo.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 駅・バス停の入力履歴. 同じ駅(ノードIDと種類)は1件にまとめ、新しい順に最大 {@link #MAX_HISTORY} 件残す.
 */
public final class NodeDataProvider {

    /** 残す履歴の件数. */
    public static final int MAX_HISTORY = 30;

    /**
     * 履歴(新しい順の ArrayList&lt;HistoryItem&gt;)を読むローダー.
     */
    public static class NodeDataLoader extends DataProviders.DataLoader {

        NodeDataLoader(Context context, DatabaseEvents.DatabaseListener listener) {
            super(context, listener);
        }

        @Override
        protected Object load() {
            // Nothing is caught here; DataLoader turns a RuntimeException from the read into a
            // null result.
            return getHistory(context);
        }
    }

    private static NodeHistoryDBHelper helper;

    private NodeDataProvider() {
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            helper = new NodeHistoryDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return helper.getWritableDatabase();
    }

    public static NodeDataLoader createLoader(Context context, DatabaseEvents.DatabaseListener listener) {
        return new NodeDataLoader(context, listener);
    }

    /**
     * @return 履歴(新しい順)
     */
    public static synchronized ArrayList<HistoryItem> getHistory(Context context) {
        ArrayList<HistoryItem> list = new ArrayList<HistoryItem>();
        Cursor cursor = getDatabase(context).query(NodeHistoryDBHelper.TABLE_HISTORY, null, null, null, null, null,
                NodeHistoryDBHelper.COLUMN_UPDATED + " DESC, " + NodeHistoryDBHelper.COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new HistoryItem(
                        cursor.getString(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_NODE_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_NODE_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_KANA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_LONGITUDE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_LATITUDE)),
                        HistoryItem.SuggestNodeType.fromValue(
                                cursor.getInt(cursor.getColumnIndexOrThrow(NodeHistoryDBHelper.COLUMN_NODE_TYPE)))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 履歴の先頭に入れる(同じ駅の古い履歴は消す). nullは無視する.
     */
    public static void saveHistory(Context context, HistoryItem item) {
        if (item == null) {
            return;
        }
        // Wraps the single item in a list so that it takes the same delete, insert and trim path
        // as a batch.
        List<HistoryItem> list = new ArrayList<HistoryItem>();
        list.add(item);
        insertHistory(context, list);
    }

    /**
     * 複数の履歴を並び順に入れる(先頭のものが最も新しくなる). nullの要素は無視する.
     */
    public static synchronized void insertHistory(Context context, List<HistoryItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDatabase(context);
        // One clock reading serves the whole batch; order inside the batch comes from the offsets
        // added below, not from separate clock reads.
        long now = System.currentTimeMillis();
        // The deletes, inserts and trim run in one transaction, so a failure part way through
        // leaves the previous history intact.
        db.beginTransaction();
        try {
            // Going from the end means the first list item is written last; if the list holds the
            // same node twice, the earlier occurrence deletes the later one and is the one kept.
            for (int i = items.size() - 1; i >= 0; i--) {
                HistoryItem item = items.get(i);
                if (item == null || item.getNodeId() == null) {
                    continue;
                }
                delete(db, item);
                ContentValues values = new ContentValues();
                values.put(NodeHistoryDBHelper.COLUMN_NODE_ID, item.getNodeId());
                values.put(NodeHistoryDBHelper.COLUMN_NODE_NAME, item.getNodeName());
                values.put(NodeHistoryDBHelper.COLUMN_KANA, item.getKana());
                values.put(NodeHistoryDBHelper.COLUMN_LONGITUDE, item.getLongitude());
                values.put(NodeHistoryDBHelper.COLUMN_LATITUDE, item.getLatitude());
                values.put(NodeHistoryDBHelper.COLUMN_NODE_TYPE, typeOf(item));
                // The offsets rank the batch: with 3 items, index 2 gets now+1, index 1 gets now+2
                // and index 0 gets now+3, so index 0 is the newest. A skipped null item still uses
                // up its offset.
                values.put(NodeHistoryDBHelper.COLUMN_UPDATED, now + (items.size() - i));
                db.insert(NodeHistoryDBHelper.TABLE_HISTORY, null, values);
            }
            // 古いものから上限を超えた分を消す
            db.execSQL("DELETE FROM " + NodeHistoryDBHelper.TABLE_HISTORY + " WHERE " + NodeHistoryDBHelper.COLUMN_ID
                    + " NOT IN (SELECT " + NodeHistoryDBHelper.COLUMN_ID + " FROM " + NodeHistoryDBHelper.TABLE_HISTORY
                    + " ORDER BY " + NodeHistoryDBHelper.COLUMN_UPDATED + " DESC, " + NodeHistoryDBHelper.COLUMN_ID
                    + " DESC LIMIT ?)", new Object[] {MAX_HISTORY});
            // Reached only after the trim, which keeps the 30 rows that come first in read order
            // and deletes the rest, for example the single oldest row when there are 31.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return 消した件数
     */
    public static synchronized int deleteHistory(Context context, HistoryItem item) {
        // Without a node id nothing can match, so this returns 0.
        if (item == null || item.getNodeId() == null) {
            return 0;
        }
        return delete(getDatabase(context), item);
    }

    private static int delete(SQLiteDatabase db, HistoryItem item) {
        // Matching on both id and type keeps a station and a bus stop that share a node id as
        // separate entries.
        return db.delete(NodeHistoryDBHelper.TABLE_HISTORY, NodeHistoryDBHelper.COLUMN_NODE_ID + " = ? AND "
                + NodeHistoryDBHelper.COLUMN_NODE_TYPE + " = ?", new String[] {item.getNodeId(), String.valueOf(typeOf(item))});
    }

    private static int typeOf(HistoryItem item) {
        // A missing type counts as STATION on both insert and delete, so an item without a type
        // finds the row it was saved as.
        return (item.getNodeType() != null ? item.getNodeType() : HistoryItem.SuggestNodeType.STATION).getValue();
    }
}
