/*
 * Shows the earlier or later alternatives to a transfer route as pages in a ViewPager, with a
 * scrollable tab strip and a sliding indicator above it. newInstance packs every input into the
 * argument Bundle, and onCreate unpacks it into fields. onViewCreated shows a route value already
 * held in the ValueHolder directly; otherwise onStartSearch sends the before/after request, with a
 * callback from createTransitSearcherListener. showResults builds the adapter and tabs, then may
 * request location info and a route detail or summary. Station-detail dialog clicks are turned
 * into new pages, and the ad broadcast receiver is registered only between onResume and onPause.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.timetable.TimetableProvider;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.BaseTransferActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.alarn.AlarmData;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmSettingFragment;
import com.sysazo.ui.fragment.contents.crowdreport.PostCongestionFragment;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationFragment;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationData;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterList;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout;
import com.sysazo.ui.widget.AdBannerLayout;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.util.DateUtil;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.LocalSettings;
import com.sysazo.util.AppInstallChecker;
import com.sysazo.uuid.UuidHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferResultBeforeAfterFragment extends BasePageSearchFragment
		implements DialogFragmentListener, ResultContentsProvider, AdBannerBaseFrameLayout.AdBannerHost {

	/**
	 * Argument Bundle keys written by newInstance and read in onCreate, getValueHolder and
	 * getPageFragmentTag.
	 */
	private static final String BUNDLE_KEY_INSTANCE_ID = "TransitResultBeforeAfterFragment.BUNDLE_KEY_INSTANCE_ID";
	private static final String BUNDLE_KEY_VALUE = "TransitResultBeforeAfterFragment.BUNDLE_KEY_VALUE";
	private static final String BUNDLE_KEY_SEARCH_DATA = "TransitResultBeforeAfterFragment.BUNDLE_KEY_SEARCH_DATA";
	private static final String BUNDLE_KEY_ROUTE_ID = "TransitResultBeforeAfterFragment.BUNDLE_KEY_ROUTE_ID";
	private static final String BUNDLE_KEY_BEFORE_AFTER_LIST = "TransitResultBeforeAfterFragment.BUNDLE_KEY_BEFORE_AFTER_LIST";
	private static final String BUNDLE_KEY_BEFORE_AFTER = "TransitResultBeforeAfterFragment.BUNDLE_KEY_BEFORE_AFTER";
	private static final String BUNDLE_KEY_ROUTE_PARAM = "TransitResultBeforeAfterFragment.BUNDLE_KEY_ROUTE_PARAM";
	private static final String BUNDLE_KEY_MEDIA_COUPON_DATA = "TransitResultBeforeAfterFragment.BUNDLE_KEY_MEDIA_COUPON_DATA";
	private static final String BUNDLE_KEY_SEARCH_TYPE = "TransitResultBeforeAfterFragment.BUNDLE_KEY_SEARCH_TYPE";
	private static final String BUNDLE_KEY_IS_FROM_NOTIFICATION = "TransitResultBeforeAfterFragment.BUNDLE_KEY_IS_FROM_NOTIFICATION";

	private ViewPager mViewPager;
	private HorizontalScrollView tabScroller;
	private ViewGroup tabContainer;
	private View tabIndicator;
	/**
	 * Pixel width of 48dp, set in initTabViews; updateTabIndicator keeps this much space left of
	 * the indicator when it scrolls the tab strip.
	 */
	private int tabWidth;

	private boolean viewCreated = false;

	private TransferSearchData searchData;

	/**
	 * Selected route id from the arguments; setupTabs parses it as an integer only when the page
	 * was opened from a notification.
	 */
	String routeId;

	/**
	 * Before/after items from the arguments; showResults wraps them in a BeforeAfterList and
	 * attaches them to routeResultValue before the adapter gets that value.
	 */
	ArrayList<BeforeAfterItem> beforeAfterList;

	private BeforeAfterItem beforeAfterValue;

	/**
	 * Route parameters that startSearch needs, together with searchData, to build the before/after
	 * URL.
	 */
	private TransferResultDetailValue routeParamValue;

	private TransferResultPagerAdapter pagerAdapter;

	PageLayoutSwitcher mLayoutSwitcher;

	/**
	 * Result shown by the pager; onViewCreated copies it from the ValueHolder before it calls
	 * showResults.
	 */
	TransferResultValue routeResultValue;

	private MediaCouponInfeedAdDataList mediaCouponData;

	/**
	 * Decides both the request URL and the label format of every tab after the first.
	 */
	private UrlBuilder.SearchType searchType;

	private boolean isFromNotification = false;

	/**
	 * Ad banner state; onCreateView requests a fresh ad when hasAdBanner is true, otherwise reuses
	 * adBannerValue if it is set.
	 */
	boolean hasAdBanner;

	SearchResult adBannerValue;

	JSONObject adBannerJson;

	AdBannerLayout adBannerLayout;

	/**
	 * Created in onCreate; registered in onResume and unregistered in onPause.
	 */
	private BroadcastReceiver adReceiver;

	/**
	 * Serializable holder stored in the arguments by newInstance; its routeValue starts null, and
	 * hasRouteResultValue tests that to decide whether a search is needed.
	 */
	static final class ValueHolder implements Serializable {
		com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue routeValue;

		private ValueHolder() {
		}
	}

	boolean hasExtraContents = false;

	String contentsKey;

	/**
	 * Route list set by showResults; searchFromStation indexes it by the route index the dialog
	 * reports.
	 */
	private ArrayList<TransferResultDetailValue> detailValueList;

	/**
	 * Use newInstance instead; the lifecycle methods, getValueHolder and getPageFragmentTag read
	 * getArguments() without a null check.
	 */
	@Deprecated
	public TransferResultBeforeAfterFragment() {
	}

	/**
	 * Reads the holder from the arguments on first use and caches it in valueHolder afterwards.
	 */
	@NonNull
	final ValueHolder getValueHolder() {
		if (valueHolder == null) {
			valueHolder = (ValueHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
		}
		return valueHolder;
	}

	private ValueHolder valueHolder;

	private SearchCallback createShareListener(RouteShareTarget shareType) {
		return new ShareUrlListener(this, shareType);
	}

	/**
	 * The instance id is the current time formatted to the second, so two fragments created in
	 * different seconds get different page tags. The search type is stored as its int value and
	 * turned back into the enum in onCreate.
	 */
	public static TransferResultBeforeAfterFragment newInstance(TransferSearchData searchData,
			ArrayList<BeforeAfterItem> beforeAfterList, BeforeAfterItem beforeAfterValue,
			TransferResultDetailValue routeParam, MediaCouponInfeedAdDataList mediaCouponInfeedAdDataList,
			String selectedResultId, UrlBuilder.SearchType searchType, boolean isFromNotification) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
		bundle.putString(BUNDLE_KEY_ROUTE_ID, selectedResultId);
		bundle.putSerializable(BUNDLE_KEY_BEFORE_AFTER_LIST, beforeAfterList);
		bundle.putSerializable(BUNDLE_KEY_BEFORE_AFTER, beforeAfterValue);
		bundle.putSerializable(BUNDLE_KEY_ROUTE_PARAM, routeParam);
		bundle.putSerializable(BUNDLE_KEY_VALUE, new ValueHolder());
		bundle.putString(BUNDLE_KEY_INSTANCE_ID, DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
		bundle.putSerializable(BUNDLE_KEY_MEDIA_COUPON_DATA, mediaCouponInfeedAdDataList);
		bundle.putInt(BUNDLE_KEY_SEARCH_TYPE, searchType.getValue());
		bundle.putBoolean(BUNDLE_KEY_IS_FROM_NOTIFICATION, isFromNotification);

		TransferResultBeforeAfterFragment fragment = new TransferResultBeforeAfterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds a new search from the tapped station to the same goal. It keeps only the via nodes
	 * that are start stations of sections after the tapped one. Example: the sections start at A,
	 * B, C and D, the tap is on B and the vias are A and C; the index is 1, sections 2 and 3 are
	 * scanned, and only C is kept.
	 */
	private void searchFromStation(int reindex, @NonNull TransferResultSectionValue sectionValue) {
		//紐づいている区間から、停車駅を取得中のセクションを取得する
		ArrayList<TransferResultSectionValue> sections = detailValueList.get(reindex).getSectionList();
		// 到着駅の場合はなにもしない
		if(sectionValue.isGoal()) return;

		// The tapped section's start node becomes the start of the new search; only its id is used
		// for matching.
		NodeData startNode = new NodeData(sectionValue.getStartNodeName(), sectionValue.getStartNodeId());
		// 経由地用配列
		List<NodeData> viaWaypoints = new ArrayList<NodeData>();
		//停車駅を取得中のセクションのIndexを割り出す
		int indexOfSearchedSection;
		for (indexOfSearchedSection = 0; indexOfSearchedSection < sections.size(); indexOfSearchedSection++) {
			TransferResultSectionValue section = sections.get(indexOfSearchedSection);
			// 確認中の出発点をセクションから特定する
			if (startNode.getNodeId().equals(section.getStartNodeId())) {
				// 目標のIndexが見つかったのでループを抜ける
				break;
			}
		}
		// 見つからない場合は先頭のセクションとして扱う
		if (indexOfSearchedSection >= sections.size()) {
			// With no match, every section after the first is scanned for via nodes.
			indexOfSearchedSection = 0;
		}
		for (int index = indexOfSearchedSection + 1; index < sections.size(); index++) {
			TransferResultSectionValue section = sections.get(index);
			// 以降の区間の出発駅が経由駅に含まれるかを判定する
			for (NodeData via : searchData.getViaNodes()) {
				// Null sections or via entries are skipped instead of failing the id comparison.
				if (section == null || via == null) continue;
				if (section.getStartNodeId().equals(via.getNodeId())) viaWaypoints.add(via);
			}
		}
		String sortKey = LocalSettings.getSort(getActivity());
		String walkSpeed = LocalSettings.getWalkSpeed(getActivity());
		TransferSearchData.SearchOptions searchMode = TransferSearchData.SearchOptions.create(getActivity());
		// The new search departs from the tapped station and keeps the original date, time and
		// search mode. The basis is forced to DEPARTURE, and sort and walk speed come from the
		// current settings rather than the old search.
		TransferSearchData data = new TransferSearchData(
				startNode, searchData.getGoalNode(), viaWaypoints, searchData.getSearchCondition(),
				searchData.getDateTime(), BasisType.DEPARTURE.getValue(),
				sortKey, walkSpeed, searchMode);
		openTransferTop(data);
	}

	/**
	 * Adds one tab per adapter page. Tab 0 shows its plain page title, and later tabs wrap their
	 * title in the "after" or "before" string for the search type; with any other type they stay
	 * blank. Each tab's click listener gets its page index.
	 */
	private void setupTabs(TransferResultPagerAdapter adapter) {
		if (isInvalidityFragment()) return;

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			// Inflated with attachToRoot false, so the tab is added to tabContainer explicitly
			// further down.
			final View tab = inflater.inflate(R.layout.widget_scrollable_tab_item, tabContainer, false);
			TextView textView = (TextView) tab.findViewById(R.id.widget_scrollable_tab_item_title);

			if (i == 0) {
				textView.setText(adapter.getPageTitle(i));
			} else if (searchType == UrlBuilder.SearchType.AFTER_SEARCH) {
				textView.setText(getString(R.string.transfer_result_detail_after_tab, adapter.getPageTitle(i)));
			} else if (searchType == UrlBuilder.SearchType.BEFORE_SEARCH) {
				textView.setText(getString(R.string.transfer_result_detail_before_tab, adapter.getPageTitle(i)));
			}
			final int index = i;
			tab.setOnClickListener(new TabClickListener(this, index));
			tabContainer.addView(tab);
		}

		// 通知からの表示の場合はタブを切り替える
		if(isFromNotification){
			// The tab index is the route id plus one; for example, routeId "2" selects tab 3. This
			// runs after setAdapter in showResults, so the pager already has pages.
			setCurrentTab(Integer.valueOf(routeId) + 1);
		}
	}

	/**
	 * Reads the route at reindex from routeResultValue, not from detailValueList. The line
	 * direction comes from that route's second-to-last section; for example, with sections s0, s1
	 * and s2 it is s1. The goal station and line come from the tapped section.
	 */
	private void showExitInformation(TransferResultSectionValue sectionValue, int reindex) {
		ArrayList<TransferResultDetailValue> detailValues = routeResultValue.getRouteList().getValueList();
		TransferResultDetailValue detailValue = detailValues.get(reindex);
		ArrayList<TransferResultSectionValue> submitSections = detailValue.getSectionList();
		// Takes size minus 2, so the route needs at least two sections.
		TransferResultSectionValue downBetweenSection = submitSections.get(submitSections.size() - 2);
		String lineSymbol =  downBetweenSection.getMoveValue().getUpdown();
		ExitInformationData request = new ExitInformationData(sectionValue.getGoalNodeId(), sectionValue.getRealLineId(),  lineSymbol);
		startPage(ExitInformationFragment.newInstance(request, sectionValue.getPositionName()), false);
	}

	/**
	 * Builds a section ad URL from the activity's location tile, the app access key and the
	 * develop-mode flag. ContentsSearcher sends the request and RouteDetailListener handles the
	 * reply. If the URL is malformed, it falls back to requestResultSummary with the same
	 * arguments.
	 */
	private void requestRouteDetail(ArrayList<TransferResultSectionValue> sections, String departureType, String arrivalType) {
		try {
			BaseTransferActivity activity = (BaseTransferActivity)getActivity();
			int[] tileXY = activity.getLocationTileXY();
			int tileX = tileXY[0];
			int tileY = tileXY[1];
			String type = activity.getTransferApplication().getAccessKey();
			boolean isDevelopMode = activity.getTransferApplication().isDevelopMode();
			URL url = new URL(UrlBuilder.buildSectionAdUrl(sections, departureType, arrivalType, type, tileX, tileY, isDevelopMode));

			ContentsSearcher apiRequest = new ContentsSearcher();
			apiRequest.setCallback(createRouteDetailListener(sections, departureType, arrivalType));
			apiRequest.search(getActivity(), url);
		} catch (MalformedURLException e) {
			requestResultSummary(sections, departureType, arrivalType);
		}
	}

	private SearchCallback createRouteDetailListener(ArrayList<TransferResultSectionValue> sections, String departureType, String arrivalType) {
		return new RouteDetailListener(this, sections, departureType, arrivalType);
	}

	private void openTransferTop(TransferSearchData data) {
		startPage(TransferTopFragment.newInstanceWithResearch(data, null, null), false);
	}

	/**
	 * Requests the result summary for the given sections. A malformed URL leaves url null, so
	 * nothing is sent; nothing is sent either when the fragment is detached.
	 */
	final void requestResultSummary(@NonNull ArrayList<TransferResultSectionValue> sections, @NonNull String departureId,
			@NonNull String arrivalId) {
		ContentsSearcher request = new ContentsSearcher();
		request.setCallback(createSummaryListener());
		URL url = null;
		try {
			url = new URL(UrlBuilder.buildResultSummaryUrl(UrlBuilder.BannerType.ResultSummaryTarget.getUrl(), sections, departureId, arrivalId));
		} catch (MalformedURLException e) {
			// 無視
		}
		if (getActivity() != null && url != null) {
			request.search(getActivity(), url);
		}
	}

	/**
	 * Density times 48 gives the pixel offset; at density 3.0, tabWidth is 144.
	 */
	private void initTabViews(View view) {
		tabWidth = (int) (view.getResources().getDisplayMetrics().density * 48);
		tabScroller = (HorizontalScrollView) view.findViewById(R.id.tab_track_scroller);
		tabContainer = (ViewGroup) view.findViewById(R.id.tab_track);
		tabIndicator = view.findViewById(R.id.tab_indicator);
	}

	private SearchCallback createTransitSearcherListener() {
		return new TransitSearchListener(this);
	}

	/**
	 * Moves the indicator under the tabs. While the user drags or the pager settles,
	 * onPageScrolled moves it continuously. onPageSelected snaps it only when the last reported
	 * state is idle, so it never jumps during an animation.
	 */
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		private int scrollState = ViewPager.SCROLL_STATE_IDLE;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			updateTabIndicator(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position) {
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				updateTabIndicator(position, 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		/**
		 * Interpolates position and width between the current and next tab. Example: current tab
		 * left 0, width 200, next width 100, offset 0.5 gives x = 100 and width 150. The last tab
		 * has no next, so its width is reused. A width of 0 means the tab is not laid out yet, so
		 * nothing changes.
		 */
		private void updateTabIndicator(final int position, final float positionOffset) {
			final View current = tabContainer.getChildAt(position);
			final View next = (position == tabContainer.getChildCount() - 1) ? null : tabContainer.getChildAt(position + 1);
			final int currentLeft = current.getLeft();
			final int currentWidth = current.getWidth();
			final int nextWidth = (next == null) ? currentWidth : next.getWidth();
			if (currentWidth <= 0) return;
			int x = (int) (currentLeft + currentWidth * positionOffset);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
			lp.width = (int) (currentWidth * (1 - positionOffset) + nextWidth * positionOffset);
			tabIndicator.setLayoutParams(lp);
			tabIndicator.setX(x);
			// Scrolls the strip so that tabWidth pixels to the left of the indicator stay visible.
			tabScroller.scrollTo(x - tabWidth, 0);
		}
	}

	/**
	 * A departure section gets the START point and its start time. Otherwise the section's arrival
	 * time is used, with GOAL for the final station and VIA for the rest. The time text is the
	 * chosen raw value converted to HH:mm.
	 */
	private com.sysazo.ui.fragment.contents.alarn.AlarmData createAlarmValue(@NonNull TransferResultSectionValue sectionValue) {
		com.sysazo.ui.fragment.contents.alarn.AlarmData alarmValue = new com.sysazo.ui.fragment.contents.alarn.AlarmData();
		alarmValue.setStationName(sectionValue.getPositionName());
		alarmValue.setLineName(sectionValue.getRealLineName());

		Date time;
		if (sectionValue.isStart()) {
			alarmValue.setAlarmPoint(AlarmData.AlarmPoint.START.getCode());
			String startTime = DateUtil.convert(sectionValue.getStartDateTime(),
					DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_HH_mm);
			alarmValue.setTimeText(startTime);
			alarmValue.setDateTime(sectionValue.getStartDateTime());
			// Long.parseLong throws NumberFormatException if the raw value is not numeric.
			time = new Date(Long.parseLong(sectionValue.getStartDateTime()));
		} else {
			if (sectionValue.isGoal()) {
				alarmValue.setAlarmPoint(AlarmData.AlarmPoint.GOAL.getCode());
			} else {
				alarmValue.setAlarmPoint(AlarmData.AlarmPoint.VIA.getCode());
			}
			String goalTime = DateUtil.convert(sectionValue.getGoalDateTime(),
					DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_HH_mm);
			alarmValue.setTimeText(goalTime);
			alarmValue.setDateTime(sectionValue.getGoalDateTime());
			time = new Date(Long.parseLong(sectionValue.getGoalDateTime()));
		}
		// The alarm time is built from the millisecond value of the Date created above.
		alarmValue.setTime(DateUtil.toAlarmTime(String.valueOf(time.getTime())));

		return alarmValue;
	}

	/**
	 * Replaces the result's value with the "shorturl" field of its JSON. Non-JSON or null JSON
	 * results stay unchanged; a missing key gives the empty string from optString.
	 */
	final void applyShortUrl(@NonNull SearchResult adBannerValue) {
		if (!adBannerValue.isJson()) return;
		JSONObject json = adBannerValue.getJson();
		if (json == null) return;
		adBannerValue.setValue(json.optString("shorturl"));
	}

	/**
	 * Shared by the first search and retries. Without searchData or routeParamValue, no request is
	 * sent and the error layout is shown. A malformed URL is rethrown unchecked.
	 */
	private void startSearch(ContentsSearcher request) {
		try {
			if(searchData != null && routeParamValue != null){
				// The URL also depends on premium membership, read at send time.
				request.search(getActivity(), UrlBuilder.buildBeforeAfterSearchUrl(UrlBuilder.TransferSearchUrl.UrlType.BeforeAfter, searchData, routeParamValue, searchType, AppProperty.isPremiumMember(getActivity())));
			}else{
				mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(e.toString());
		}
	}

	final boolean hasRouteResultValue() {
		return getValueHolder().routeValue != null;
	}

	/**
	 * Goes back a page when the fragment is invalid or the held result has no routes. The adapter
	 * must exist and be set on the pager before setupTabs, which counts its pages and may select a
	 * tab. Callers must set routeResultValue first, as onViewCreated does.
	 */
	final void showResults() {
		if(isInvalidityFragment()){
			backPage();
			return;
		}else if(getValueHolder().routeValue.getRouteList().getValueList().size() == 0){
			backPage();
			return;
		}

		detailValueList = getValueHolder().routeValue.getRouteList().getValueList();
		pagerAdapter = new TransferResultPagerAdapter(
				getActivity()
				, getChildFragmentManager()
				, false, null, null
				,searchType);
		pagerAdapter.setSearchData(searchData);

		// Attached before setResultValue, so the adapter sees the before/after list from the
		// start.
		if(beforeAfterList != null){
			BeforeAfterList beforeAfterListValue = new BeforeAfterList(beforeAfterList);
			routeResultValue.setBeforeAfterList(beforeAfterListValue);
		}

		pagerAdapter.setResultValue(routeResultValue);
		mViewPager.setAdapter(pagerAdapter);
		setupTabs(pagerAdapter);
		mViewPager.addOnPageChangeListener(new TabPageChangeListener());
		// Location info is needed only when ads or walk navigation are available.
		if (AppProperty.isAdEnabled(getActivity()) || AppProperty.isWalkNaviAvailable(getActivity())) {
			 requestLocationInfo();
		}
		mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);

		if (shouldLoadSummary()) {
			// The summary always uses the first route's sections; the kth route id list and the
			// kth route id fill the departure and arrival parameters.
			ArrayList<TransferResultSectionValue> sections = routeResultValue.getRouteList().getValueList().get(0).getSectionList();
			requestRouteDetail(
					sections,
					routeResultValue.getKthRouteIdList(),
					routeResultValue.getKthRouteId()
					);
		}
	}

	/**
	 * Sends a taxi allocation request for the current location tile, with LocationSearchListener
	 * handling the reply. If either tile coordinate is -1, no request is made. A malformed URL is
	 * rethrown unchecked.
	 */
	private void requestLocationInfo() {
		ContentsSearcher apiRequest = new ContentsSearcher();
		apiRequest.setCallback(createLocationListener());
		try {
			BaseTransferActivity activity = (BaseTransferActivity)getActivity();
			int[] tileXY = activity.getLocationTileXY();
			int tileX = tileXY[0];
			int tileY = tileXY[1];
			if (tileX == -1 || tileY == -1) return;
			// tileY is passed first here, unlike buildSectionAdUrl, where tileX comes first.
			URL url = UrlBuilder.buildTaxiAllocationUrl(tileY, tileX);
			if (url != null) {
				apiRequest.search(getActivity(), url);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException(e.toString());
		}
	}

	private SearchCallback createLocationListener() {
		return new LocationSearchListener(this);
	}

	/**
	 * Both toast helpers do nothing while the fragment is detached, since the listeners may call
	 * them late.
	 */
	final void showShortUrlCreating() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_start), Toast.LENGTH_SHORT).show();
		}
	}

	final void showShortUrlFailed() {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_failed), Toast.LENGTH_SHORT).show();
		}
	}

	private SearchCallback createSummaryListener() {
		return new ResultSummaryListener(this);
	}

	/**
	 * Summary loading needs ads enabled and a user who is not a premium member.
	 */
	private boolean shouldLoadSummary() {
		return AppProperty.isAdEnabled(getActivity()) &&
				!AppProperty.isPremiumMember(getActivity());
	}

	/**
	 * These getters return the current fields; onCreate assigns each field from its own getter.
	 */
	public SearchResult getAdBannerValue() {
		return adBannerValue;
	}

	public boolean getHasAdBanner() {
		return hasAdBanner;
	}

	public JSONObject getAdBannerJson() {
		return adBannerJson;
	}

	/**
	 * Asks the short-URL service to shorten url; ShareUrlListener gets the share type to finish
	 * the share. If the API URL cannot be built, the failure toast is shown and nothing is sent.
	 */
	public void shareUrl(RouteShareTarget shareType, TransferResultDetailValue detailValue, String url, Context context) {
		ContentsSearcher apiRequest = new ContentsSearcher();
		apiRequest.setCallback(createShareListener(shareType));
		URL api = null;
		if (apiRequest == null) return;
		try {
			api = UrlBuilder.buildShortUrl(url);
		} catch (MalformedURLException e) {
			showShortUrlFailed();
		}
		if (api != null) {
			apiRequest.search(context, api);
		}
	}

	/**
	 * Hands the text to the channel for shareType and logs the share only after a handoff. A null
	 * shareText returns silently. For URL, empty text shows the failure toast and logs nothing.
	 * Types without a case do nothing.
	 */
	public void shareRoute(RouteShareTarget shareType, TransferResultValue resultValue, TransferResultDetailValue detailValue, String shareText, String selectedRouteId) {
		if (isInvalidityFragment()) return;
		if(shareText == null )return;
		String kthRouteIdList = resultValue.getKthRouteIdList();
		switch (shareType) {
			case TEXT:
				AppInstallChecker.shareText(getActivity(), detailValue, resultValue.getStartName(), resultValue.getGoalName(), shareText);
				sendShareLog("shareRoute", resultValue, kthRouteIdList ,selectedRouteId);
				break;
			case CALENDAR:
				AppInstallChecker.shareCalendar(getActivity(), detailValue, resultValue.getStartName(), resultValue.getGoalName(), shareText);
				sendShareLog("shareRoute", resultValue, kthRouteIdList ,selectedRouteId);
				break;
			case URL:
				if(!TextUtils.isEmpty(shareText)){
					AppInstallChecker.shareUrl(getActivity(), detailValue.getSNSInfoValue(), shareText);
					sendShareLog("shareRoute", resultValue, kthRouteIdList ,selectedRouteId);
				}else{
					showShortUrlFailed();
				}
				break;
			case LINE:
				AppInstallChecker.shareToApp(getActivity(), detailValue, resultValue.getStartName(), resultValue.getGoalName(), shareText, AppInstallChecker.ShareChannel.LINE);
				sendShareLog("shareRoute", resultValue, kthRouteIdList ,selectedRouteId);
				break;
			default:
				break;
		}
	}
	/**
	 * Posts a JSON event with route, sort and device details. Malformed URL and JSON errors are
	 * swallowed, so a lost log never breaks the share.
	 */
	public void sendShareLog(String eventType, TransferResultValue resultValue, String kthRouteIdList, String selectedKthRouteId) {
		try {
			URL url = UrlBuilder.getRouteEventLogUrl();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("event", eventType);
			jsonParams.put("routeInfoID", resultValue.getRouteInfoId());
			jsonParams.put("kthRouteIDList", kthRouteIdList);
			jsonParams.put("selectedKthRouteID", selectedKthRouteId);
			jsonParams.put("sort", resultValue.getSort());
			jsonParams.put("service", "android_transfer");
			jsonParams.put("appVersion", CarrierUtils.getAppVersion(getActivity()));
			jsonParams.put("os", CarrierUtils.getOsVersion());
			jsonParams.put("device", CarrierUtils.getModel());
			jsonParams.put("deviceId", UuidHelper.getUuid(getActivity(), getString(R.string.uuid_indification)));
			if (url != null && jsonParams != null) {
				new ContentsSearcher().post(getActivity(), url, jsonParams.toString());
			}
		} catch (MalformedURLException | JSONException e) {
		}
	}

	public void showStopStations(TransferResultSectionValue section) {
		// The stop list is keyed by train id and the section's two nodes, and dated by the date
		// part of the departure time.
		StopSearchData request = new StopSearchData(section.getTrainId(), section.getStartNodeId(),
				section.getGoalNodeId(), DateUtil.convert(section.getStartDateTime(),
				DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, DateUtil.DateFormatType.DATETIME_DATE), false);
		startPage(StopStationFragment.newInstance(request, null), false);
	}

	/**
	 * Opens the departure station's timetable on the section's line at the departure time, marking
	 * the train. It then saves the station, direction and line to the timetable history.
	 */
	public void showTimeTable(@NonNull TransferResultSectionValue sectionValue) {
		RailItem request = new RailItem(sectionValue.getStartNodeId(),
				sectionValue.getStartNodeName(), sectionValue.getRealLineId(), sectionValue.getRealLineName(), null);
		Calendar calendar = DateUtil.parseCalendar(sectionValue.getStartDateTime(),
				DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
		DateTimeCondition dateTimeValue = new DateTimeCondition();
		dateTimeValue.setCalendar(calendar);
		startPage(TimeTableResultFragment.newInstance(request, sectionValue.getMoveValue().getUpdown(),
				sectionValue.getDirection(), null, dateTimeValue, sectionValue.getTrainId()), false);

		TimetableProvider.saveHistory(getActivity(), request,
				sectionValue.getMoveValue().getUpdown(), sectionValue.getDirection());
	}

	@Override
	protected String getPageFragmentTag() {
		// The class name plus the instance id from newInstance, so each result page has its own
		// tag.
		return getClass().getName() + getArguments().getString(BUNDLE_KEY_INSTANCE_ID);
	}

	/**
	 * Does nothing before onCreateView has found the pager.
	 */
	void setCurrentTab(int currentTab) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(currentTab);
		}
	}

	@Override
	public void onCancelDialogFragment(@NonNull BaseDialogFragment fragment, int requestCode) {
	}

	/**
	 * Handles only STATION_DETAILS clicks from a StationDetailsDialogFragment. The dialog's route
	 * index and section choose the target, and resultCode picks the action; codes without a case
	 * do nothing. Every handled action also sends an analytics event. The map and outing actions
	 * need the section's start location and are skipped when it is null.
	 */
	@Override
	public void onClickDialogFragment(@NonNull BaseDialogFragment fragment, int requestCode, int resultCode) {
		if (getActivity() == null) return;
		DialogType type = DialogType.fromRequestCode(requestCode);
		switch (type) {
			case STATION_DETAILS:
				if (fragment instanceof StationDetailsDialogFragment) {
					int reindex = ((StationDetailsDialogFragment) fragment).getRouteIndex();
					TransferResultSectionValue sectionValue = ((StationDetailsDialogFragment) fragment).getSectionValue();
					TransferResultSectionValue.CoordinateValue location = sectionValue.getStartLocationValue();

					switch (resultCode) {
					case 0:
						searchFromStation(reindex, sectionValue);
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "この駅から再検索選択", null, 0L);
						break;
					case 1:
						// The stop station list opens only for premium members.
						// Otherwise the member inducement page is shown.
						if(AppProperty.isPremiumMember(getActivity())){
							showStopStations(sectionValue);
							AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "停車駅一覧選択", null, 0L);
						}else{
							startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.STOP_STATION), false);
						}
						break;
					case 2:
						showTimeTable(sectionValue);
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "時刻表選択", null, 0L);
						break;
					case 3:
						if (location != null) {
							BaseTransferActivity activity = (BaseTransferActivity)getActivity();
							activity.openMapAroundStation(
									activity,
									sectionValue.getStartNodeName(),
									String.valueOf(location.getLatitude()),
									String.valueOf(location.getLongitude()));
							// The analytics label is checked in this order: goal, then start, then
							// via.
							if(sectionValue.isGoal()){
								AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(到着駅/ダイアログ内)", 0L);
							}else if(sectionValue.isStart()){
								AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(出発駅/ダイアログ内)", 0L);
							}else{
								AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(経由駅/ダイアログ内)", 0L);
							}
						}
						break;
					case 5:
						startPage(TransferAlarmSettingFragment.newInstance(createAlarmValue(sectionValue)), false);
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "乗降アラーム選択", null, 0L);
						break;
					case 8: 
						startPage(PostCongestionFragment.newInstance(new CongestionReport(sectionValue.getStartNodeId(), sectionValue.getStartNodeName(),
								sectionValue.getRealLineId(), sectionValue.getRealLineName(), sectionValue.getDirection())), false);
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "混雑状況を投稿", null, 0L);
						break;
					case 9:
						if (location != null) {
							BaseTransferActivity activity = (BaseTransferActivity)getActivity();
							activity.openOutingInfo(
									sectionValue.getStartNodeName(),
									String.valueOf(location.getLatitude()),
									String.valueOf(location.getLongitude()));
							if(sectionValue.isGoal()){
								AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(到着駅/ダイアログ内)", 0L);
							}else if(sectionValue.isStart()){
								AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(出発駅/ダイアログ内)", 0L);
							}else{
								AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(経由駅/ダイアログ内)", 0L);
							}
						}
						break;
					case 10:
						showExitInformation(sectionValue, reindex);
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅出口情報", null, 0L);
						break;
					case 11:
						// Opens the taxi URL through a chooser, so the user picks the browser or
						// app.
						final String url = UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetailDep);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						startActivity(Intent.createChooser(intent, null));
						AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "タクシーを呼ぶ", "出発駅/ダイアログ内", 0L);
						break;
					default:
						break;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Unpacks every argument written by newInstance. The search type int goes back through
	 * SearchType.fromValue.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		routeId = getArguments().getString(BUNDLE_KEY_ROUTE_ID);
		searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
		beforeAfterList = (ArrayList<BeforeAfterItem>) getArguments().getSerializable(BUNDLE_KEY_BEFORE_AFTER_LIST);
		beforeAfterValue = (BeforeAfterItem) getArguments().getSerializable(BUNDLE_KEY_BEFORE_AFTER);
		routeParamValue = (TransferResultDetailValue) getArguments().getSerializable(BUNDLE_KEY_ROUTE_PARAM);
		mediaCouponData = (MediaCouponInfeedAdDataList) getArguments().getSerializable(BUNDLE_KEY_MEDIA_COUPON_DATA);
		searchType = UrlBuilder.SearchType.fromValue(getArguments().getInt(BUNDLE_KEY_SEARCH_TYPE));
		isFromNotification = getArguments().getBoolean(BUNDLE_KEY_IS_FROM_NOTIFICATION);

		hasAdBanner = getHasAdBanner();
		adBannerValue = getAdBannerValue();
		adBannerJson = getAdBannerJson();
		// Created once per fragment; registration follows the resume/pause cycle.
		adReceiver = new AdBannerReceiver(this);
	}

	/**
	 * Inflates the layout and finds the pager and tab views. Any banner from an earlier view is
	 * destroyed before a new one is created, since the view can be rebuilt while the fragment
	 * lives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setupActionBar(R.string.drawer_item_transfer);
		View view = inflater.inflate(R.layout.trn_result_before_after_layout, container, false);
		mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);
		mViewPager = (ViewPager) view.findViewById(R.id.tab_viewpager);
		initTabViews(view);
		if (adBannerLayout != null) adBannerLayout.onDestroy();
		adBannerLayout = createAdBannerLayout(view, this);
		if (hasAdBanner) {
			adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_RESULT, adBannerJson);
		} else if (adBannerValue != null) {
			adBannerLayout.setAdBannerValue(adBannerValue);
			adBannerLayout.updateBanner();
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the banner, which can outlive a destroyed view until this point.
		if (adBannerLayout != null) adBannerLayout.onDestroy();
	}

	@Override
	public void onDismissDialogFragment(@NonNull BaseDialogFragment fragment, int requestCode) {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adBannerLayout != null) adBannerLayout.onPause();
		// Unregisters every time the fragment pauses, matching the registration in onResume.
		if (adReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(adReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adReceiver != null) {
			IntentFilter filter = new IntentFilter();
			// Listens for the ad-completed action, but only while the fragment is resumed.
			filter.addAction("TransferResultFragment.ACTION_AD_BANNER_COMPLETED");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(adReceiver, filter);
		}
	}

	@Override
	protected void onRetrySearch(@NonNull ContentsSearcher apiRequest) {
		startSearch(apiRequest);
	}

	@Override
	public void onShowDialogFragment(@NonNull BaseDialogFragment fragment, int requestCode) {
	}

	/**
	 * Creates the request with the transit search callback before startSearch builds the URL.
	 */
	@Override
	protected void onStartSearch() {
		ContentsSearcher request = createContentsSearcher(true);
        request.setCallback(createTransitSearcherListener());
		startSearch(request);
	}

	/**
	 * If the ValueHolder already holds a route value, it calls setSearchCreated(false) and shows
	 * the held result at once. Otherwise the page stays in its initial state until the search
	 * result arrives.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewCreated = true;
		if (hasRouteResultValue()) {
			setSearchCreated(false);
			routeResultValue = getValueHolder().routeValue;
			mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
			showResults();
		}
	}

	/**
	 * Results from the ResultContentsProvider methods: the coupon data comes from the arguments;
	 * the contents key and the extra-contents flag come from their fields.
	 */
	@Override
	public MediaCouponInfeedAdDataList getMediaCouponData() {
		return mediaCouponData;
	}

	@Override
	public String getContentsKey() {
		return contentsKey;
	}

	@Override
	public boolean hasExtraContents() {
		return hasExtraContents;
	}
}
