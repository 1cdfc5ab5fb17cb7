/*
 * Shows fare memos as an expandable list of years, each opening into its months, with every month
 * row showing how many memos it holds. Year keys are copied once in the constructor, while month
 * keys are read from the inner LinkedHashMap on every call, so months appear in insertion order.
 * Each position is mapped to a key first and then looked up in the map, which the adapter reads
 * but does not copy. Years added to the map after construction do not appear, because the key list
 * is not rebuilt.
 */
package com.sysazo.ui.fragment.contents.farememo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 運賃メモの年(グループ)・月(子)の一覧. Groups and children keep the map's order.
 */
public class FareMemoExpandableAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final Map<String, LinkedHashMap<String, ArrayList<FareMemo>>> groupedMemos;
    private final List<String> groupKeys;

    /**
     * @param groupedMemos 年 → 月 → その月のメモ
     */
    public FareMemoExpandableAdapter(Context context, Map<String, LinkedHashMap<String, ArrayList<FareMemo>>> groupedMemos) {
        this.context = context;
        this.groupedMemos = groupedMemos;
        // Copying the keys gives index access to years; the map's own iteration order decides the
        // group order.
        this.groupKeys = new ArrayList<String>(groupedMemos.keySet());
    }

    /**
     * @return グループの年
     */
    public String getGroupKey(int groupPosition) {
        return groupKeys.get(groupPosition);
    }

    /**
     * @return 子の月
     */
    public String getChildKey(int groupPosition, int childPosition) {
        // Builds a list of the year's month keys on every call to reach the n-th one, since a map
        // has no index access. With three months, position 2 gives the month inserted last.
        return new ArrayList<String>(groupedMemos.get(getGroupKey(groupPosition)).keySet()).get(childPosition);
    }

    @Override
    public int getGroupCount() {
        return groupKeys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupedMemos.get(getGroupKey(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupedMemos.get(getGroupKey(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupedMemos.get(getGroupKey(groupPosition)).get(getChildKey(groupPosition, childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions and stable ids are reported as false, so the list does not rely on
     * ids across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.fare_memo_group_year, getGroupKey(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String month = getChildKey(groupPosition, childPosition);
        // The count is the size of that month's memo list and is passed, together with the month,
        // to the fare_memo_child_month format.
        int count = groupedMemos.get(getGroupKey(groupPosition)).get(month).size();
        ((TextView) view.findViewById(android.R.id.text1)).setText(context.getString(R.string.fare_memo_child_month, month, count));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
