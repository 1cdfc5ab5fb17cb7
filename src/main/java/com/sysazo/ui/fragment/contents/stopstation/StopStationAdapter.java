/*
 * List adapter for a train's stop list that finds the boarding section once in the constructor and
 * reuses it on every bind. The start row shows the given departure time when one is set. Other
 * rows show arrival times as hours and minutes. Rows from the start through the goal get bold
 * names.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.util.DateUtil;

import java.util.List;

/**
 * 停車駅一覧の行. 乗車区間（出発駅から到着駅まで）の駅を太字にする.
 */
public class StopStationAdapter extends ArrayAdapter<StopNode> {

    private final LayoutInflater inflater;

    /**
     * Index of the first node that matches the start id, or -1 when none does, in which case no
     * row is bold.
     */
    private final int startIndex;

    /**
     * Index of the first goal match after the start, or -1; with -1 the bold section runs to the
     * last stop.
     */
    private final int goalIndex;

    private final String time;

    /**
     * @param time 出発時刻（出発駅の行に出す）. null 可
     */
    public StopStationAdapter(Context context, List<StopNode> nodes, String startNodeId, String goalNodeId,
            String time) {
        super(context, 0, nodes);
        this.inflater = LayoutInflater.from(context);
        this.time = time;
        int start = -1;
        int goal = -1;
        // Example: nodes A, B, C, D with start B and goal D give startIndex 1 and goalIndex 3. A
        // goal match before the start is ignored. When the start and goal ids are equal, the goal
        // is the next occurrence of that id.
        for (int i = 0; i < nodes.size(); i++) {
            String nodeId = nodes.get(i).getNodeId();
            if (start < 0 && TextUtils.equals(nodeId, startNodeId)) {
                start = i;
            } else if (start >= 0 && goal < 0 && TextUtils.equals(nodeId, goalNodeId)) {
                goal = i;
            }
        }
        this.startIndex = start;
        this.goalIndex = goal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.stop_station_list_item, parent, false);
        StopNode node = getItem(position);
        TextView nameText = (TextView) view.findViewById(R.id.stop_station_name);
        TextView timeText = (TextView) view.findViewById(R.id.stop_station_time);
        nameText.setText(node.getStationName());
        if (position == startIndex && !TextUtils.isEmpty(time)) {
            timeText.setText(time);
        } else {
            // the server's arrival time is yyyyMMddHHmm (the timetable reads it so); the row shows HH:mm
            timeText.setText(DateUtil.convert(node.getArrivalTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm,
                    DateUtil.DateFormatType.DATETIME_HH_mm));
        }
        boolean inSection = startIndex >= 0 && position >= startIndex && (goalIndex < 0 || position <= goalIndex);
        // The typeface is set on every bind because a recycled row may still be bold from another
        // position.
        nameText.setTypeface(null, inSection ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
