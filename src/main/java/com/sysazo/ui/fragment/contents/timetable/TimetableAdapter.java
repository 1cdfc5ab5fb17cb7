/*
 * Adapter for a station timetable made of hour header rows and train rows, both drawn from one
 * layout whose parts are shown or hidden by row kind. It keeps the full list and a current index
 * into it. getRows works out the visible rows on each call: the whole list normally, or in
 * restricted mode up to RESTRICTED_COUNT train rows from the current index. Counts, items, view
 * types and enabled state all go through getRows, so they agree. The current index also picks the
 * highlighted row, and both setters notify the list so it redraws.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 時刻表のリスト表示用アダプタ.<br>
 * 時の見出し行と列車の行を表示する. 移動区間から開いた時刻表（プレミアム会員でない場合）は、
 * 現在位置から列車{@link #RESTRICTED_COUNT}本だけを表示する.
 */
public class TimetableAdapter extends BaseAdapter {

    /** 制限表示での行数 */
    private static final int RESTRICTED_COUNT = 5;

    private final Context context;
    private final int layoutId;
    /**
     * Holds the caller's list itself, not a copy, so edits to that list show after the next
     * notification.
     */
    private List<TimetableItem> items = new ArrayList<TimetableItem>();
    /** 路線名の先頭部分（列車種別の表示から除く） */
    private final String railPrefix;
    private final String lineColor;
    /**
     * Fixed at construction: true only for a train-search timetable when AppProperty reports no
     * premium membership, so a later change in membership does not affect this adapter.
     */
    private final boolean restricted;
    /**
     * Index into the full item list, not into the visible rows; -1 means no current row.
     */
    private int currentPosition = -1;

    /**
     * @param nodeId 時刻表の駅（表示には使わない）
     */
    public TimetableAdapter(Context context, int layoutId, List<TimetableItem> items, String nodeId,
            String railPrefix, String lineColor, boolean trainSearch) {
        this.context = context;
        this.layoutId = layoutId;
        if (items != null) {
            this.items = items;
        }
        this.railPrefix = railPrefix;
        this.lineColor = lineColor;
        this.restricted = trainSearch && !AppProperty.isPremiumMember(context);
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        notifyDataSetChanged();
    }

    public void setItems(List<TimetableItem> items) {
        this.items = items != null ? items : new ArrayList<TimetableItem>();
        notifyDataSetChanged();
    }

    /** 表示する行. 制限表示では現在位置からの列車{@link #RESTRICTED_COUNT}本（見出し行なし） */
    private List<TimetableItem> getRows() {
        if (!restricted) {
            return items;
        }
        List<TimetableItem> rows = new ArrayList<TimetableItem>();
        // Example: items [7 header, 7:05, 7:20, 8 header, 8:01, 8:15, 8:40, 8:55] with current
        // index 1 give 7:05, 7:20, 8:01, 8:15, 8:40; with index -1 the loop never runs and the
        // list is empty.
        for (int i = Math.max(currentPosition, 0); currentPosition >= 0 && i < items.size() && rows.size() < RESTRICTED_COUNT; i++) {
            if (!items.get(i).isHeader()) {
                rows.add(items.get(i));
            }
        }
        return rows;
    }

    @Override
    public int getCount() {
        return getRows().size();
    }

    @Override
    public TimetableItem getItem(int position) {
        return getRows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Headers and trains are separate view types, so the ListView only recycles a row into
        // another row of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        TimetableItem item = getItem(position);
        TextView hourText = (TextView) view.findViewById(R.id.tmt_result_list_item_hour);
        View trainRow = view.findViewById(R.id.tmt_result_list_item_train);
        if (item.isHeader()) {
            hourText.setVisibility(View.VISIBLE);
            hourText.setText(context.getString(R.string.tmt_result_hour, item.getHour()));
            if (!TextUtils.isEmpty(lineColor)) {
                // The background is set only when a line color exists; otherwise the layout's own
                // background stays.
                hourText.setBackgroundColor(Color.parseColor(lineColor));
            }
            trainRow.setVisibility(View.GONE);
            // Returning here leaves the train fields unbound, which does not show because the
            // train part is hidden.
            return view;
        }
        hourText.setVisibility(View.GONE);
        trainRow.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tmt_result_list_item_time))
                .setText(context.getString(R.string.tmt_result_time, item.getHour(), item.getMinute()));
        ((TextView) view.findViewById(R.id.tmt_result_list_item_type)).setText(trainTypeLabel(item));
        TextView destination = (TextView) view.findViewById(R.id.tmt_result_list_item_destination);
        destination.setText(item.getArrivalStationName() != null ? item.getArrivalStationName() : "");
        TextView firstStop = (TextView) view.findViewById(R.id.tmt_result_list_item_first_stop);
        firstStop.setVisibility(TextUtils.isEmpty(item.getFirstStopMark()) ? View.GONE : View.VISIBLE);
        // 現在位置の列車を強調する
        view.setSelected(currentPosition >= 0 && currentPosition < items.size() && item == items.get(currentPosition));
        return view;
    }

    /**
     * Strips the rail-name prefix only when something remains after it: with prefix "Line ", "Line
     * Rapid" becomes "Rapid" while "Line " alone stays as it is; a null type gives an empty
     * string.
     */
    private String trainTypeLabel(TimetableItem item) {
        String type = item.getTrainType() != null ? item.getTrainType() : "";
        if (!TextUtils.isEmpty(railPrefix) && type.startsWith(railPrefix) && type.length() > railPrefix.length()) {
            type = type.substring(railPrefix.length());
        }
        return type;
    }
}
