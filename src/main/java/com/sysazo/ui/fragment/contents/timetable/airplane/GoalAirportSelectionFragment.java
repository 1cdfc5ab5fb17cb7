/*
 * Page fragment that fetches the goal airports for the AirportData passed in its arguments, lists
 * them, and reports the choice to its target fragment. onStartSearch builds a URL from that data
 * and runs a ContentsSearcher. The searcher's callback has GoalAirportContentsValueParser parse
 * the result in onBackgroundParseContents; onSearchFinish then fills mAirportList and rebuilds the
 * adapter. A row tap comes back through onSelectAirport, which pops the page, notifies the target
 * listener and sends an analytics event. An empty airport list takes the same path with null data.
 * The target fragment must implement OnSelectAirportListener and be set before attach.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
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

public class GoalAirportSelectionFragment extends BasePageSearchFragment implements OnSelectAirportListener {

    /**
     * Argument key under which newInstance stores the serializable AirportData that onCreate reads
     * back.
     */
    private static String BUNDLE_KEY_AIRPORT_DATA = "bundle_key_airport_data";
    private PageLayoutSwitcher mLayoutSwitcher;
    private AirportData mAirportData;
    private OnSelectAirportListener mListener;
    /**
     * After the first non-null result, later searches clear and refill this same list instance
     * instead of replacing it.
     */
    private List<GoalAirportItem> mAirportList;
    private ListView mListView;

    /**
     * Calling updateView here covers a view recreated after data has already arrived; before the
     * first search finishes it does nothing, because the list is still null.
     */
    private void initView(View root, LayoutInflater inflater) {
        mListView = (ListView) root.findViewById(R.id.tmt_airport_start_root);
        updateView();
    }

    /**
     * The data travels in the arguments Bundle, which Android keeps across fragment recreation,
     * not in a field.
     */
    public static GoalAirportSelectionFragment newInstance(AirportData data) {
        Bundle bundle = new Bundle();
        GoalAirportSelectionFragment fragment = new GoalAirportSelectionFragment();
        bundle.putSerializable(BUNDLE_KEY_AIRPORT_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                GoalAirportContentsValueParser.parseGoalAirportList(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);
                // An empty result shows the error layout and skips both the list update and the
                // options-menu refresh.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object value = result.getValue();
                    // A missing value, or a value of another type, skips the list update, but the
                    // options menu is still invalidated below.
                    if (value != null && value instanceof GoalAirportItemList) {
                        GoalAirportItemList goalAirportItemList = (GoalAirportItemList) value;
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                        // The first result adopts the parsed list instance; later results copy
                        // into the existing list, and a null new list leaves it empty.
                        if (mAirportList == null) {
                            mAirportList = goalAirportItemList.getValueList();
                        } else {
                            mAirportList.clear();
                            List<GoalAirportItem> newList = goalAirportItemList.getValueList();
                            if (newList != null) {
                                mAirportList.addAll(newList);
                            }
                        }
                        // When no airports come back, the page closes at once and the listener
                        // receives null, the same path as an explicit selection.
                        if (mAirportList != null && mAirportList.size() > 0) {
                            updateView();
                        } else {
                            selectAirport(null, false);
                        }
                    }
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure shows the contents-error layout with no specific error object.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * Pops this page, then notifies the target listener set in onAttach, then logs an analytics
     * event labelled with the airport name, or with a fixed label when data is null.
     */
    private void selectAirport(AirportData data, boolean isRoot) {
        backPage();
        mListener.onSelectAirport(data, isRoot);
        if (data != null) {
            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "到着空港選択", data.name, 0L);
        } else {
            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表TOP画面操作", "到着空港選択", "到着空港無し", 0L);
        }
    }

    /**
     * Retry requests from the base class are ignored here, so this override does not rerun
     * startSearch.
     */
    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
    }

    /**
     * Missing airport data or a null URL shows the error layout without searching; a
     * MalformedURLException is rethrown as an unchecked RuntimeException that carries only its
     * text.
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            if (mAirportData != null) {
                URL url = UrlBuilder.buildGoalAirportUrl(mAirportData);
                if (url != null) {
                    searcher.search(getActivity(), url);
                } else {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                }
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Builds a new adapter on each call rather than notifying an existing one, and does nothing
     * until both the list view and a non-empty list exist. The -1 resource id is passed because
     * the adapter's getView inflates its own row layout.
     */
    private void updateView() {
        if (mListView != null && mAirportList != null && mAirportList.size() > 0) {
            mListView.setAdapter(new GoalAirportListAdapter(getActivity(), -1, mAirportList, this));
        }
    }

    @Override
    protected String getPageFragmentTag() {
        // The class name is the page tag, so every instance of this fragment shares one tag.
        return getClass().getName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment fragment = getTargetFragment();
        // Fails with IllegalArgumentException unless a target fragment implementing
        // OnSelectAirportListener was set before this page was attached.
        if (fragment == null || !(fragment instanceof OnSelectAirportListener)) {
            throw new IllegalArgumentException();
        }
        mListener = (OnSelectAirportListener) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must be non-null here, so create this fragment through newInstance; a null
        // AirportData makes startSearch show the error layout.
        mAirportData = (AirportData) bundle.getSerializable(BUNDLE_KEY_AIRPORT_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.tmt_airplane_title);
        View root = inflater.inflate(R.layout.fragment_goal_airport_selection, container, false);
        // The search callbacks and startSearch all use mLayoutSwitcher, so it must exist before
        // any search reports back.
        mLayoutSwitcher = new PageLayoutSwitcher(this, root, null);
        initView(root, inflater);
        return root;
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

    @Override
    protected void onStartSearch() {
        // A new searcher and callback are made for each search, and the parsed value is read in
        // onSearchFinish.
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        startSearch(searcher);
    }

    @Override
    public void onSelectAirport(AirportData data, boolean isRoot) {
        selectAirport(data, isRoot);
    }
}
