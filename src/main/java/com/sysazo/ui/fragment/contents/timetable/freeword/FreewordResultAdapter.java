/*
 * Backs an expandable list of free-word search results, with the group index deciding between
 * stations and bus stops. Each query rebuilds a group's child list from the current
 * FreewordSearchResult and adds a string marker after the nodes when a next key is present. Counts
 * and children therefore always reflect the last setData call. getChildrenCount reports at least
 * one child, and getChild returns null past the real children, which getChildView turns into the
 * empty-result row.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.util.ArrayList;
import java.util.List;

/**
 * フリーワード検索の結果のアダプタ. グループ0が駅、グループ1がバス停.<br>
 * 子は{@link NodeData}で、続きがあるグループの末尾には「もっと見る」行（駅は"0"、バス停は"1"）を置く.
 * 該当がないグループには id が{@code android.R.id.empty}の行を1つ置く.
 */
public class FreewordResultAdapter extends BaseExpandableListAdapter {

    /**
     * Markers are plain strings, so getChildView tells them apart from NodeData by type. Callers
     * can read "0" or "1" from getChild to know which group to load more of.
     */
    private static final String MORE_STATION = "0";
    private static final String MORE_BUSSTOP = "1";

    private final Context context;
    private FreewordSearchResult data;

    public FreewordResultAdapter(Context context) {
        this.context = context;
    }

    public void setData(FreewordSearchResult data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** グループの子（空表示の行は含まない） */
    private List<Object> getChildren(int groupPosition) {
        List<Object> children = new ArrayList<Object>();
        // Before setData, or after setting null, both groups are empty and show only the empty
        // row.
        if (data == null) {
            return children;
        }
        // Group 0 is stations; every other index is treated as bus stops.
        if (groupPosition == 0) {
            children.addAll(data.getStations());
            // Three stations and a non-empty next key give four children, the last being "0".
            if (data.getStationNextKey() != null && data.getStationNextKey().length() > 0) {
                children.add(MORE_STATION);
            }
        } else {
            children.addAll(data.getBusStops());
            if (data.getBusStopNextKey() != null && data.getBusStopNextKey().length() > 0) {
                children.add(MORE_BUSSTOP);
            }
        }
        return children;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 該当なしでも空表示の行を1つ出す
        return Math.max(getChildren(groupPosition).size(), 1);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(groupPosition == 0 ? R.string.tmt_freeword_group_station : R.string.tmt_freeword_group_busstop);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<Object> children = getChildren(groupPosition);
        return childPosition < children.size() ? children.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, so hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.cmn_list_section_layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated on every call instead of reusing convertView, so the empty id set
        // below never carries over to a node row or a "more" row.
        View view = LayoutInflater.from(context).inflate(R.layout.cmn_expandable_list_child_layout, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        Object child = getChild(groupPosition, childPosition);
        if (child == null) {
            // Marks the row so it can be recognised by id as the no-result row.
            view.setId(android.R.id.empty);
            text.setText(groupPosition == 0 ? R.string.error_no_freeword_station : R.string.error_no_freeword_busstop);
        } else if (child instanceof NodeData) {
            text.setText(((NodeData) child).getName());
        } else {
            text.setText(R.string.tmt_freeword_more);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row reports selectable, including the empty and "more" rows.
        return true;
    }
}
