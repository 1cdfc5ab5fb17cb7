/*
 * Lists station and bus stop history entries by node name, one text row each.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;

import java.util.ArrayList;

/**
 * フリーワード検索画面の駅・バス停の履歴一覧のアダプタ.
 */
public class FreewordHistoryAdapter extends ArrayAdapter<HistoryItem> {

    public FreewordHistoryAdapter(Context context, ArrayList<HistoryItem> items) {
        super(context, R.layout.cmn_expandable_list_child_layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when there is no view to reuse; either way text1 is overwritten with
            // the entry's node name.
            view = LayoutInflater.from(getContext()).inflate(R.layout.cmn_expandable_list_child_layout, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNodeName());
        return view;
    }
}
