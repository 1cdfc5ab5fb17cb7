/*
 * Shows a list of rail weather entries, handed in when the fragment is created, as an expandable
 * list with every group opened. newInstance stores the list in the fragment arguments under a
 * fixed key. onCreate reads it back into weatherItems, and onCreateView builds the adapter from
 * it, so both key strings must stay identical.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

import java.util.ArrayList;

/**
 * マイ路線の天気情報画面です.
 *
 */
public class MyRailWeatherInfoFragment extends BasePageFragment {

    // 天気情報の路線リスト.
    private ArrayList<RailWeatherInfo> weatherItems;

    // 天気情報の路線リストView.
    private ExpandableListView weatherListView;

    /**
     * 本Fragmentのインスタンスを取得します.
     *
     * @param weatherItems 天気情報の路線リスト
     * @return 本Fragmentのインスタンス
     */
    public static BasePageFragment newInstance(ArrayList<RailWeatherInfo> weatherItems) {
        Bundle bundle = new Bundle();
        // The list goes in as a Serializable, so its RailWeatherInfo elements must be serializable
        // as well.
        bundle.putSerializable("MyRailWeatherInfoFragment.BUNDLE_KEY_WEATHER_LIST", weatherItems);
        BasePageFragment fragment = new MyRailWeatherInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked because getSerializable returns a plain Serializable; reading from
        // the arguments keeps the list tied to the fragment instead of to a constructor.
        weatherItems = (ArrayList<RailWeatherInfo>) getArguments().getSerializable(
                "MyRailWeatherInfoFragment.BUNDLE_KEY_WEATHER_LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.rail_info_weather_title);
        View view = inflater.inflate(R.layout.fragment_my_rail_weather, null);
        weatherListView = (ExpandableListView) view.findViewById(R.id.my_rail_weather_list);
        RailWeatherAdapter adapter = new RailWeatherAdapter(getActivity(), weatherItems);
        weatherListView.setAdapter(adapter);
        // Opens each group so all entries are visible at once; the count comes from the adapter,
        // so an empty list runs the loop zero times.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            weatherListView.expandGroup(i);
        }
        return view;
    }
}
