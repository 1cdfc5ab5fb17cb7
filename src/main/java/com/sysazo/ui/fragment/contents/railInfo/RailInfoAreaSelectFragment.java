/*
 * Shows the list of areas for rail service information, fetched over the network, and opens the
 * rail selection page for an area when its row is tapped. onStartSearch builds a searcher whose
 * callback stores the parsed RailInfoAreaData in an AreaSelectState kept in the arguments Bundle.
 * The list is drawn by showAreaList only once viewCreated is true, either right away in the
 * callback or later in onViewCreated from the stored data, so a result that arrives before the
 * view exists is kept rather than lost. Rows whose item count is zero are greyed out and cannot be
 * tapped.
 */
package com.sysazo.ui.fragment.contents.railInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoAreaData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoAreaItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 運行情報(エリア選択)
 *
 */
public class RailInfoAreaSelectFragment extends BasePageSearchFragment {

    /**
     * Switches the page between progress, error and normal layouts. It is created in onCreateView,
     * and both the search callbacks and showAreaList use it.
     */
    private PageLayoutSwitcher mLayoutSwitcher;

    private ListView mListView;

    private List<RailInfoAreaItem> areaList;

    /**
     * Set in onViewCreated. The search callback checks it, so a result that arrives earlier is
     * only stored, and onViewCreated draws it later.
     */
    private boolean viewCreated = false;

    /**
     * Cached reference to the state object in the arguments, loaded lazily by getState.
     */
    private AreaSelectState state;

    /**
     * {@link #newInstance()} を使用してください.
     */
    @Deprecated
    public RailInfoAreaSelectFragment() {
        // 何もしない.
    }

    /**
     * A null areaValue means no area data has been fetched yet, and hasAreaData tests exactly
     * that.
     */
    private static final class AreaSelectState implements Serializable {
        private RailInfoAreaData areaValue;
    }

    private static final String BUNDLE_KEY_VALUE = "RailInfoAreaSelectFragment.BUNDLE_KEY_VALUE";

    /**
     * Puts an empty state into the arguments, so getState finds the key for every instance created
     * this way.
     */
    public static RailInfoAreaSelectFragment newInstance() {
        final Bundle args = new Bundle();
        final AreaSelectState state = new AreaSelectState();
        args.putSerializable(BUNDLE_KEY_VALUE, state);
        final RailInfoAreaSelectFragment fragment = new RailInfoAreaSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        // Uses the class name as the tag, so every instance of this page gets the same tag.
        return getClass().getName();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setupActionBar(R.string.actionbar_title_train_info_all);
        final View layout = inflater.inflate(R.layout.fragment_rail_info_select_layout, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, layout, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // If an earlier result is already stored, the list is drawn from it, and the search flag
        // is cleared the same way onSearchFinish clears it.
        if (this.hasAreaData()) {
            setSearchCreated(false);
            areaList = getState().areaValue.getValueList();
            showAreaList();
        }
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        this.startSearch(searcher);
    }

    @Override
    protected void onRetrySearch(final ContentsSearcher searcher) {
        // Re-sends the given searcher, which still carries its callback, to the same area URL.
        this.startSearch(searcher);
    }

    /**
     * Reads the state from the arguments on the first call and returns the cached object after
     * that, so writes to areaValue go to this object.
     */
    private AreaSelectState getState() {
        if (state == null) {
            state = (AreaSelectState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    private boolean hasAreaData() {
        return getState().areaValue != null;
    }

    private void showAreaList() {
        // A new adapter over the current areaList is set on every call.
        final AreaAdapter adapter = new AreaAdapter(getActivity(), areaList);
        mListView.setAdapter(adapter);
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    private void initViews(final View view) {
        mListView = (ListView) view.findViewById(R.id.rail_info_area_select_listView);
        final TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(R.string.rail_info_select_empty_text);
        // The ListView shows this text whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);
    }

    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {

            @Override
            public void onSearchFinish(SearchResult result) {
                RailInfoAreaSelectFragment.this.setSearchCreated(false);
                // 処理終了
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    final Object value = result.getValue();
                    // Values of any other type are ignored. If older data is still stored, the
                    // next check redraws the list from that older data.
                    if (value != null && value instanceof RailInfoAreaData) {
                        getState().areaValue = (RailInfoAreaData) value;
                    }
                    if (hasAreaData() && viewCreated) {
                        areaList = getState().areaValue.getValueList();
                        showAreaList();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure e) {
                // A failure carries no ContentsError, so null is passed to the switcher.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parses the raw result; onSearchFinish then expects its value to be a
                // RailInfoAreaData.
                RailInfoContentsParser.parseAreaContents(result);
            }
        };
    }

    private void startSearch(final ContentsSearcher searcher) {
        try {
            // A MalformedURLException is rethrown as an unchecked exception that keeps only the
            // message text.
            searcher.search(getActivity(), UrlBuilder.getRailInfoAreaUrl());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private class AreaAdapter extends ArrayAdapter<RailInfoAreaItem> {

        private LayoutInflater mInflater;

        AreaAdapter(final Context context, final List<RailInfoAreaItem> areaItems) {
            super(context, 0, areaItems);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            AreaItemViewHolder holder;
            // Inflates a row and its holder only when no recycled view is supplied. Otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rail_info_area_select_item, parent, false);
                holder = new AreaItemViewHolder();
                holder.headerView = (TextView) convertView.findViewById(R.id.rail_info_area_select_header);
                holder.nameView = (TextView) convertView.findViewById(R.id.cmn_list_item_text);
                convertView.setTag(holder);
            } else {
                holder = (AreaItemViewHolder) convertView.getTag();
            }
            final RailInfoAreaItem item = getItem(position);
            holder.nameView.setText(item.getName());
            // アイテムが0行の場合はグレー表示
            if (item.getCount() == 0) {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.text_disabled));
            } else {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.text_primary));
            }
            // Shows the section header on items for which hasHeader is true. Otherwise it hides
            // the header, so a recycled row does not keep a header from its previous item.
            if (item.hasHeader(item.getAreaCode())) {
                holder.headerView.setText(item.getSectionItem().getSectionName());
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
            if (item.getCount() == 0) {
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
            } else {
                convertView.setEnabled(true);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Passes the area code, which the rail page uses to build its URL, and the
                        // area name, which it uses for its list header and shortcut title.
                        startPage(RailInfoRailSelectFragment.newInstance(item.getAreaCode(), item.getName()), false);
                    }
                });
            }
            return convertView;
        }

        class AreaItemViewHolder {
            TextView headerView;
            TextView nameView;
        }
    }
}
