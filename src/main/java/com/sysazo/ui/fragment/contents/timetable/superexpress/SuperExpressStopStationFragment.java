/*
 * Shows one line's stop-station page: a title bar in the line colour, a row of train name images,
 * and a list of stations with two footers, a fixed margin and a legend link. The line record
 * arrives through the argument bundle. Tapping a station works out its neighbours from the station
 * list and opens the direction page, and tapping the legend footer opens the legend page.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.util.CarrierUtils;

public class SuperExpressStopStationFragment extends BasePageFragment {

	private static final String BUNDLE_KEY_EXPRESS_LINE = "SuperExpressStopStationFragment.BUNDLE_KEY_EXPRESS_LINE";
	private SuperExpressDataModel.SuperExpressLineData mLineData;
	private ListView mListView;

	@Override
	protected String getPageFragmentTag() {
		return this.getClass().getName();
	}

	public static SuperExpressStopStationFragment newInstance(SuperExpressDataModel.SuperExpressLineData data) {
		SuperExpressStopStationFragment f = new SuperExpressStopStationFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_EXPRESS_LINE, data);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A deserialized copy of the record passed to newInstance, including the enum resources
		// that the list page already resolved.
		mLineData = (SuperExpressDataModel.SuperExpressLineData) getArguments().getSerializable(BUNDLE_KEY_EXPRESS_LINE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupActionBar(R.string.tmt_superexpress_title);

		View rootView = inflater.inflate(R.layout.fragment_superexpress_stop_station_layout, container, false);

		// タイトル行
		setupTitleView(rootView);
		
		// 列車名
		setupTrainName(rootView);

		// リスト
		mListView = (ListView) rootView.findViewById(R.id.superexpress_stop_station_list);
		// Footers go on before the adapter is set, which older Android versions require; this
		// margin footer is added before the legend footer, so it sits above it.
		mListView.addFooterView(createMarginView());

		// 凡例リンク
		setupLegendButton();

		// 駅名一覧
		setupStopStationList(rootView);

		return rootView;
	}

	/**
	 * タイトル行の表示
	 */
	private void setupTitleView(View rootView) {
		View title = rootView.findViewById(R.id.superexpress_stop_station_title);
		title.setBackgroundColor(Color.parseColor(mLineData.lineColor));
		ImageView icon = (ImageView) rootView.findViewById(R.id.superexpress_stop_station_title_icon);
		// Uses the white variant of the icon, drawn over the line-coloured background set above.
		icon.setImageResource(mLineData.resource.getIconWhite());
		TextView text = (TextView) rootView.findViewById(R.id.superexpress_stop_station_title_text);
		text.setText(mLineData.name);
	}

	/**
	 * 列車名の表示
	 */
	private void setupTrainName(View rootView) {
		LinearLayout trainNameView = (LinearLayout) rootView.findViewById(R.id.superexpress_stop_station_train);
		// One name image per train, added in the order of the trains list.
		for (SuperExpressDataModel.SuperExpressTrainData trainData : mLineData.trains) {
			ImageView trainName = new ImageView(getActivity());
			trainName.setBackgroundResource(trainData.resource.getNameIcon());
			trainNameView.addView(trainName);
		}
	}

	/**
	 * 駅名一覧の表示
	 */
	private void setupStopStationList(View rootView) {

		mListView.setAdapter(new SuperExpressStopStationListAdapter(getActivity(), mLineData.stations, mLineData.trains));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// addFooterView(View) registers each footer with no data object, so both footer
				// rows come back as null here.
				SuperExpressDataModel.SuperExpressStationData item = (SuperExpressDataModel.SuperExpressStationData) parent.getItemAtPosition(position);
				// フッター行には駅データがない
				if (item == null) {
					return;
				}
				// Positions map straight onto stations because the list has no header; with three
				// stations, position 0 gives previous null and next stations[1], and position 2
				// gives previous stations[1] and next null.
				String previous = position > 0 ? mLineData.stations.get(position - 1).name : null;
				String next = position < mLineData.stations.size() - 1 ? mLineData.stations.get(position + 1).name : null;
				startPage(SuperExpressRailSelectFragment.newInstance(item, mLineData.name, previous, next), false);
				AnalyticsTracker.sendEvent(getActivity(), "\u65b0\u5e79\u7dda\u6642\u523b\u8868\u505c\u8eca\u99c5\u4e00\u89a7\u64cd\u4f5c", "\u99c5\u9078\u629e", item.name,
						0L);
			}
		});
	}

	/**
	 * リストのマージン領域
	 */
	private View createMarginView() {
		// The margin is 10 times this scale in pixels; at a scale of 2.0 the footer is 20 pixels
		// tall.
		float scale = CarrierUtils.getDensity(getActivity());
		Space space = new Space(getActivity());
		space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (10 * scale)));
		return space;
	}

	/**
	 * 凡例ボタン
	 */
	private void setupLegendButton() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.superexpress_legend_link, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the legend page, then logs an analytics event.
				startPage(SuperexpressLegendFragment.newInstance(), false);
				AnalyticsTracker.sendEvent(getActivity(), "\u65b0\u5e79\u7dda\u6642\u523b\u8868\u505c\u8eca\u99c5\u4e00\u89a7\u64cd\u4f5c", "\u51e1\u4f8b\u9078\u629e", null, 0L);
			}
		});
		mListView.addFooterView(view);
	}

}
