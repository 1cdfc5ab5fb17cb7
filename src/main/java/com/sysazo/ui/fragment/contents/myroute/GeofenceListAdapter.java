package com.sysazo.ui.fragment.contents.myroute;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.local.nttransfer.R;

import java.util.List;

/**
 * ルートごとの出発地・到着地の通知地点. 行ごとに [0]=出発地、[1]=到着地 のチェックで
 * 進入の監視と通知を切り替える.
 */
public class GeofenceListAdapter extends ArrayAdapter<List<GeofenceSpot>> {

    private final int mResource;

    public GeofenceListAdapter(Fragment fragment, int resource, List<List<GeofenceSpot>> routeGroups) {
        super(fragment.getActivity(), resource, routeGroups);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        List<GeofenceSpot> spots = getItem(position);
        bind((CheckBox) view.findViewById(R.id.geofence_setting_start), spots.get(0));
        bind((CheckBox) view.findViewById(R.id.geofence_setting_goal), spots.get(1));
        return view;
    }

    private void bind(CheckBox checkBox, final GeofenceSpot spot) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(spot.getTitle());
        checkBox.setChecked(spot.isEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spot.setStationEnabled(isChecked);
                spot.setFenceEnabled(isChecked);
            }
        });
    }
}
