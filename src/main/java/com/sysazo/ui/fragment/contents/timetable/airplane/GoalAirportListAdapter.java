/*
 * List adapter that shows each GoalAirportItem as one row with its node name. A tap is forwarded
 * to the OnSelectAirportListener as an AirportData built from the node's name and id, with isRoot
 * false. Rows reuse their ViewHolder through the view tag. The last row gets a different
 * background drawable from the rows above it.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.List;

public class GoalAirportListAdapter extends ArrayAdapter<GoalAirportItem> {

    class ViewHolder {
        private TextView mGoalAirportText;
    }

    private LayoutInflater mInflater;
    private OnSelectAirportListener mListener;
    /**
     * The same list given to the superclass, kept here only to find the last position.
     */
    private List<GoalAirportItem> mGoalAirportItemList;

    public GoalAirportListAdapter(Context context, int textViewResourceId,
            List<GoalAirportItem> itemList, OnSelectAirportListener listener) {
        super(context, textViewResourceId, itemList);
        mInflater = LayoutInflater.from(context);
        mGoalAirportItemList = itemList;
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.airport_select_item, null);
            holder = new ViewHolder();
            holder.mGoalAirportText = (TextView) view.findViewById(R.id.tmt_airport_select_item_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final GoalAirportItem airportItem = getItem(position);
        holder.mGoalAirportText.setText(airportItem.getNodeData().getName());
        // A fresh click listener is set on every bind, so a recycled row reports the item it
        // currently shows, not the one it was first inflated for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelectAirport(new AirportData(airportItem.getNodeData().getName(), airportItem.getNodeData().getNodeId()), false);
            }
        });
        // For a list of 3 items, positions 0 and 1 get the normal selector and position 2 gets the
        // bottom selector.
        if (position < mGoalAirportItemList.size() - 1) {
            view.setBackgroundResource(R.drawable.cmn_list_item_selector);
        } else {
            view.setBackgroundResource(R.drawable.cmn_list_item_bottom_selector);
        }
        return view;
    }
}
