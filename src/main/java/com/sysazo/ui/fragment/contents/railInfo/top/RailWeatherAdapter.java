/*
 * Shows weather alerts as an expandable list. Each RailWeatherInfo in the held list is one group
 * row that shows its rail name, and each of its alert strings is a child row beneath it. Every
 * group and child lookup indexes straight into the held list, so the positions the list view
 * passes must stay within the current list size and alert sizes.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 天候情報の一覧。路線ごとのグループに警報・注意報を並べる。
 */
public class RailWeatherAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    /**
     * Held as given, not copied. A null list from the constructor becomes an empty list, so the
     * counts below return 0 instead of failing.
     */
    private final List<RailWeatherInfo> weatherList;

    public RailWeatherAdapter(Context context, List<RailWeatherInfo> weatherList) {
        this.inflater = LayoutInflater.from(context);
        this.weatherList = weatherList != null ? weatherList : new ArrayList<RailWeatherInfo>();
    }

    @Override
    public int getGroupCount() {
        return weatherList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return weatherList.get(groupPosition).getAlerts().size();
    }

    @Override
    public RailWeatherInfo getGroup(int groupPosition) {
        return weatherList.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return weatherList.get(groupPosition).getAlerts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: an id follows a row's
        // position, not its content.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list view has no recycled row to reuse; a recycled row
            // already has text1 and only needs new text.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getRailName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Alert rows are for reading and cannot be selected.
        return false;
    }
}
