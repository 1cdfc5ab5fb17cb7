/*
 * Shows the rail map as a picker for the start, goal and up to three via stations of a route
 * search, and returns the edited TransferStationInfo to the previous page. newInstance stores the
 * station info and a search-mode flag in the arguments, and onCreate reads them back. initView
 * picks which popup actions are offered and draws the markers. A popup choice goes from onSelected
 * to onStationSelected, which updates both the map markers and stationInfo before setting the
 * result and going back. updateStationMarkers redraws all five markers each time the map view is
 * created or shown.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.map.MapFunction;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 路線図です.<br>
 */
public class StationSelectRailMapFragment extends RailMapBaseFragment {

    /**
     * Read from the arguments in onCreate; when true, only the FROM and TO popups are offered.
     */
    private boolean isSpecifiedTrainSearch = false;

    /**
     * Shared route state that onStationSelected edits in place and hands back through setResult;
     * updateStationMarkers reads it to place the markers.
     */
    private TransferStationInfo stationInfo;

    /**
     * Draws a marker for each route position whose station lies on the map now displayed, and
     * clears the marker for every other position, so markers left over from another map do not
     * remain.
     */
    private void updateStationMarkers() {
        // The map view and its inner view may not exist yet, so the method returns quietly until
        // they do; stationInfo must already have been read in onCreate.
        if (mapView == null || mapView.getMapFunction() == null || mapView.getMapFunction().getNavMapView() == null) {
            return;
        }
        // A position with no station, or a station not found on the rail map, gives null here, and
        // the loop below clears that marker.
        RailMapStation startStation = findMapStation(stationInfo.getStartStation());
        RailMapStation goalStation = findMapStation(stationInfo.getGoalStation());
        RailMapStation via1Station = findMapStation(stationInfo.getVia1Station());
        RailMapStation via2Station = findMapStation(stationInfo.getVia2Station());
        RailMapStation via3Station = findMapStation(stationInfo.getVia3Station());

        // 現在地図画面に表示しているエリアが何地図かを算出する.
        HashMap<RailMapSurfaceView.MarkerType, RailMapStation> stationMap = new HashMap<>();
        stationMap.put(RailMapSurfaceView.MarkerType.START, startStation);
        stationMap.put(RailMapSurfaceView.MarkerType.GOAL, goalStation);
        stationMap.put(RailMapSurfaceView.MarkerType.VIA1, via1Station);
        stationMap.put(RailMapSurfaceView.MarkerType.VIA2, via2Station);
        stationMap.put(RailMapSurfaceView.MarkerType.VIA3, via3Station);

        // Only stations whose map id equals the displayed map's id get a marker; for example, a
        // goal found only on another map leaves the GOAL marker empty.
        int mapId = mapView.getMapFunction().getNavMapView().getMapId();
        for (RailMapSurfaceView.MarkerType markerType : stationMap.keySet()) {
            RailMapStation station = stationMap.get(markerType);
            // 駅のデータが無いか、地図idが一致しない場合、マーカーをクリアする.
            if (station == null || station.getMapId() != mapId) {
                mapView.setMarker(this, null, markerType);
                continue;
            }
            mapView.setMarker(this, station, markerType);
        }
        // Redraws once after all five markers have been set.
        mapView.refresh();
    }

    /**
     * Builds the fragment with its arguments; the keys written here must match the ones read in
     * onCreate.
     */
    public static StationSelectRailMapFragment newInstance(TransferStationInfo stationInfo, boolean isSpecifiedTrainSearch) {
        StationSelectRailMapFragment stationSelectRailMapFragment = new StationSelectRailMapFragment();
        Bundle args = new Bundle();
        args.putSerializable("RailMapFragment.BUNDLE_KEY_STATION_INFO", stationInfo);
        // The boolean is stored as a boxed Boolean, which onCreate reads back with getBoolean.
        args.putSerializable("RailMapFragment.BUNDLE_KEY_IS_SPECIFIED_TRAIN_SEARCH", isSpecifiedTrainSearch);
        stationSelectRailMapFragment.setArguments(args);
        return stationSelectRailMapFragment;
    }

    /**
     * Applies a popup choice: it moves the matching marker and writes the node into stationInfo,
     * then returns the result. It does nothing if the station is not on the current map or the
     * node is unknown.
     */
    private void onStationSelected(RailMapPopup.PopupType popupType, RailMapStation mapStation, NodeData nodeData) {
        if(mapStation==null||nodeData==null){
            return;
        }
        new ActivityIntentBuilder(getActivity());
        switch (popupType) {
            case FROM:

                mapView.setMarker(this, mapStation, RailMapSurfaceView.MarkerType.START);
                stationInfo.setStartStation(nodeData);
                break;
            case TO:
                mapView.setMarker(this, mapStation, RailMapSurfaceView.MarkerType.GOAL);
                stationInfo.setGoalStation(nodeData);
                break;
            case VIA:
                // getViaIndex gives the via slot to fill; 0, 1 and 2 stand for VIA1, VIA2 and
                // VIA3, and a negative value means no slot is free.
                int index = stationInfo.getViaIndex();
                if (index < 0) {
                    // Warns the user and returns without setting a result, so the page stays open.
                    Toast.makeText(getActivity(), getString(R.string.rm_map_warning_via), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    RailMapSurfaceView.MarkerType[] via = {
                            RailMapSurfaceView.MarkerType.VIA1,
                            RailMapSurfaceView.MarkerType.VIA2,
                            RailMapSurfaceView.MarkerType.VIA3,
                    };
                    // The same index picks both the marker type here and the setter below, so
                    // marker and data stay in step.
                    mapView.setMarker(this, mapStation, via[index]);
                    switch (index) {
                        case 0:
                            stationInfo.setVia1Station(nodeData);
                            break;
                        case 1:
                            stationInfo.setVia2Station(nodeData);
                            break;
                        case 2:
                            stationInfo.setVia3Station(nodeData);
                            break;
                    }
                }
                break;
            case MAP:
                // Opens the map around the station from its latitude and longitude in
                // milliseconds, then logs the action; it returns early, so no result is set and
                // the page does not close.
                BasePageActivity pageActivity = getPageActivity();
                pageActivity.openMapAroundStation(pageActivity, nodeData.getName(),
                        String.valueOf(nodeData.getLatitudeMillisec()),
                        String.valueOf(nodeData.getLongitudeMillisec()));
                AnalyticsTracker.sendEvent(pageActivity, "路線図画面操作", "ポップアップ操作", "周辺を見る", 0L);
                return;
            default:
                break;
        }
        // 駅を選択して、値を持って帰る.
        setResult(stationInfo, BasePageFragment.RESULT_CODE_SUCCESS);
        backPage();
    }

    @Override
    protected void onMapReady() {
    }

    /**
     * Markers are redrawn each time the map is shown, because the displayed map, and so which
     * stations can carry a marker, may have changed.
     */
    @Override
    protected void onMapShown() {
        updateStationMarkers();
        focusOnStation(true, false);
    }

    @Override
    protected void onMapViewUpdated(MapFunction mapFunc, int contextX, int contextY, int screenX, int screenY) {
        // マーカーの選択状況を変更する.
        RailMapStation mapStation = RailMapProvider.getStationAt(getActivity(), mapFunc.getNavMapView().getMapId(), contextX, contextY);
        if (mapStation != null) {
            mapView.setSelectedMarker(this, mapStation, true);
        } else {
            mapView.clearSelectedMarker();
        }
    }

    @Override
    public void onSelected(RailMapPopup.PopupType popupType, String nodeId) {
        RailMapStation mapStation = null;
        List<RailMapStation> stations = RailMapProvider.getStationsForNode(getActivity(), nodeId);
        for (RailMapStation match : stations) {
            int nowMapId = mapView.getMapFunction().getNavMapView().getMapId();
            if (match.getMapId() == nowMapId) {
                mapStation = match;
                break;
            }
        }
        NodeData nodeInfo = LocalStationProvider.getStation(getActivity(), nodeId);
        onStationSelected(popupType, mapStation, nodeInfo);
    }

    @Override
    protected void onNodeSelected(NodeData nodeData) {
        focusOnStation(true, true);
    }

    @Override
    protected void initView(View baseView) {
        super.initView(baseView);

        // Search with a specified train offers only start and goal; the normal search also offers
        // a via station and the surrounding map.
        if (isSpecifiedTrainSearch) {
            mapView.setPopupTypes(new RailMapPopup.PopupType[] {
                    RailMapPopup.PopupType.FROM,
                    RailMapPopup.PopupType.TO
            });
        } else {
            mapView.setPopupTypes(new RailMapPopup.PopupType[] {
                    RailMapPopup.PopupType.FROM,
                    RailMapPopup.PopupType.TO,
                    RailMapPopup.PopupType.VIA,
                    RailMapPopup.PopupType.MAP,
            });
        }
        // Draws markers for the stations already in stationInfo as soon as the view exists.
        updateStationMarkers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stationInfo = (TransferStationInfo) getArguments().getSerializable("RailMapFragment.BUNDLE_KEY_STATION_INFO");
        isSpecifiedTrainSearch = getArguments().getBoolean("RailMapFragment.BUNDLE_KEY_IS_SPECIFIED_TRAIN_SEARCH");
    }
}
