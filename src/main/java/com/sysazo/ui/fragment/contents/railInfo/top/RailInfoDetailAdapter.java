/*
 * Binds each station line's name and condition into a row with detail and detour buttons. Both
 * buttons forward to the ListView's item click with themselves as the view, so one
 * OnItemClickListener tells them apart by the view's id. The detour button shows only for lines
 * not running normally.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;

import java.util.List;

/**
 * 駅の路線ごとの運行情報。各行の「詳細」「迂回」ボタンは、押されたボタンを view として
 * ListView の OnItemClickListener に渡す。
 */
public class RailInfoDetailAdapter extends ArrayAdapter<RailInfoDetailData> {

    private final LayoutInflater inflater;

    public RailInfoDetailAdapter(Context context, List<RailInfoDetailData> details) {
        // Resource 0 is passed because getView always inflates its own layout and never uses
        // ArrayAdapter's default.
        super(context, 0, details);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rail_info_station_list_item, parent, false);
        }
        RailInfoDetailData detail = getItem(position);
        ((TextView) convertView.findViewById(R.id.rail_info_item_text_rail_name)).setText(detail.getRailName());
        // The condition supplies both the text resource and the color resource that is resolved
        // here.
        RailInfoCondition condition = detail.getConditionValue(getContext());
        TextView conditionView = (TextView) convertView.findViewById(R.id.rail_info_item_text_condition);
        conditionView.setText(condition.getTextResId());
        conditionView.setTextColor(getContext().getResources().getColor(condition.getColor()));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is cast to AdapterView, so this adapter works only inside an
                // AdapterView such as a ListView.
                AdapterView<?> list = (AdapterView<?>) parent;
                // Passing v instead of the row lets the listener see which button was pressed, at
                // this row's position.
                list.performItemClick(v, position, getItemId(position));
            }
        };
        // The listeners are set on every bind so a recycled row reports its new position.
        convertView.findViewById(R.id.rail_info_item_detail_btn).setOnClickListener(listener);
        View detourButton = convertView.findViewById(R.id.rail_info_item_detour_btn);
        // Visibility is set in both directions each time, because a recycled row may still hold
        // the previous row's state.
        detourButton.setOnClickListener(listener);
        // 平常運転の路線には迂回ボタンを出さない
        detourButton.setVisibility(condition == RailInfoCondition.NORMAL ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
