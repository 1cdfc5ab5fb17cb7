/*
 * List adapter for the stop list in which a specified-train user picks the station to get off at,
 * showing each stop's name and its arrival time as hours and minutes.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.util.DateUtil;

import java.util.List;

/**
 * 列車指定で下車駅を選ぶ停車駅一覧の行.
 */
public class SpecifiedTrainStopAdapter extends ArrayAdapter<StopNode> {

    private final LayoutInflater inflater;

    public SpecifiedTrainStopAdapter(Context context, List<StopNode> nodes) {
        super(context, 0, nodes);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both texts are reset on every bind so no stale stop data
        // remains.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.stop_station_list_item, parent, false);
        // ArrayAdapter keeps the list given to the constructor as its rows, so changes to that
        // list appear after notifyDataSetChanged.
        StopNode node = getItem(position);
        ((TextView) view.findViewById(R.id.stop_station_name)).setText(node.getStationName());
        // the server's arrival time is yyyyMMddHHmm; the row shows HH:mm
        ((TextView) view.findViewById(R.id.stop_station_time)).setText(DateUtil.convert(node.getArrivalTime(),
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm, DateUtil.DateFormatType.DATETIME_HH_mm));
        return view;
    }
}
