/*
 * Binds each route's pair of notification spots to two checkboxes in a row. A change of either
 * checkbox updates that spot's station flag and recomputes fence monitoring for both spots of the
 * route. Each row expects a group of at least two spots, start first and goal second, as
 * createGeofenceSpots builds them.
 */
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
 * その駅での通知を切り替える. どちらかの駅で通知するルートは両駅とも進入を監視する
 * (完了ボタンが両駅を登録し、通知履歴は両駅の進入で付く).
 */
public class GeofenceListAdapter extends ArrayAdapter<List<GeofenceSpot>> {

    private final int mResource;

    public GeofenceListAdapter(Fragment fragment, int resource, List<List<GeofenceSpot>> routeGroups) {
        super(fragment.getActivity(), resource, routeGroups);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given, which is why bind must replace listeners every time.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        List<GeofenceSpot> spots = getItem(position);
        bind((CheckBox) view.findViewById(R.id.geofence_setting_start), spots.get(0), spots);
        bind((CheckBox) view.findViewById(R.id.geofence_setting_goal), spots.get(1), spots);
        return view;
    }

    private void bind(CheckBox checkBox, final GeofenceSpot spot, final List<GeofenceSpot> route) {
        // The old listener is removed before setChecked, or a recycled row would fire it and
        // change the previous row's spot.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(spot.getTitle());
        checkBox.setChecked(spot.isStationEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spot.setStationEnabled(isChecked);
                // For example start on and goal off still enables both fences, and only both off
                // disables them.
                boolean routeOn = route.get(0).isStationEnabled() || route.get(1).isStationEnabled();
                route.get(0).setFenceEnabled(routeOn);
                route.get(1).setFenceEnabled(routeOn);
            }
        });
    }
}
