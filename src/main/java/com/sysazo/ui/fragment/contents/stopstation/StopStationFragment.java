/*
 * Shows the stops of one train run as a scrolling list and opens the timetable of whichever stop
 * is tapped. newInstance puts the search conditions, a time string and an empty result holder into
 * the arguments, and onCreate reads the conditions back. When the base class starts a search,
 * onStartSearch builds a URL from the conditions. The callback switches the page between progress,
 * error and normal states, stores any StopRouteResult it receives in the holder, and calls
 * populateStopList. A view created again while the holder already has a result is filled straight
 * from it in onViewCreated.
 */
package com.sysazo.ui.fragment.contents.stopstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 停車駅一覧表示フラグメント
 */
public class StopStationFragment extends BasePageSearchFragment {

    /**
     * Key for the StopSearchData written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "StopStationFragment.BUNDLE_KEY_SEARCH_DATA";

    /**
     * Key for the SearchResultHolder; newInstance stores an empty one and getResultHolder reads
     * it.
     */
    private static final String BUNDLE_KEY_VALUE = "StopStationFragment.BUNDLE_KEY_VALUE";

    /**
     * Key for the time string, which populateStopList hands to StopStationAdapter unchanged.
     */
    private static final String BUNDLE_KEY_TIME = "StopStationFragment.BUNDLE_KEY_TIME";

    /**
     * 停車駅の検索情報
     */
    private StopSearchData searchData;

    /**
     * 停車駅の一覧表示エリア
     */
    private ListView mListView;

    /**
     * 検索中・エラー・検索結果を表示
     */
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * ルートView
     */
    private View rootView;

    /**
     * 結果保持ホルダ
     */
    private SearchResultHolder resultHolder;

    /**
     * Serializable so it can sit in the arguments Bundle; result stays null until a search returns
     * a StopRouteResult.
     */
    private static final class SearchResultHolder implements Serializable {
        StopRouteResult result;
    }

    @Override
    protected String getPageFragmentTag() {
        // The fully qualified class name, so every instance of this fragment reports the same tag.
        return getClass().getName();
    }

    /**
     * 検索結果有無
     *
     * @return 検索結果が存在する場合、true
     */
    private boolean hasResult() {
        // Relies on the holder that newInstance put in the arguments; without it getResultHolder
        // returns null and this dereference fails.
        return getResultHolder().result != null;
    }

    /**
     * 停車駅の表示
     */
    private void populateStopList() {
        //停車駅の一覧表示エリア
        mListView = (ListView) rootView.findViewById(R.id.listview_stop_staion);

        //出発駅ID
        final String nodeId = searchData.getStartNodeId();

        //到着駅ID
        final String goalNodeId = searchData.getGoalNodeId();

        //停車駅リスト
        final List<StopNode> stopStationList = getResultHolder().result.getStopNodes();
        // May be null if newInstance was given a null time.
        final String time = getArguments().getString(BUNDLE_KEY_TIME);
        mListView.setAdapter(new StopStationAdapter(getActivity(), stopStationList, nodeId, goalNodeId, time));

        //出発駅まで一覧をスクロールさせる
        final int size = stopStationList.size();
        // Selects the first stop whose node id equals the start node; TextUtils.equals also counts
        // two nulls as equal. If the start is the third stop, setSelection(2) runs; if no stop
        // matches, the list stays at the top.
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(stopStationList.get(i).getNodeId(), nodeId)) {
                mListView.setSelection(i);
                break;
            }
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes StopStationAdapter returns StopNode items.
                StopNode node = (StopNode) parent.getItemAtPosition(position);
                openTimetable(node);
                // Sent after the timetable activity is started, with the tapped station's name as
                // the label.
                AnalyticsTracker.sendEvent(getActivity(), "停車駅一覧操作", "停車駅項目選択", node.getStationName(), 0);
            }
        });
    }

    /**
     * Reads the holder from the arguments on first use and caches it, so later writes to result go
     * to this same object.
     */
    private SearchResultHolder getResultHolder() {
        if (resultHolder == null) {
            resultHolder = (SearchResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return resultHolder;
    }

    /**
     * 指定した駅の時刻表へ移動する。
     *
     * @param node 駅情報
     */
    private void openTimetable(StopNode node) {
        final String stationNodeId = node.getNodeId();
        final String stationName = node.getStationName();
        String arrivalTime = node.getArrivalTime();
        // The tapped stop's node id, name and arrival time go to the timetable screen.
        startActivity(TimetableResultActivity.createRailSelectIntent(getActivity(), stationNodeId, stationName, arrivalTime, -1));
    }

    /**
     * 停車駅フラグメントを生成する。
     */
    public static StopStationFragment newInstance(StopSearchData searchData, String time) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        bundle.putString(BUNDLE_KEY_TIME, time);
        // A fresh holder with no result, so hasResult is false on first display.
        bundle.putSerializable(BUNDLE_KEY_VALUE, new SearchResultHolder());

        StopStationFragment fragment = new StopStationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists; onStartSearch makes no request while this is null.
        searchData = (StopSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.stop_station_list_title);

        // Kept in a field because populateStopList finds the list through it, including when
        // called later from the search callback.
        rootView = inflater.inflate(R.layout.fragment_stopstaion_list, container, false);

        //ページ表示切り替え。
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);

        //結果を保持している場合は再検索しない
        if (hasResult()) {
            setSearchCreated(false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (hasResult()) {
            populateStopList();
        }
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher contentsSearcher = createContentsSearcher(true);
        contentsSearcher.setCallback(createSearchListener());

        try {
            if (searchData != null) {
                // With null search data nothing is requested and no callback fires, so the layout
                // keeps its current state.
                contentsSearcher.search(getActivity(), UrlBuilder.build(searchData));
            }
        } catch (MalformedURLException e) {
            // Rethrown unchecked, carrying only the exception's text.
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {
    }

    /**
     * 停車駅取得
     */
    private SearchCallback createSearchListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Parsing runs only for successful results; onSearchFinish then reads the value
                // through getValue.
                if (searchResult.isSuccess()) {
                    StopStationResultParser.processResult(searchResult);
                }
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                // An empty result shows the error layout and leaves the holder untouched.
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    //停車駅取得
                    final Object node = searchResult.getValue();
                    // Only a StopRouteResult is stored; any other value leaves the holder as it
                    // was, so hasResult can still be true from an earlier search.
                    if (node != null && node instanceof StopRouteResult) {
                        getResultHolder().result = (StopRouteResult) node;
                    }

                    //結果有無チェック
                    if (hasResult()) {
                        //停車駅表示
                        populateStopList();
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                    } else {
                        // A non-empty result that gave no stop list is shown as a contents error
                        // without details.
                        mLayoutSwitcher.showContentsError((ContentsError) null);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                // Failures reuse the detail-less contents error display.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }
        };
    }

}
