/*
 * Shows rails in one of two modes: in Delete mode each row has a delete button, and in any other
 * mode each row has a checkbox. Check state lives in checkedArray, one entry per row in list
 * order. Each entry starts as true when the registered list contains that row's item, so
 * MyRailItem's equals decides the match. Callers read the final selection through getCheckedArray.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * My路線の一覧。Add では各路線にチェックを付け(登録済みの路線は最初からチェック済み)、
 * Delete では各路線の削除ボタンでその路線の登録を外す。
 */
public class MyRailAdapter extends ArrayAdapter<MyRailItem> {

    private final Fragment fragment;
    private final int layoutId;
    private final MyRailActions.Mode mode;
    private final boolean[] checkedArray;

    public MyRailAdapter(Fragment fragment, int layoutId, List<MyRailItem> rails, List<MyRailItem> registered,
            MyRailActions.Mode mode) {
        // A null rail list becomes an empty one, so getCount is 0 and the check array is empty.
        super(fragment.getActivity(), layoutId, rails != null ? rails : new ArrayList<MyRailItem>());
        this.fragment = fragment;
        this.layoutId = layoutId;
        this.mode = mode;
        // Sized once from the initial count. Rows removed later in Delete mode do not shrink it,
        // and Delete mode never reads it.
        checkedArray = new boolean[getCount()];
        for (int i = 0; i < checkedArray.length; i++) {
            checkedArray[i] = registered != null && registered.contains(getItem(i));
        }
    }

    /**
     * 行ごとのチェックの状態(一覧と同じ順)。
     */
    public boolean[] getCheckedArray() {
        return checkedArray;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        final MyRailItem item = getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.my_rail_list_item_text);
        // When the item has node data, the node's name is added to the rail name through the
        // my_rail_item_format resource; otherwise only the rail name is shown.
        text.setText(item.getNodeData() != null
                ? getContext().getString(R.string.my_rail_item_format, item.getRailName(), item.getNodeData().getName())
                : item.getRailName());

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.my_rail_list_item_check);
        View deleteButton = convertView.findViewById(R.id.my_rail_list_item_delete);
        if (mode == MyRailActions.Mode.Delete) {
            checkBox.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes just this item with false to registerMyRails, then removes it from
                    // the adapter, which by default notifies the list of the change.
                    MyRailActions.getInstance().registerMyRails(fragment.getActivity(), null,
                            Collections.singletonList(item), false);
                    remove(item);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            // Clearing the old listener first stops setChecked on a recycled view from writing
            // into the previous row's slot.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedArray[position]);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The captured final position makes each listener write only the slot of the
                    // row it was bound for.
                    checkedArray[position] = isChecked;
                }
            });
        }
        return convertView;
    }
}
