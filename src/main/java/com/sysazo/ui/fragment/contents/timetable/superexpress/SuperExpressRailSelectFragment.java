/*
 * Lists the directions that serve one station and opens the timetable for the chosen one. The
 * stop-station page supplies the station record, the line name and the names of the stations
 * before and after it in list order. onCreate reads them from the arguments, and onCreateView adds
 * one clickable row per rail entry. Each click builds a RailItem and starts
 * TimeTableResultFragment, with the neighbours swapped to suit the rail's direction.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;

public class SuperExpressRailSelectFragment extends BasePageFragment {

	/**
	 * 駅のキー
	 */
	private static final String BUNDLE_KEY_SUPEREXPRESS_STATION = "SuperExpressRailSelectFragment.BUNDLE_KEY_SUPEREXPRESS_STATION";

	/**
	 * 路線のキー
	 */
	private static final String BUNDLE_KEY_RAIL_NAME = "SuperExpressRailSelectFragment.BUNDLE_KEY_RAIL_NAME";
	/**
	 * 隣の駅名
	 */
	private static final String BUNDLE_KEY_PREVIOUS = "SuperExpressRailSelectFragment.BUNDLE_KEY_PREVIOUS";
	/**
	 * Name of the station after this one in list order; null for the last station.
	 */
	private static final String BUNDLE_KEY_NEXT = "SuperExpressRailSelectFragment.BUNDLE_KEY_NEXT";

	/**
	 * 駅
	 */
	private SuperExpressDataModel.SuperExpressStationData mStationData;

	/**
	 * 路線名
	 */
	private String mRailName;

	@Override
	protected String getPageFragmentTag() {
		return this.getClass().getName();
	}

	/**
	 * previous and next may be null at either end of the station list; all four values go into the
	 * argument bundle so they survive recreation of the fragment.
	 */
	public static BasePageFragment newInstance(SuperExpressDataModel.SuperExpressStationData data, String railName, String previous, String next) {
		SuperExpressRailSelectFragment fragment = new SuperExpressRailSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_SUPEREXPRESS_STATION, data);
		bundle.putString(BUNDLE_KEY_RAIL_NAME, railName);
		bundle.putString(BUNDLE_KEY_PREVIOUS, previous);
		bundle.putString(BUNDLE_KEY_NEXT, next);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStationData = (SuperExpressDataModel.SuperExpressStationData) getArguments().getSerializable(BUNDLE_KEY_SUPEREXPRESS_STATION);
		// The prefix string is joined directly to the raw line name; this combined name is the
		// page heading and the rail name given to RailItem, while the analytics label below uses
		// the raw name.
		mRailName = getString(R.string.tmt_superexpress_name_jr) + getArguments().getString(BUNDLE_KEY_RAIL_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupActionBar(R.string.tmt_superexpress_title);

		View rootView = inflater.inflate(R.layout.fragment_superexpress_rail_list, container, false);

		((TextView) rootView.findViewById(android.R.id.text1)).setText(mRailName);

		ViewGroup railList = (ViewGroup) rootView.findViewById(R.id.superexpress_rail_list);
		// One row per rail entry of the station, in data order.
		for (SuperExpressDataModel.RailData railData : mStationData.lines) {
			railList.addView(createListItem(inflater, railData));
		}

		return rootView;
	}

	private View createListItem(LayoutInflater inflater, final SuperExpressDataModel.RailData railData) {
		View view = inflater.inflate(R.layout.cmn_list_item_single_line, null);
		TextView text = (TextView) view.findViewById(R.id.cmn_list_item_text);
		text.setText(getString(R.string.tmt_rail_destination, railData.direction));

		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RailItem rail = new RailItem(mStationData.nodeId, mStationData.name, railData.id, mRailName, null);
				String previous = null;
				String next = null;
				// down keeps list order and up swaps it; for stations A, B, C and a tap on B, down
				// gives previous A and next C, up gives previous C and next A, and any other
				// updown value leaves both null.
				if (TextUtils.equals(railData.updown, "down")) {
					previous = getArguments().getString(BUNDLE_KEY_PREVIOUS);
					next = getArguments().getString(BUNDLE_KEY_NEXT);

				} else if (TextUtils.equals(railData.updown, "up")) {
					previous = getArguments().getString(BUNDLE_KEY_NEXT);
					next = getArguments().getString(BUNDLE_KEY_PREVIOUS);

				}

				TimeTableResultFragment f = TimeTableResultFragment.newInstance(rail, railData.updown, getString(
						R.string.tmt_rail_destination, railData.direction), null, null, previous, next, null, false, null,
						null, false);
				startPage(f, false);
				AnalyticsTracker.sendEvent(getActivity(), "\u65b0\u5e79\u7dda\u6642\u523b\u8868\u65b9\u9762\u4e00\u89a7\u64cd\u4f5c", "\u65b9\u9762\u9078\u629e",
						getArguments().getString(BUNDLE_KEY_RAIL_NAME) + getString(R.string.tmt_rail_destination, railData.direction), 0L);
			}
		});
		return view;
	}
}
