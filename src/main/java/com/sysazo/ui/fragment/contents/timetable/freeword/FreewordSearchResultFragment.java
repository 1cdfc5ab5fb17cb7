/*
 * Shows the results of a free-word timetable search as an expandable list and lets the user page
 * each list further. The search condition and a serializable ResultHolder travel in the arguments
 * Bundle. onCreate reads the condition, and getResultHolder lazily reads the holder, which keeps
 * the accumulated result so onViewCreated can rebind it to a fresh adapter without searching
 * again. onStartSearch builds a searcher with the callback from createSearchCallback, whose
 * onSearchFinish either replaces the result in DEFAULT mode or appends a station or bus stop page
 * to it. Tapping a node opens the rail selection page and saves history, while tapping a paging
 * row swaps in a new condition and searches again.
 */
package com.sysazo.ui.fragment.contents.timetable.freeword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.timetable.TimeTableRailSelectFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeConverter;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * Page class of "Free Word Search Result".
 */
public class FreewordSearchResultFragment extends BasePageSearchFragment {

    private static final String BUNDLE_KEY_SEARCH_DATA = "FreewordSearchFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_VALUE = "FreewordSearchFragment.BUNDLE_KEY_VALUE";

    /**
     * Condition used to build the next URL. It starts as the one from the arguments and is
     * replaced on each paging request, while the arguments keep the original.
     */
    private FreewordSearchCondition searchCondition;
    private ResultHolder resultHolder;

    private ExpandableListView resultList;
    private FreewordResultAdapter resultAdapter;
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Number of "more" requests made for each list.
     */
    private int stationMoreCount;
    /**
     * The two counts are kept apart so each list's offset advances on its own. As plain fields
     * they start at zero in every new instance.
     */
    private int busStopMoreCount;

    /**
     * Wraps the result so one Serializable object in the arguments can carry it. Its result is set
     * only when a DEFAULT search finishes.
     */
    private static final class ResultHolder implements Serializable {
        private FreewordSearchResult result;
    }

    private boolean hasResult() {
        return getResultHolder().result != null;
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {

            @Override
            public void onSearchFinish(SearchResult data) {
                // A missing value, or a value of another type, shows the error layout and leaves
                // the held result unchanged.
                if (data.isEmpty() || !(data.getValue() instanceof FreewordSearchResult)) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    return;
                }
                setSearchCreated(false);
                FreewordSearchResult localResult = (FreewordSearchResult) data.getValue();
                if (localResult != null) {
                    // STATION and BUSSTOP append to the result held from an earlier DEFAULT search
                    // and take over that list's next key. For example, 25 held stations plus a
                    // page of 25 give 50. Both modes require that earlier result to exist.
                    switch (searchCondition.getSearchMode()) {
                        case DEFAULT:
                            getResultHolder().result = localResult;
                            break;
                        case STATION:
                            getResultHolder().result.getStations().addAll(localResult.getStations());
                            getResultHolder().result.setStationNextKey(localResult.getStationNextKey());
                            break;
                        case BUSSTOP:
                            getResultHolder().result.getBusStops().addAll(localResult.getBusStops());
                            getResultHolder().result.setBusStopNextKey(localResult.getBusStopNextKey());
                            break;
                        default:
                            break;
                    }
                }
                // The adapter always receives the whole accumulated result, not just the new page.
                resultAdapter.setData(getResultHolder().result);
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure without server content shows the same error view, with no
                // ContentsError.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchCancel() {
                // Do nothing.
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Hands the raw result to FreewordResultParser; onSearchFinish then expects its
                // value to be a FreewordSearchResult.
                FreewordResultParser.parse(searchResult);
            }
        };
    }

    /**
     * Reads the holder from the arguments only once and caches it in the field, so later calls and
     * the search callback work on the same object.
     */
    private ResultHolder getResultHolder() {
        if (resultHolder == null) {
            resultHolder = (ResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return resultHolder;
    }

    /**
     * Each new page gets an empty ResultHolder, so hasResult() is false until its first search
     * finishes.
     */
    public static FreewordSearchResultFragment newInstance(FreewordSearchCondition searchCondition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchCondition);
        bundle.putSerializable(BUNDLE_KEY_VALUE, new ResultHolder());

        FreewordSearchResultFragment fragment = new FreewordSearchResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startSearch(ContentsSearcher searcher) {
        try {
            // A null condition shows the error layout without searching.
            if (searchCondition == null) {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            } else {
                searcher.search(getActivity(), UrlBuilder.build(searchCondition));
            }
        } catch (MalformedURLException e) {

        }
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchCondition = (FreewordSearchCondition) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_timetable);

        View view = inflater.inflate(R.layout.fragment_timetable_freeword_result, container, false);

        resultList = (ExpandableListView) view.findViewById(R.id.freeword_result_list);
        resultAdapter = new FreewordResultAdapter(getActivity());
        resultList.setAdapter(resultAdapter);

        resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves group expanding and collapsing to ExpandableListView's
                // default handling.
                return false;
            }
        });
        resultList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boolean isConsumed = true;

                if (v.getId() == android.R.id.empty) {
                    // 子アイテムがない(空表示)の場合、何もしない
                    isConsumed = false;
                } else {
                    Object item = ((FreewordResultAdapter) parent.getExpandableListAdapter()).getChild(
                            groupPosition, childPosition);
                    // A NodeData child opens the rail selection page for that node and then
                    // records it in history. Group 0 is saved as a station, group 1 as a bus stop,
                    // and any other group with a null node type.
                    if (item instanceof NodeData) {
                        String nodeId = ((NodeData) item).getNodeId();
                        String nodeName = ((NodeData) item).getName();
                        startPage(TimeTableRailSelectFragment.newInstance(nodeId, nodeName), false);

                        HistoryItem.SuggestNodeType nodeType = null;
                        if (groupPosition == 0) {
                            nodeType = HistoryItem.SuggestNodeType.STATION;
                        } else if (groupPosition == 1) {
                            nodeType = HistoryItem.SuggestNodeType.BUSSTOP;
                        }
                        HistoryItem dest = NodeConverter.toHistoryItem((NodeData) item, nodeType);
                        NodeDataProvider.saveHistory(getActivity(), dest);
                    }

                    // A String child is a paging row: "0" pages the station list and "1" the bus
                    // stop list. Any other string returns false without searching.
                    if (item instanceof String) {
                        FreewordSearchCondition.SearchMode searchMode;
                        int moreCount;
                        if (item.equals("0")) {
                            searchMode = FreewordSearchCondition.SearchMode.STATION;
                            moreCount = ++stationMoreCount;
                        } else if (item.equals("1")) {
                            searchMode = FreewordSearchCondition.SearchMode.BUSSTOP;
                            moreCount = ++busStopMoreCount;
                        } else {
                            return false;
                        }
                        // Keyword and limit stay the same and the offset grows by one per request
                        // of the same list, e.g. 0 becomes 1. The field is replaced before the search because the
                        // URL is built from it, and a later retry reuses this condition.
                        FreewordSearchCondition condition = new FreewordSearchCondition(
                                searchCondition.getKeyword(),
                                ((FreewordSearchCondition) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA))
                                        .getOffset() + moreCount,
                                searchCondition.getLimit(),
                                searchMode);
                        searchCondition = condition;

                        onStartSearch();
                    }
                }
                return isConsumed;
            }
        });

        // Expands every group the new adapter reports at this point, before any data has been set
        // on it.
        for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
            resultList.expandGroup(i);
        }

        // Created after the listeners. The search callback and startSearch both use it, so a
        // search must not start before onCreateView has run.
        mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);

        return view;
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        // Each search gets a fresh searcher and callback. The callback reads searchCondition when
        // the result arrives, so that condition's mode decides whether the result is replaced or
        // appended.
        ContentsSearcher searcher = createContentsSearcher(false);
        searcher.setCallback(createSearchCallback());
        startSearch(searcher);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A held result means an earlier search already finished, so the fresh adapter from
        // onCreateView is refilled from it. setSearchCreated(false) is the same call
        // onSearchFinish makes after a result.
        if (hasResult()) {
            setSearchCreated(false);
            resultAdapter.setData(getResultHolder().result);
        }
    }
}
