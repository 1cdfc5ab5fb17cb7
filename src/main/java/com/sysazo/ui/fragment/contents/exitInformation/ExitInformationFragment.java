/*
 * Shows a station's exit information list, fetched by a search built from the ExitInformationData
 * passed in at creation. newInstance packs the search data, station name and an empty result
 * holder into the arguments; onCreate reads the first two back. onStartSearch sends the request,
 * and the SearchCallback from createSearchListener parses a successful response, stores the result
 * in the holder, and then shows the list, an error layout, or a toast before leaving the page. If
 * a result is already held when the view is built, the list is drawn straight from it in
 * onViewCreated.
 */
package com.sysazo.ui.fragment.contents.exitInformation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 出口案内用フラグメント。
 */
public class ExitInformationFragment extends BasePageSearchFragment {

    /**
     * Read from the arguments in onCreate; its node id, station code and direction must all be
     * non-null for onStartSearch to send anything.
     */
    private ExitInformationData searchData;

    private static final String BUNDLE_KEY_SEARCH_DATA = "ExitInformationFragment.BUNDLE_KEY_SEARCH_DATA";

    private static final String BUNDLE_KEY_STATION_NAME = "ExitInformationFragment.BUNDLE_KEY_STATION_NAME";

    private static final String BUNDLE_KEY_VALUE = "ExitInformationFragment.BUNDLE_KEY_VALUE";

    private String stationName;

    /**
     * Holds the parsed result; it is placed in the argument bundle by newInstance rather than kept
     * only in a field of the fragment.
     */
    private static final class ExitInformationHolder implements Serializable {
        private ExitInformationResult exitInformation;
    }

    private ExitInformationHolder valueHolder;

    private PageLayoutSwitcher mLayoutSwitcher;

    private View contentView;

    /**
     * フラグメント生成用メソッド.
     */
    public static ExitInformationFragment newInstance(ExitInformationData searchData, String stationName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        bundle.putString(BUNDLE_KEY_STATION_NAME, stationName);
        // An empty holder is put in up front, so getValueHolder never has to create one and
        // hasExitData starts out false.
        bundle.putSerializable(BUNDLE_KEY_VALUE, new ExitInformationHolder());
        ExitInformationFragment fragment = new ExitInformationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; getArguments returns null for a fragment
        // built any other way.
        searchData = (ExitInformationData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        stationName = getArguments().getString(BUNDLE_KEY_STATION_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.exit_information_title);
        contentView = inflater.inflate(R.layout.fragment_exit_information_list, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, contentView, null);
        // With a result already held, the search-created flag is cleared, as onSearchFinish does,
        // and onViewCreated redraws the list from that result.
        if (hasExitData()) {
            setSearchCreated(false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasExitData()) {
            showExitList();
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // Empty.
    }

    @Override
    protected void onStartSearch() {
        // The searcher reports back through the callback from createSearchListener.
        ContentsSearcher exitInformationSearcher = createContentsSearcher(true);
        exitInformationSearcher.setCallback(createSearchListener());
        try {

            // If the activity is detached or any of the three search fields is null, nothing is
            // sent and no callback fires, so the layout stays as it was.
            if (getActivity() != null && searchData.getNodeId() != null && searchData.getStationCode() != null && searchData.getDirection() != null) {
                exitInformationSearcher.search(getActivity(), UrlBuilder.build(searchData));
            }
        } catch (MalformedURLException e) {
            // A malformed URL from UrlBuilder is rethrown unchecked, ending in a crash rather than
            // an error layout.
            throw new RuntimeException(e.toString());
        }
    }

    private boolean hasExitData() {
        return getValueHolder().exitInformation != null;
    }

    private SearchCallback createSearchListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure shows the same error layout as a contents error that carries no error
                // object.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);
                // An empty result goes to the ERROR state without touching the holder.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    // 出口案内情報のセット.
                    Object resultData = result.getValue();
                    // A value that is not an ExitInformationResult is ignored, leaving any earlier
                    // result in the holder.
                    if (resultData != null && resultData instanceof ExitInformationResult) {
                        getValueHolder().exitInformation = (ExitInformationResult) resultData;
                    }
                    // 出口案内が無いときにメッセージを出す.
                    if (!hasExitData()) {
                        mLayoutSwitcher.showContentsError((ContentsError) null);
                    } else if (getValueHolder().exitInformation.getItems().isEmpty()) {
                        if (getActivity() != null) {
                            // アクティビティが取得できない場合がある
                            Toast.makeText(getActivity(), getString(R.string.exit_information_empty), Toast.LENGTH_SHORT).show();
                            AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅出口情報なし", null, 0L);
                        }
                        // Leaves the page even when the activity is gone and no toast or analytics
                        // event was sent.
                        backPage();
                    } else {
                        showExitList();

                        // hasExitData is already true on this branch, so the choice rests only on
                        // isInvalidityFragment.
                        if (hasExitData() && !isInvalidityFragment()) {
                            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                        } else {
                            mLayoutSwitcher.showContentsError((ContentsError) null);
                        }
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                // Empty.
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Only a successful result is parsed; others reach onSearchFinish unparsed.
                if (result.isSuccess()) {
                    ExitInformationParser.parse(result);
                }
            }
        };
    }

    /**
     * Needs a non-null exitInformation; both callers check hasExitData first. The title is always
     * set, but the adapter is attached only while the fragment is not invalid.
     */
    private void showExitList() {
        List<ExitInformationItem> list = getValueHolder().exitInformation.getItems();

        ListView listView = (ListView) contentView.findViewById(R.id.listview_exit_information);

        TextView nameView = (TextView) contentView.findViewById(R.id.exit_information_station_name);
        nameView.setText(getString(R.string.exit_information_list_title, stationName));

        if (!isInvalidityFragment()) {
            listView.setAdapter(new ExitInformationAdapter(getActivity(), list));
        }
    }

    /**
     * Read lazily from the arguments and then cached in the field.
     */
    private ExitInformationHolder getValueHolder() {
        if (valueHolder == null) {
            valueHolder = (ExitInformationHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return valueHolder;
    }
}
