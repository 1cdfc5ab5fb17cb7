/*
 * Shows the transit routes found for a daily trip with optional via stations, lets the user pick
 * one, and hands that route on to a card selection page. newInstance puts an empty
 * RouteSearchState, the search data and the station info into the arguments. onCreate reads the
 * search data and station info back, and getRouteState reads the state lazily. A research tap
 * rebuilds the search data from the station info and runs a search. Its callback stores the result
 * in the shared state and calls showRouteList, which draws one card per route. Tapping a card runs
 * a second my-route search, whose callback opens DailyTutorialCardSelectFragment.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.DateUtil;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.util.LocalSettings;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.daily.util.DailyRouteUtil;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.myroute.MyRouteUrlBuilder;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DailyTutorialSelectRouteFragment extends BasePageSearchFragment {

    /**
     * Serializable holder kept in the arguments bundle. Results are stored here as well as in the
     * fields, so onViewCreated can redraw the list when the view is rebuilt without searching
     * again.
     */
    static final class RouteSearchState implements Serializable {
        /**
         * Result of the route search. A non-null value is what hasSearchResult tests, and
         * onResearchClicked clears it before each new search.
         */
        private TransferResultValue searchResult;
        /**
         * Result of the my-route search started by tapping a card.
         */
        private TransferResultValue pendingResult;
    }

    private View rootView;
    private PageLayoutSwitcher mLayoutSwitcher;
    private LinearLayout cardLayout;
    private LinearLayout viaLayout;
    private TransferSearchData searchData;
    private DailyStationInfo mStationInfo;
    /**
     * Copy of routeState.searchResult that showRouteList reads. It must be assigned before each
     * showRouteList call.
     */
    private TransferResultValue searchResult;
    private TransferResultValue pendingResult;
    /**
     * Route of the tapped card. It is set just before searchMyRoute and later passed to the card
     * selection page as the outbound route.
     */
    private DailyRouteValue selectedRoute;
    private boolean viewCreated = false;
    private boolean needsScroll = false;
    /**
     * Set by fillCardSections when a section is flagged as rough time. showRouteList checks it
     * after each card and stops building.
     */
    private boolean roughTimeFound = false;
    private RouteSearchState routeState;

    /**
     * Tests the shared state rather than the searchResult field. It still answers correctly before
     * onViewCreated has copied the result into the field.
     */
    private boolean hasSearchResult() {
        return getRouteState().searchResult != null;
    }

    /**
     * Reads the state from the arguments on first use and caches it. newInstance always stores a
     * fresh holder, so the first call returns an empty state and later calls return that same
     * object.
     */
    private RouteSearchState getRouteState() {
        if (routeState == null) {
            routeState = (RouteSearchState) getArguments().getSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_VALUE");
        }
        return routeState;
    }

    /**
     * Rebuilds the three via rows from mStationInfo. A row's text and delete icon show only when
     * its station is set, and the next row appears only when the one before it is filled. For
     * example, with via1 set and via2 empty, row 2 is visible but row 3 is hidden. Each input area
     * opens the station picker with request code 0, 1 or 2, and onPageResult maps those codes back
     * to VIA1, VIA2 and VIA3.
     */
    private void refreshViaInputs() {
        TextView via1InputBox = (TextView) rootView.findViewById(R.id.daily_tutorial_station_input_box);
        via1InputBox.setHint(getResources().getString(R.string.daily_tutorial_hint_via));
        View via1InputArea = rootView.findViewById(R.id.daily_tutorial_station_input_area);
        via1InputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA1), 0);
            }
        });

        // Rows 2 and 3 reuse the same child ids, so their children are looked up inside each row's
        // own layout. Row 1 is looked up from rootView.
        final View via2InputLayout = rootView.findViewById(R.id.daily_tutorial_select_route_via2);
        final View via3InputLayout = rootView.findViewById(R.id.daily_tutorial_select_route_via3);
        final TextView via2InputBox = (TextView) via2InputLayout.findViewById(R.id.daily_tutorial_station_input_box);
        via2InputBox.setHint(getResources().getString(R.string.daily_tutorial_hint_via));
        View via2InputArea = via2InputLayout.findViewById(R.id.daily_tutorial_station_input_area);
        via2InputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA2), 1);
            }
        });

        final TextView via3InputBox = (TextView) via3InputLayout.findViewById(R.id.daily_tutorial_station_input_box);
        via3InputBox.setHint(getResources().getString(R.string.daily_tutorial_hint_via));
        View via3InputArea = via3InputLayout.findViewById(R.id.daily_tutorial_station_input_area);
        via3InputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPageForResult(DailyStationInputFragment.newInstance(TransferTopContract.FieldKind.VIA3), 2);
            }
        });

        final ImageView via1InputDelete = (ImageView) rootView.findViewById(R.id.daily_tutorial_station_input_delete);
        final ImageView via2InputDelete = (ImageView) via2InputLayout.findViewById(R.id.daily_tutorial_station_input_delete);
        final ImageView via3InputDelete = (ImageView) via3InputLayout.findViewById(R.id.daily_tutorial_station_input_delete);
        if (mStationInfo.getVia1Station() != null && !mStationInfo.getVia1Station().isEmpty()) {
            via1InputBox.setText(mStationInfo.getVia1Station().getName());
            via2InputLayout.setVisibility(View.VISIBLE);
            via1InputDelete.setVisibility(View.VISIBLE);
            // Deleting calls delViaData with the row index and then runs this method again. That
            // redraws the rows and rebinds every listener to the updated stations.
            via1InputDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStationInfo.delViaData(0);
                    refreshViaInputs();
                }
            });
        } else {
            via1InputBox.setText(null);
            via1InputDelete.setVisibility(View.GONE);
            via2InputLayout.setVisibility(View.GONE);
        }

        if (mStationInfo.getVia2Station() != null && !mStationInfo.getVia2Station().isEmpty()) {
            via2InputBox.setText(mStationInfo.getVia2Station().getName());
            via3InputLayout.setVisibility(View.VISIBLE);
            via2InputDelete.setVisibility(View.VISIBLE);
            via2InputDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStationInfo.delViaData(1);
                    refreshViaInputs();
                }
            });

        } else {
            via2InputBox.setText(null);
            via2InputDelete.setVisibility(View.GONE);
            via3InputLayout.setVisibility(View.GONE);
        }

        if (mStationInfo.getVia3Station() != null && !mStationInfo.getVia3Station().isEmpty()) {
            via3InputBox.setText(mStationInfo.getVia3Station().getName());
            via3InputDelete.setVisibility(View.VISIBLE);
            via3InputDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStationInfo.delViaData(2);
                    refreshViaInputs();
                }
            });
        } else {
            via3InputBox.setText(null);
            via3InputDelete.setVisibility(View.GONE);
        }
    }

    /**
     * The scroll is posted so it runs after the pending layout pass, when the new via rows have
     * their final height.
     */
    private void scrollToBottom() {
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.daily_tutorial_select_route_scroll);
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Clears all three via stations from the station info and the via list from the search data
     * before the default back handling runs.
     */
    @Override
    public BasePageFragment.BackKeyAction onBackKeyPressed() {
        mStationInfo.setVia1Station(null);
        mStationInfo.setVia2Station(null);
        mStationInfo.setVia3Station(null);
        searchData.setViaNodes(null);
        return super.onBackKeyPressed();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * The request code is the via index set in refreshViaInputs. Code 0 replaces the via list with
     * just the chosen node, while codes 1 and 2 append to the list already in searchData. For
     * example, picking A for via1 and then B for via2 gives [A, B]. The needsScroll flag makes the
     * next onCreateView scroll down to the rows.
     */
    @Override
    protected void onPageResult(Object data, int resultCode, int requestCode) {
        super.onPageResult(data, resultCode, requestCode);
        switch (requestCode) {
            case 0:
                if (data instanceof NodeData) {
                    mStationInfo.setVia1Station((NodeData) data);
                    List<NodeData> viaNodes = new ArrayList<>();
                    viaNodes.add((NodeData) data);
                    searchData.setViaNodes(viaNodes);
                    needsScroll = true;
                }
                break;
            case 1:
                if (data instanceof NodeData) {
                    mStationInfo.setVia2Station((NodeData) data);
                    List<NodeData> viaNodes = searchData.getViaNodes();
                    viaNodes.add((NodeData) data);
                    searchData.setViaNodes(viaNodes);
                    needsScroll = true;
                }
                break;
            case 2:
                if (data instanceof NodeData) {
                    mStationInfo.setVia3Station((NodeData) data);
                    List<NodeData> viaNodes = searchData.getViaNodes();
                    viaNodes.add((NodeData) data);
                    searchData.setViaNodes(viaNodes);
                    needsScroll = true;
                }
                break;
        }
    }

    /**
     * A retry reuses the searcher that failed, with its callback, and the current searchData.
     */
    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {
        startSearch(contentsSearcher);
    }

    /**
     * Each new search gets a fresh searcher wired to the route-list callback.
     */
    @Override
    protected void onStartSearch() {
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        startSearch(searcher);
    }

    /**
     * These keys match the ones newInstance writes. Both objects must be present, because later
     * code uses them without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchData = (TransferSearchData) getArguments().getSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_SEARCH_DATA");
        mStationInfo = (DailyStationInfo) getArguments().getSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_DAILY_STATION_INFO");
    }

    /**
     * initViews runs before the layout switcher exists, so it must not touch mLayoutSwitcher. A
     * pending scroll from a via selection is applied right after the rows are drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        rootView = inflater.inflate(R.layout.fragment_daily_tutorial_select_route, container, false);
        initViews();
        if (needsScroll) {
            scrollToBottom();
        }
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);
        return rootView;
    }

    /**
     * When a result is already stored, for example after returning to this page, it is copied into
     * the field and the list is redrawn without a new search.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        if (hasSearchResult()) {
            searchResult = getRouteState().searchResult;
            showRouteList();
        }
    }

    /**
     * The via area stays hidden until a search result exists, and showRouteList makes it visible.
     */
    private void initViews() {
        ((TextView) rootView.findViewById(R.id.daily_tutorial_indicator_rail)).setTextColor(getResources().getColor(R.color.common_orange));
        setupResearchButton();
        cardLayout = (LinearLayout) rootView.findViewById(R.id.daily_tutorial_select_route_card_area);
        viaLayout = (LinearLayout) rootView.findViewById(R.id.daily_tutorial_select_route_via_layout);
        if(!hasSearchResult()) {
            viaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the via rows first. The research button only proceeds when via1 is filled; otherwise
     * it shows a toast asking for a via station.
     */
    private void setupResearchButton() {
        refreshViaInputs();
        Button button = (Button) rootView.findViewById(R.id.daily_tutorial_select_route_research_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStationInfo.getVia1Station() != null && !mStationInfo.getVia1Station().isEmpty()) {
                    onResearchClicked();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.daily_tutorial_station_input_error_message_via), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On NO_ERROR, this clears any earlier result and hides the cards and via area. It then
     * rebuilds searchData from the current station info, starts the search and logs an analytics
     * event. setSearchCreated(true) is paired with setSearchCreated(false) in onSearchFinish.
     * Every other error case only shows that error's message.
     */
    private void onResearchClicked() {
        DailyStationInfo.InputError error = mStationInfo.checkInputName();
        switch (error) {
            case NO_ERROR:
                setSearchCreated(true);
                getRouteState().searchResult = null;
                searchResult = null;
                cardLayout.setVisibility(View.GONE);
                viaLayout.setVisibility(View.GONE);
                searchData = buildSearchData();
                onStartSearch();
                AnalyticsTracker.sendEvent(getActivity(), "デイリー", "再検索ボタン", null, 0L);
                break;
            case START_INPUT_ERROR:
            case GOAL_INPUT_ERROR:
            case SAME_INPUT_ERROR:
            case SERIES_INPUT_ERROR:
            case START_NODE_ERROR:
            case GOAL_NODE_ERROR:
            case VIA1_NODE_ERROR:
            case VIA2_NODE_ERROR:
            case VIA3_NODE_ERROR:
            case NO_INPUT_ERROR:
                Toast.makeText(getActivity(), error.getMsgId(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds fresh search data from mStationInfo. It uses the start and goal stations, a
     * three-entry via list in order via1, via2, via3, the current time formatted as yyyyMMddHHmm,
     * and the sort and walk-speed settings. Unset via entries go in as the getters return them.
     */
    private TransferSearchData buildSearchData() {
        final String routeSortType = LocalSettings.getSort(getActivity());
        final String walkSpeed = LocalSettings.getWalkSpeed(getActivity());
        final TransferSearchData.SearchOptions searchOptions = new TransferSearchData.SearchOptions(0, 1, 0, 0, 0, 0);

        List<NodeData> viaNodes = new ArrayList<>();
        viaNodes.add(mStationInfo.getVia1Station());
        viaNodes.add(mStationInfo.getVia2Station());
        viaNodes.add(mStationInfo.getVia3Station());

        return new TransferSearchData(mStationInfo.getStartStation(), mStationInfo.getGoalStation(), viaNodes, null,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm), 1, routeSortType, walkSpeed, searchOptions);
    }

    /**
     * Builds the daily search URL from searchData and the user info. If searchData is null or the
     * URL cannot be parsed, the page switches to the ERROR layout instead of searching.
     */
    private void startSearch(ContentsSearcher searcher) {
        if (searchData != null) {
            URL url = null;
            try {
                final Uri.Builder builder = UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Daily, searchData, null, AppProperty.getUserInfo(getContext()));
                // Uri.decode turns percent escapes back into plain characters before the string is
                // parsed into a URL.
                url = new URL(Uri.decode(builder.toString()));
            } catch (MalformedURLException e) {
                // URLが不正であればnullのまま
            }
            if (url != null) {
                searcher.search(getActivity(), url);
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } else {
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    /**
     * Handles the route search. An empty result, or a value that is not a TransferResultValue,
     * ends in the ERROR layout.
     */
    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {
            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                // This runs only after onResearchClicked has cleared the stored result. So
                // hasSearchResult below is true only if this search produced a
                // TransferResultValue.
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object obj = searchResult.getValue();
                    if (obj != null && obj instanceof TransferResultValue) {
                        getRouteState().searchResult = (TransferResultValue) obj;
                    }
                    if (hasSearchResult()) {
                        DailyTutorialSelectRouteFragment.this.searchResult = getRouteState().searchResult;
                        showRouteList();
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                    // The fragment may already be detached when the search finishes, so the
                    // options menu is refreshed only while an activity is attached.
                    if(getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                ResultParser.parse(searchResult);
            }
        };
    }

    /**
     * Returns at once if the fragment is no longer usable. Otherwise it rebuilds the cards from
     * scratch, one per route detail, each padded by 5dp and filled with its sections. If
     * fillCardSections finds a rough-time section, this returns straight away: cards added so far
     * stay, and the via area and layout state are left as they were.
     */
    private void showRouteList() {
        if (isInvalidityFragment()) {
            return;
        }

        cardLayout.removeAllViews();
        roughTimeFound = false;
        cardLayout.setVisibility(View.VISIBLE);
        List<TransferResultDetailValue> detailList = searchResult.getDetails().getValueList();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < detailList.size(); i++) {
            final TransferResultDetailValue detail = detailList.get(i);
            ArrayList<TransferResultSectionValue> sectionList = detail.getSectionList();

            View cardView = inflater.inflate(R.layout.daily_tutorial_select_route_cardview, null);
            LinearLayout innerLayout = (LinearLayout) cardView.findViewById(R.id.daily_tutorial_select_route_card_item_area);
            int offset = InputMethodUtil.dpToPx(getActivity(), 5);
            innerLayout.setPadding(offset, offset, offset, offset);
            fillCardSections(sectionList, innerLayout, inflater);
            if (roughTimeFound) {
                return;
            }
            // The detail is captured per card, so each tap records its own route and searches with
            // that route's my-route parameter.
            cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRoute = new DailyRouteValue(detail, mStationInfo);
                    searchMyRoute(detail.getMyRouteParam());
                }
            });
            // Adding at index i keeps the cards in the same order as the detail list.
            cardLayout.addView(cardView, i);
        }
        viaLayout.setVisibility(View.VISIBLE);
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    /**
     * Starts the my-route search for a tapped card. It passes a copy made by searchData.copy() to
     * MyRouteItem, not the field itself. If the URL cannot be built, no search starts and the page
     * stays as it is.
     */
    private void searchMyRoute(String param) {
        setSearchCreated(true);
        TransferSearchData searchData = this.searchData.copy();
        MyRouteItem item = new MyRouteItem(searchData, param).getSwitchItem();
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createCardSearchListener());
        URL url = null;
        try {
            url = MyRouteUrlBuilder.buildMyRouteUrl(item, true, true);
        } catch (MalformedURLException e) {
            // URLが不正であればnullのまま
        }
        if (url != null) {
            searcher.search(getActivity(), url);
        }
    }

    /**
     * Handles the my-route search after a card is tapped. It hides the list while the search runs
     * and reuses the same error handling as the route search.
     */
    private SearchCallback createCardSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                cardLayout.setVisibility(View.GONE);
                viaLayout.setVisibility(View.GONE);
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object obj = searchResult.getValue();
                    if (obj != null && obj instanceof TransferResultValue) {
                        getRouteState().pendingResult = (TransferResultValue) obj;
                        pendingResult = getRouteState().pendingResult;
                        List<TransferResultDetailValue> detailList = pendingResult.getDetails().getValueList();
                        // Only the first detail is used. An empty or null list shows the route
                        // list again.
                        if (detailList != null && !detailList.isEmpty()) {
                            // Builds the return trip by swapping start and goal and reversing the
                            // via order. For example, start A, goal B, via X, Y and an unset via3
                            // becomes start B, goal A, via1 unset, via2 Y, via3 X.
                            DailyStationInfo goalStationInfo = new DailyStationInfo();
                            goalStationInfo.setStartStation(mStationInfo.getGoalStation());
                            goalStationInfo.setGoalStation(mStationInfo.getStartStation());
                            goalStationInfo.setVia1Station(mStationInfo.getVia3Station());
                            goalStationInfo.setVia2Station(mStationInfo.getVia2Station());
                            goalStationInfo.setVia3Station(mStationInfo.getVia1Station());

                            DailyRouteValue pendingValue = new DailyRouteValue(detailList.get(0), goalStationInfo);
                            // The next page receives the search data, the tapped outbound route,
                            // and the first my-route detail paired with the reversed station info.
                            // The return right after it skips redrawing the list.
                            DailyTutorialCardSelectFragment fragment = DailyTutorialCardSelectFragment.newInstance(searchData, selectedRoute, pendingValue);
                            startPage(fragment, false);
                            return;
                        }
                    }
                    showRouteList();
                }
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                ResultParser.parse(searchResult);
            }
        };
    }

    /**
     * Adds one row per section. The last section is the goal and shows only its station name.
     * Earlier sections also show the rail name from DailyRouteUtil and a color bar. Rows added
     * before a rough-time section stay in the layout.
     */
    private void fillCardSections(List<TransferResultSectionValue> sectionList, LinearLayout layout, LayoutInflater inflater) {
        for (int i = 0; i < sectionList.size(); i++) {
            View itemCard = inflater.inflate(R.layout.daily_tutorial_select_route_card_item, null);
            View lineView = itemCard.findViewById(R.id.daily_tutorial_select_route_card_lineview);
            TextView lineNameView = (TextView) itemCard.findViewById(R.id.daily_tutorial_select_route_card_rail_name);
            TextView stationNameView = (TextView) itemCard.findViewById(R.id.daily_tutorial_select_route_card_station_name);
            TransferResultSectionValue section = sectionList.get(i);
            boolean isGoalSection = i == sectionList.size() - 1;
            // The first section flagged isRoughTime shows an error toast and sends the page back once.
            if(section.isRoughTime()) {
                Toast.makeText(getActivity(), getString(R.string.daily_tutorial_select_route_error_message), Toast.LENGTH_LONG).show();
                roughTimeFound = true;
                backPage();
                return;
            }
            // An empty start name leaves the station text as the layout inflated it.
            if (!TextUtils.isEmpty(section.getStartNodeName())) {
                stationNameView.setText(section.getStartNodeName());
            }
            if (isGoalSection) {
                lineNameView.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(section.getRealLineName())) {
                    lineNameView.setText(DailyRouteUtil.getRailName(section));
                }
                if (!TextUtils.isEmpty(section.getRealLineColor())) {
                    int color = parseLineColor(section.getRealLineColor());
                    // parseLineColor returns -1 when the color string cannot be parsed, and that
                    // case falls back to gray.
                    if (color == -1) {
                        lineView.setBackgroundColor(0xff999999);
                    } else {
                        lineView.setBackgroundColor(color);
                    }
                }
            }
            layout.addView(itemCard, i);
        }
    }

    /**
     * Parses a line color string with Color.parseColor. It returns -1 when parsing throws.
     */
    private int parseLineColor(String lineColor) {
        int color = -1;
        try {
            color = Color.parseColor(lineColor);
        } catch (Exception e) {
            // 取れなければデフォルトのグレーに
        }
        return color;
    }

    /**
     * Stores a fresh empty RouteSearchState, the search data and the station info under the three
     * keys that onCreate and getRouteState read back.
     */
    public static DailyTutorialSelectRouteFragment newInstance(TransferSearchData searchData, DailyStationInfo stationInfo) {
        Bundle args = new Bundle();
        args.putSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_VALUE", new RouteSearchState());
        args.putSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_SEARCH_DATA", searchData);
        args.putSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_DAILY_STATION_INFO", stationInfo);
        DailyTutorialSelectRouteFragment fragment = new DailyTutorialSelectRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
