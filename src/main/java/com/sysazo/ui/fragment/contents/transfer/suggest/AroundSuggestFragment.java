/*
 * Lists stations near the device and passes a tapped station to the parent's listener. The
 * position is kept in two int fields where zero in either means unknown; it comes from saved state
 * in onCreate or from LocationProvider callbacks requested in onResume, and updates are stopped in
 * onStop. refreshStations asks LocalStationProvider for stations near that position and replaces
 * the adapter contents, or sets an empty-text message. The adapter exists before any refresh
 * because onViewCreated runs before onResume and callbacks refresh only while resumed.
 */
package com.sysazo.ui.fragment.contents.transfer.suggest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.location.LocationProvider;
import com.sysazo.util.StringUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;

import java.util.ArrayList;
import java.util.List;

public class AroundSuggestFragment extends AbstractSuggestFragment implements LocationProvider.LocationUpdateListener {
    /**
     * Coordinates in the int form LocationProvider delivers; zero in either one makes
     * isLocationUnknown true.
     */
    private int latitude, longitude;
    /**
     * Created only in onResume when no position is known, so it stays null when saved state
     * supplied one; onStop checks for that.
     */
    private LocationProvider locationHelper;
    private StationAdapter adapter;

    public static AroundSuggestFragment newInstance() {
        return new AroundSuggestFragment();
    }

    @Override
    public void onLocationChanged(int lat, int lon) {
        latitude = lat;
        longitude = lon;

        // Only refreshes while resumed, when the list and adapter exist; otherwise the stored fix
        // is used by the refresh in the next onResume.
        if (isResumed()) {
            refreshStations();
        }
    }

    @Override
    public void onLocationUpdated(int lat, int lon) {
        latitude = lat;
        longitude = lon;

        // Same handling as onLocationChanged: store the fix, then refresh only while resumed.
        if (isResumed()) {
            refreshStations();
        }
    }

    @Override
    public void onLocationError() {
        // setEmptyText needs the created list view, so the message is set only while resumed.
        if (isResumed()) {
            setEmptyText(getString(R.string.error_location_failed));
        }
    }

    @Override
    public void onLocationStopped() {
    }

    /**
     * Not part of the listener interface; shows the "no nearby stations" text when called while
     * resumed.
     */
    public void onNoNearbyStations() {
        if (isResumed()) {
            setEmptyText(getString(R.string.around_suggest_empty));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys are absent when no full position was saved, and getInt then returns 0, which
        // keeps the position unknown.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getInt("bundle_key_location_lat");
            longitude = savedInstanceState.getInt("bundle_key_location_lon");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a position a fresh LocationProvider is asked on every resume and the list waits
        // for a callback; with one, the list is rebuilt at once.
        if (isLocationUnknown()) {
            locationHelper = new LocationProvider(getActivity());
            locationHelper.requestLocation(this);
        } else {
            refreshStations();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a fully known position is saved; for example lat 0 with a nonzero lon writes
        // nothing and restores as unknown.
        if (latitude != 0 && longitude != 0) {
            outState.putInt("bundle_key_location_lat", latitude);
            outState.putInt("bundle_key_location_lon", longitude);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends updates begun in onResume; the helper is null when a position was already known at
        // resume.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The -1 resource is not used by the overridden getView, which inflates its own row
        // layout.
        adapter = new StationAdapter(getActivity(), -1, new ArrayList<NearbyNodeData>());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds NearbyNodeData, so the cast matches; the node is forwarded
                // only if onAttach found a listener.
                NearbyNodeData node = (NearbyNodeData) parent.getItemAtPosition(position);
                if (nodeSelectListener != null) {
                    nodeSelectListener.onNodeSelected(node);
                }
            }
        });
    }

    private void refreshStations() {
        // A callback can still deliver a zero coordinate, so the position is checked again before
        // querying.
        if (isLocationUnknown()) {
            setEmptyText(getString(R.string.error_no_nearby_station));
            return;
        }
        ArrayList<NearbyNodeData> nodes = LocalStationProvider.findNearby(getActivity(), latitude, longitude);
        // An empty result leaves any previous rows in the adapter; the empty text only shows when
        // the adapter itself has no rows.
        if (!nodes.isEmpty()) {
            // Clearing before addAll makes a new fix replace the rows instead of appending to
            // them.
            adapter.clear();
            adapter.addAll(nodes);
            adapter.notifyDataSetChanged();
        } else {
            setEmptyText(getString(R.string.error_no_nearby_station));
        }
    }

    private boolean isLocationUnknown() {
        return latitude == 0 || longitude == 0;
    }

    private static class StationAdapter extends ArrayAdapter<NearbyNodeData> {

        private StationAdapter(Context context, int resource, List<NearbyNodeData> nodes) {
            super(context, resource, nodes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StationViewHolder holder;
            // A recycled row reuses its holder from the tag; only a new row is inflated and has
            // its views looked up once.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.trn_suggest_nearby_list_item, null);
                holder = new StationViewHolder();
                holder.mStationName = (TextView) convertView.findViewById(R.id.trn_suggestList_stationName);
                holder.kanaView = (TextView) convertView.findViewById(R.id.trn_suggestList_kana);
                holder.distanceView = (TextView) convertView.findViewById(R.id.trn_suggestList_distance);
                convertView.setTag(holder);
            } else {
                holder = (StationViewHolder) convertView.getTag();
            }

            NearbyNodeData data = getItem(position);
            holder.mStationName.setText(data.getName());
            holder.kanaView.setText(data.getKana());
            // The numeric distance is turned into a String for StringUtils.formatDistance, which
            // formats it for display.
            holder.distanceView.setText(StringUtils.formatDistance(String.valueOf(data.getDistance())));

            return convertView;
        }

        /**
         * Caches the three TextViews of a row so recycled rows skip findViewById.
         */
        private static class StationViewHolder {
            TextView mStationName;
            TextView kanaView;
            TextView distanceView;
        }
    }
}
