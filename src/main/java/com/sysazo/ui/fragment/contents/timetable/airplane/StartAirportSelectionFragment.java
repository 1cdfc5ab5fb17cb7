/*
 * Lets the user pick a departure airport from a JapanAirportData catalogue and reports the choice
 * to the fragment that opened it. The catalogue travels in the arguments bundle set by newInstance
 * and is read back in onCreate. onAttach takes the target fragment as the listener, so a target
 * implementing OnSelectAirportListener must be set before attaching. onCreateView inflates one
 * heading per area and one clickable row per airport into a single LinearLayout.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

import java.util.List;

public class StartAirportSelectionFragment extends BasePageFragment {

    /**
     * Key under which newInstance stores the catalogue and onCreate reads it back; both sides must
     * use this same key.
     */
    private static String BUNDLE_KEY_AIRPORT_DATA = "bundle_key_airport_data";

    /**
     * Set once in onCreate; a null value leaves the page without rows.
     */
    private JapanAirportData mJapanAirportAreaData;
    /**
     * Target fragment cast in onAttach; every row's click handler reports through it.
     */
    private OnSelectAirportListener mListener;

    /**
     * The catalogue is stored with putSerializable, so JapanAirportData must be Serializable and
     * is restored from the arguments when the fragment is recreated.
     */
    public static StartAirportSelectionFragment newInstance(JapanAirportData data) {
        Bundle args = new Bundle();
        StartAirportSelectionFragment instance = new StartAirportSelectionFragment();
        args.putSerializable(BUNDLE_KEY_AIRPORT_DATA, data);
        instance.setArguments(args);
        return instance;
    }
    
    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        /* ターゲットフラグメントがOnSelectAirportListenerでない場合IllegalArgumentExceptionを発生させる. */
        Fragment targetFragment = getTargetFragment();
        // A missing target and a target of the wrong type fail the same way, before any row can be
        // clicked.
        if (targetFragment == null || !(targetFragment instanceof OnSelectAirportListener)) {
            throw new IllegalArgumentException();
        }
        mListener = (OnSelectAirportListener) targetFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJapanAirportAreaData = (JapanAirportData) (getArguments().getSerializable(BUNDLE_KEY_AIRPORT_DATA));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.tmt_airplane_title);
        
        View view = inflater.inflate(R.layout.fragment_start_airport_selection, container, false);
        initView(view, inflater);
        return view;
    }
    
    /**
     * 画面の初期化を行う
     */
    private void initView(View view, LayoutInflater inflater) {
        LinearLayout airportSelectRoot = (LinearLayout) view.findViewById(R.id.tmt_airport_start_root);
        
        // Null data, a null area list or an empty one all return early, leaving only the empty
        // root layout.
        if (mJapanAirportAreaData == null || mJapanAirportAreaData.airportAreaList == null || mJapanAirportAreaData.airportAreaList.size() <= 0) {
            return;
        }
        
        for (AirportAreaData item : mJapanAirportAreaData.airportAreaList) {
            // エリア名
            TextView areaName = (TextView) inflater.inflate(R.layout.airport_select_title, null);
            areaName.setText(item.areaName);
            airportSelectRoot.addView(areaName);
            
            /* 空港名 */
            final List<AirportData> airportList = item.airportList;
            for (int i = 0; i < airportList.size(); i++) {
                final AirportData airportData = airportList.get(i);
                LinearLayout airportSelectBase = (LinearLayout) inflater.inflate(R.layout.airport_select_item, null);
                // Only the last row of an area gets the bottom selector; for an area of four, rows
                // 0 to 2 use the plain selector and row 3 the bottom one.
                if (i < airportList.size() - 1) {
                    airportSelectBase.setBackgroundResource(R.drawable.cmn_list_item_selector);
                } else {
                    airportSelectBase.setBackgroundResource(R.drawable.cmn_list_item_bottom_selector);
                }
                TextView airportNameText = (TextView) airportSelectBase.findViewById(R.id.tmt_airport_select_item_text);
                airportNameText.setText(airportData.name);
                
                // 項目選択時
                airportSelectBase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page is left before the listener runs; the airport is then reported
                        // with isStartAirport set to true.
                        backPage();
                        mListener.onSelectAirport(airportData, true);
                        // Analytics送信
                        AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "出発空港選択", airportData.name, 0L);
                    }
                });
                airportSelectRoot.addView(airportSelectBase);
                
                // 項目間線
                if (i != airportList.size() - 1) {
                    airportSelectRoot.addView(inflater.inflate(R.layout.divider, null));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
