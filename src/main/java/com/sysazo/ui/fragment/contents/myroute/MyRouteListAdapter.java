/*
 * Shows registered my routes by start and goal name, and gives each row a delete button. Deleting
 * removes the item from this adapter and, when the hosting activity is MyRouteActivity, from that
 * activity's list.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.MyRouteActivity;

import java.util.List;

/**
 * 登録済みマイルートの一覧. 行の削除ボタンで一覧から外し、MyRouteActivity の一覧からも外す.
 */
public class MyRouteListAdapter extends ArrayAdapter<MyRouteItem> {

    private final Fragment mFragment;

    private final int mResource;

    public MyRouteListAdapter(Fragment fragment, int resource, List<MyRouteItem> items) {
        super(fragment.getActivity(), resource, items);
        mFragment = fragment;
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        // The item is captured as final so the click listener of this binding deletes this row's
        // route even after the view is recycled.
        final MyRouteItem item = getItem(position);
        ((TextView) view.findViewById(R.id.my_route_list_item_start)).setText(item.getStartName());
        ((TextView) view.findViewById(R.id.my_route_list_item_goal)).setText(item.getGoalName());
        view.findViewById(R.id.my_route_list_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove drops the item from its backing list and refreshes the rows.
                remove(item);
                // Under any other host activity only the adapter's list changes.
                if (mFragment.getActivity() instanceof MyRouteActivity) {
                    ((MyRouteActivity) mFragment.getActivity()).removeRouteItem(item);
                }
            }
        });
        return view;
    }
}
