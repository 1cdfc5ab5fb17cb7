/*
 * Feeds an expandable list with exactly two groups: history items in group 0 and registered rails
 * in group 1. getList picks the backing list for a group, and getChildrenCount, getChild and
 * getChildView all go through it. An empty group still reports one child. That child's getChild
 * value is null and its view becomes a placeholder row. The setters replace a list and call
 * notifyDataSetChanged, turning null into an empty list so getList never returns null.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 駅入力画面の一覧: 「駅の履歴」と「My路線」の2グループ。グループが空の場合は
 * android.R.id.empty の行を1つ出す。
 */
public class MyRailExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Index of the history group. Any other group index selects the rail list.
     */
    private static final int GROUP_HISTORY = 0;

    private final Context context;
    private final LayoutInflater inflater;
    private List<HistoryItem> suggestList;
    private List<MyRailItem> railList;

    public MyRailExpandableAdapter(Context context, List<HistoryItem> suggestList, List<MyRailItem> railList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Null lists are replaced by empty ones, so the size() call in getChildrenCount always has
        // a list to work on.
        this.suggestList = suggestList != null ? suggestList : new ArrayList<HistoryItem>();
        this.railList = railList != null ? railList : new ArrayList<MyRailItem>();
    }

    public void setSuggestList(List<HistoryItem> suggestList) {
        this.suggestList = suggestList != null ? suggestList : new ArrayList<HistoryItem>();
        notifyDataSetChanged();
    }

    public void setRailList(List<MyRailItem> railList) {
        this.railList = railList != null ? railList : new ArrayList<MyRailItem>();
        notifyDataSetChanged();
    }

    private List<?> getList(int groupPosition) {
        return groupPosition == GROUP_HISTORY ? suggestList : railList;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 空のグループには「ありません」の行を1つ出す
        return Math.max(1, getList(groupPosition).size());
    }

    @Override
    public String getGroup(int groupPosition) {
        return context.getString(groupPosition == GROUP_HISTORY ? R.string.my_rail_history_title : R.string.my_rail_registered_title);
    }

    /**
     * HistoryItem か MyRailItem。空のグループではnull。
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<?> list = getList(groupPosition);
        // An index past the end happens only for the single placeholder child of an empty group.
        // For example, an empty railList with childPosition 0 gives null.
        return childPosition < list.size() ? list.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; a new view is inflated on every call.
        TextView view = (TextView) inflater.inflate(R.layout.cmn_list_section_layout, parent, false);
        view.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cmn_list_item_single_line, parent, false);
        TextView text = (TextView) view.findViewById(R.id.cmn_list_item_text);
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof HistoryItem) {
            text.setText(((HistoryItem) child).getNodeName());
        } else if (child instanceof MyRailItem) {
            MyRailItem rail = (MyRailItem) child;
            // With a station, the format string joins the rail name and the station name; without
            // one, the rail name is shown alone.
            text.setText(rail.getNodeData() != null
                    ? context.getString(R.string.my_rail_item_format, rail.getRailName(), rail.getNodeData().getName())
                    : rail.getRailName());
        } else {
            // Only the placeholder row gets this view id, which marks it apart from real rows. Its
            // text then picks the history or rail message by group.
            view.setId(android.R.id.empty);
            text.setText(groupPosition == GROUP_HISTORY ? R.string.my_rail_no_history : R.string.my_rail_no_data);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returns true for the placeholder row as well.
        return true;
    }
}
