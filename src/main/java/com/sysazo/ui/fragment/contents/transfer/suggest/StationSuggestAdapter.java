/*
 * Supplies station suggestions to an auto-complete field. When filtering runs, the typed text is
 * trimmed and query looks up stations whose name or kana starts with it. It drops any not in
 * filterNodeIds, orders the rest nearest-first when a position is known, and copies at most LIMIT
 * rows into an in-memory cursor that bindView then shows. convertToString writes the chosen row's
 * name into the field, and findCursorByText later finds a row again by exact name. Touches on each
 * row go to the optional listener.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.localstation.LocalStationDBProvider;
import com.sysazo.provider.localstation.LocalStationSchema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * 駅名の入力候補. 端末の駅データベースから、駅名・かなが入力で始まる駅を探す.
 * 行は列 _id(ノードID), name, lon, lat(ミリ秒), kana を持つ Cursor.
 */
public class StationSuggestAdapter extends CursorAdapter {

    /** 候補の最大数 */
    private static final int LIMIT = 50;

    /**
     * The order here must match the row arrays built in query; distance reads longitude and
     * latitude at indexes 2 and 3.
     */
    private static final String[] COLUMNS = {"_id", "name", "lon", "lat", "kana"};

    /**
     * 候補の行に触れたときの通知.
     */
    public interface StationSuggestTouchListener {
        boolean onTouch(View view, MotionEvent motionEvent);
    }

    private final LayoutInflater inflater;

    private final int longitude;

    private final int latitude;

    private final Set<String> filterNodeIds;

    private StationSuggestTouchListener touchListener;

    /**
     * @param longitude     現在地の経度(ミリ秒). 不明なら -1
     * @param latitude      現在地の緯度(ミリ秒). 不明なら -1
     * @param filterNodeIds 候補をこのノードIDに限る. null・空なら限らない
     */
    public StationSuggestAdapter(Context context, int longitude, int latitude, Set<String> filterNodeIds) {
        super(context, null, 0);
        this.inflater = LayoutInflater.from(context);
        this.longitude = longitude;
        this.latitude = latitude;
        this.filterNodeIds = filterNodeIds;
    }

    public void setOnSuggestTouchListener(StationSuggestTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint stays null. query answers null, or text that trims to nothing, with an
        // empty cursor and never touches the provider.
        return query(constraint != null ? constraint.toString().trim() : null);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * 表示中の候補から駅名が text と一致する行を探す.
     *
     * @return 一致した行に位置づけた Cursor. なければ null
     */
    public Cursor findCursorByText(String text) {
        // Works on the adapter's own cursor, not a copy. On a match, the caller gets that cursor
        // positioned on the matching row. On no match, the cursor is left on the last row that was
        // checked.
        Cursor cursor = getCursor();
        if (cursor == null || TextUtils.isEmpty(text)) {
            return null;
        }
        int nameIndex = cursor.getColumnIndex("name");
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i) && text.equals(cursor.getString(nameIndex))) {
                return cursor;
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.trn_suggest_station_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.trn_suggestList_stationName))
                .setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.trn_suggestList_kana))
                .setText(cursor.getString(cursor.getColumnIndex("kana")));
        // A fresh listener is set on every bind because list item views are reused. touchListener
        // is read at touch time, so one set later still applies. With no listener the touch is not
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchListener != null && touchListener.onTouch(v, event);
            }
        });
    }

    private Cursor query(String text) {
        MatrixCursor result = new MatrixCursor(COLUMNS);
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        Uri uri = Uri.withAppendedPath(LocalStationDBProvider.getContentUri(), LocalStationSchema.TABLE_STATION);
        // Both columns are matched as prefixes through text + "%". Rows arrive sorted by kana, and
        // that order stands when no position is known.
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                LocalStationSchema.COLUMN_NAME + " LIKE ? OR " + LocalStationSchema.COLUMN_KANA + " LIKE ?",
                new String[] {text + "%", text + "%"}, LocalStationSchema.COLUMN_KANA);
        if (cursor == null) {
            return result;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        try {
            while (cursor.moveToNext()) {
                String nodeId = cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NODE_ID));
                // An empty set means no restriction, not no results; only a non-empty set filters.
                if (filterNodeIds != null && !filterNodeIds.isEmpty() && !filterNodeIds.contains(nodeId)) {
                    continue;
                }
                rows.add(new Object[] {nodeId,
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LONGITUDE_MS)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LATITUDE_MS)),
                        cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_KANA))});
            }
        } finally {
            cursor.close();
        }
        // 現在地が分かれば近い駅から並べる
        if (longitude >= 0 && latitude >= 0) {
            // Collections.sort is stable, so stations at equal distance keep their kana order.
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] lhs, Object[] rhs) {
                    return Long.compare(distance(lhs), distance(rhs));
                }
            });
        }
        // The limit is applied after filtering and sorting, so the 50 kept are the nearest matches
        // rather than the first 50 by kana.
        for (int i = 0; i < rows.size() && i < LIMIT; i++) {
            result.addRow(rows.get(i));
        }
        return result;
    }

    /**
     * Returns the squared distance in millisecond units, with no square root because only the
     * order is used. For example, offsets of 3000 and 4000 give 25,000,000. The math is done in
     * long because squaring differences in the millions would overflow int.
     */
    private long distance(Object[] row) {
        long dLon = (Integer) row[2] - longitude;
        long dLat = (Integer) row[3] - latitude;
        return dLon * dLon + dLat * dLat;
    }
}
