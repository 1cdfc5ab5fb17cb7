/*
 * List adapter that draws one congestion-graph row per stop: the station name, a time, and a bar
 * whose level comes from the node's congestion string. The start station's row shows the given
 * departure time in place of the converted arrival time.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.content.Context;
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
 * 混雑グラフの行（駅名・時刻と混雑度の棒）.
 */
public class CrowdedGraphAdapter extends ArrayAdapter<StopNode> {

    private final LayoutInflater inflater;

    private final String startNodeId;

    private final String time;

    /**
     * @param time 出発時刻（出発駅の行に出す）. null 可
     */
    public CrowdedGraphAdapter(Context context, List<StopNode> nodes, String startNodeId, String time) {
        super(context, 0, nodes);
        this.inflater = LayoutInflater.from(context);
        this.startNodeId = startNodeId;
        this.time = time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every field is set on each bind, so nothing from
        // the previous stop stays visible.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.crowded_graph_list_item, parent, false);
        StopNode node = getItem(position);
        ((TextView) view.findViewById(R.id.crowded_graph_station_name)).setText(node.getStationName());
        // TextUtils.equals treats two nulls as equal, so a null startNodeId matches nodes with
        // null ids; an empty time never takes over and the row shows the arrival time.
        boolean isStart = TextUtils.equals(node.getNodeId(), startNodeId) && !TextUtils.isEmpty(time);
        ((TextView) view.findViewById(R.id.crowded_graph_time)).setText(isStart ? time
                : DateUtil.convert(node.getArrivalTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm,
                        DateUtil.DateFormatType.DATETIME_HH_mm));
        CrowdedGraphBarLayout bar = (CrowdedGraphBarLayout) view.findViewById(R.id.crowded_graph_bar_layout);
        bar.setDrawLevel(node.getCongestionLevel());
        return view;
    }
}
