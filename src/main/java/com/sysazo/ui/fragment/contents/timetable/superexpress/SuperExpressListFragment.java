/*
 * Shows the top-level list of super express lines. onCreate loads the JSON model and sets each
 * line's and each train's resource to the enum constant named by its identifier. onCreateView
 * binds the lines to the list adapter, and a tap opens the stop-station page for that line and
 * logs an analytics event.
 */
package com.sysazo.ui.fragment.contents.timetable.superexpress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

public class SuperExpressListFragment extends BasePageFragment {

	private SuperExpressDataModel superExpressData = null;
	
	public static SuperExpressListFragment newInstance() {
		return new SuperExpressListFragment();
	}

	@Override
	protected String getPageFragmentTag() {
		return this.getClass().getName();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// データモデルを生成
		superExpressData = new SuperExpressDataModel(this.getActivity());
		// enum定義で、データモデルのStringを置き換え
		// 列車データの置き換え
		for (SuperExpressDataModel.SuperExpressLineData line : superExpressData.lines) {
			// Must finish before the adapter and later pages read resource; valueOf throws
			// IllegalArgumentException for an identifier with no constant of that exact name and
			// NullPointerException for a missing one.
			line.resource = SuperExpressDefinication.SuperExpressLineResource.valueOf(line.identifier);
			for (SuperExpressDataModel.SuperExpressTrainData trainData : line.trains) {
				trainData.resource = SuperExpressDefinication.TrainResource.valueOf(trainData.identifier);	
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupActionBar(R.string.tmt_superexpress_title);
		View rootView = inflater.inflate(R.layout.fragment_superexpress_line_list, container, false);
		ListView lineListView = (ListView) rootView.findViewById(R.id.superexpress_line_list);
		// The adapter holds the model's own list, which onCreate has already filled because
		// onCreate runs before onCreateView.
		lineListView.setAdapter(new SuperExpressLineListAdapter(getActivity(), superExpressData.lines));
		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuperExpressDataModel.SuperExpressLineData item = (SuperExpressDataModel.SuperExpressLineData) parent.getItemAtPosition(position);
				// The line record, with its resolved enums, goes into the next page's arguments as
				// a Serializable.
				startPage(SuperExpressStopStationFragment.newInstance(item), false);
				AnalyticsTracker.sendEvent(
						getActivity(), 
						"\u65b0\u5e79\u7dda\u6642\u523b\u8868\u8def\u7dda\u4e00\u89a7\u64cd\u4f5c", 
						"\u8def\u7dda\u9078\u629e",
						item.name,
						0L);
			}
		});
		return rootView;
	}
}
