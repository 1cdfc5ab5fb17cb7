/*
 * Shows the airplane timetable search results for one departure airport, arrival airport and date
 * as a list, and opens a detail page when a flight is tapped. newInstance stores the search data
 * in the fragment arguments, onCreate reads it back into mSearchData, and onCreateView inflates
 * the layout, fills the header texts and creates the PageLayoutSwitcher. When onStartSearch runs,
 * it builds a URL from mSearchData and runs a ContentsSearcher whose callback parses the response
 * in the background, then switches the layout state and fills the list. The parsed list is also
 * kept in mAirplaneItemList so updateView can reattach it when the view is rebuilt.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.widget.LoadStateHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 飛行機時刻表の一覧画面です。
 */
public class AirplaneTimeTableSearchResultListFragment extends BasePageSearchFragment implements OnSelectFlightListener {

    /**
     * Argument key for the serialized search data; newInstance writes it and onCreate reads it.
     */
    private static String BUNDLE_KEY_AIRPORT_DATA = "bundle_key_airport_data";
    private AirplaneTimeTableSearchData mSearchData;
    private ListView mListView;
    private LinearLayout mRoot;

    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Last item list from a finished search; null until a search finishes with an AirplaneItemList
     * value, and used by updateView to restore the adapter after the view is recreated.
     */
    List<AirplaneItem> mAirplaneItemList;

    /**
     * Request code given to the detail page through setTargetFragment in onSelectFlight.
     */
    private static final int REQUEST_CODE_AIRPLANE_DETAIL = 1;

    /**
     * Reads mSearchData for the header texts, so it depends on onCreate having filled that field
     * first; it ends by attaching any cached list.
     */
    private void initView(View v, LayoutInflater inflater) {
        TextView date = (TextView)v.findViewById(R.id.tmt_airplane_list_date_text);
        date.setText(mSearchData.date.getDisplayText(getActivity()));

        TextView start = (TextView)v.findViewById(R.id.tmt_airplane_list_start_airport_text);
        start.setText(mSearchData.startAirportData.name);

        TextView goal = (TextView)v.findViewById(R.id.tmt_airplane_list_goal_airport_text);
        goal.setText(mSearchData.goalAirportData.name);

        mListView = (ListView) v.findViewById(R.id.tmt_airplane_list_root);
        updateView();

    }

    /**
     * The data goes in with putSerializable, so it is restored from the arguments when the
     * fragment is recreated.
     */
    public static AirplaneTimeTableSearchResultListFragment newInstance(AirplaneTimeTableSearchData data) {
        Bundle args = new Bundle();
        AirplaneTimeTableSearchResultListFragment fragment = new AirplaneTimeTableSearchResultListFragment();
        args.putSerializable(BUNDLE_KEY_AIRPORT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the key is missing this yields null, and startSearch then shows the error layout
        // instead of searching.
        mSearchData = (AirplaneTimeTableSearchData) args.getSerializable(BUNDLE_KEY_AIRPORT_DATA);
        AnalyticsTracker.sendEvent(getActivity(),
                "飛行機時刻表一覧画面操作",
                "飛行機時刻表一覧起動", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupActionBar(R.string.tmt_airplane_title);
        mRoot = (LinearLayout) inflater.inflate(R.layout.fragment_airplane_timetable_list, container, false);

        // The callback and startSearch both use this switcher, so it must be created before any
        // search starts.
        mLayoutSwitcher = new PageLayoutSwitcher(this, mRoot, null);

        initView(mRoot, inflater);
        updateView();

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 検索させるためUI層に検索データの受け渡しを行うリスナーを作成します。
     */
    private SearchCallback createTransitSearcherListener() {
        // The searcher hands the response to onBackgroundParseContents first; onSearchFinish then
        // reads the parsed value through result.getValue().
        return new SearchCallback() {

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                AirplaneListContentsValueParser.parseAddRailList(result);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult result) {

                setSearchCreated(false);
                // An empty result shows the error layout; otherwise the layout switches to normal
                // and the value's type decides between the list and leaving the page.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                    Object object = result.getValue();
                    if (object != null && object instanceof AirplaneItemList) {
                        AirplaneItemList itemList = (AirplaneItemList) object;
                        List<AirplaneItem> transferItemList = itemList.getValueList();
                        // An empty or null list keeps whatever adapter is already set, yet
                        // mAirplaneItemList is still replaced below.
                        if (transferItemList != null && !transferItemList.isEmpty()) {
                            mListView.setAdapter(new AirplaneTimeTableListAdapter(getActivity(), -1, transferItemList, AirplaneTimeTableSearchResultListFragment.this));
                        }

                        mAirplaneItemList = transferItemList;

                        // Rebuilds the options menu now that results are present.
                        getActivity().invalidateOptionsMenu();
                    } else {
                        //結果アンマッチを出す
                        Toast.makeText(getActivity(), R.string.tmt_airplane_result_list_no_flight, Toast.LENGTH_SHORT).show();
                        // A value of any other type is treated as no matching flight: a short
                        // toast is shown and the page is closed.
                        backPage();
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A general failure carries no ContentsError, so null is passed to the switcher.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

        };
    }

    /**
     * ページ復帰後のタグ情報を返します。
     */
    @Override
    protected String getPageFragmentTag() {
        // Every instance returns the same tag, the fully qualified class name.
        return getClass().getName();
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        startSearch(searcher);
    }

    /**
     * Three outcomes: the search runs, or the error layout is shown when there is no search data
     * or the builder returns no URL. A MalformedURLException is rethrown unchecked with only its
     * text, so the original stack trace is lost.
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            if (mSearchData != null) {
                URL url = UrlBuilder.createAirplaneTimeTableUrl(mSearchData);
                if (url != null) {
                    searcher.search(getActivity(), url);
                } else {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                }
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex.toString());
        }
    }


    private void updateView() {
        // Does nothing for a null or empty list, so the previous adapter, if any, stays on the
        // list view.
        if (mAirplaneItemList != null && mAirplaneItemList.size() > 0) {
            mListView.setAdapter(new AirplaneTimeTableListAdapter(getActivity(), -1, mAirplaneItemList, this));
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
    }

    /**
     * Opens the detail page with the route data plus the tapped item, targeting this fragment with
     * REQUEST_CODE_AIRPLANE_DETAIL, and then sends analytics events.
     */
    @Override
    public void onSelectFlight(AirplaneItem item) {
      //航空会社タップ時の処理
        AirplaneTimeTableSearchResultDetailFragment detailFragment = AirplaneTimeTableSearchResultDetailFragment.newInstance(new AirplaneTimeTableDetailSearchData(mSearchData, item));
        detailFragment.setTargetFragment(AirplaneTimeTableSearchResultListFragment.this, REQUEST_CODE_AIRPLANE_DETAIL);
        startPage(detailFragment, false);

        // The airline event is sent only when the item has a line.
        if(item.line != null){
            AnalyticsTracker.sendEvent(getActivity(),
                    "飛行機時刻表一覧画面操作",
                    "航空会社", item.line.name, 0L);
        }

        // The departure-time event is sent only when departure_time parses as ISO 8601; the value
        // is parsed again and sent as hours and minutes, such as 09:05.
        if(DateUtil.parseCalendar(item.departure_time,
            DateUtil.DateFormatType.DATETIME_ISO8601.getPattern()) != null){
            AnalyticsTracker.sendEvent(getActivity(),
                    "飛行機時刻表一覧画面操作",
                    "出発時刻",
                    DateUtil.format(DateUtil.parseCalendar(item.departure_time,
                        DateUtil.DateFormatType.DATETIME_ISO8601.getPattern()),
                        DateUtil.DateFormatType.DATETIME_HH_mm), 0L);
        }
    }

}
