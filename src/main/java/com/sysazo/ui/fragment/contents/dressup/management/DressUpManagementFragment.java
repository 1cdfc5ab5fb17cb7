/*
 * Shows the dress-up items in a three-column grid and passes the user's selection and reset
 * actions to DressUpManager. The item list is fetched once through a ContentsSearcher, and its raw
 * data is parsed with Gson into DressAllItemListModel on the background parse step. The parsed
 * items are cached in the fragment arguments, and onCreate reads them back into allItems. A
 * re-created fragment therefore finds the cache, binds it in onViewCreated, and sends no new
 * request. PageLayoutSwitcher moves the page between progress, normal and error states as the
 * search callbacks arrive.
 */
package com.sysazo.ui.fragment.contents.dressup.management;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.dressup.model.DressAllItemListModel;
import com.sysazo.ui.fragment.contents.dressup.model.DressAllItemsModel;
import com.sysazo.ui.fragment.contents.dressup.model.DressItemModel;
import com.sysazo.ui.widget.LoadStateHolder;

import java.net.MalformedURLException;

/**
 * 着せ替え選択画面。
 */
public class DressUpManagementFragment extends BasePageSearchFragment implements DressItemAdapter.DressItemActionListener {

    /**
     * The key under which the fetched item list is cached inside the fragment's own arguments.
     */
    private static final String BUNDLE_KEY_ALL_ITEM_DATA = "DressUpManagementFragment.BUNDLE_KEY_ALL_ITEM_DATA";

    private PageLayoutSwitcher mLayoutSwitcher;
    /**
     * Null until a search succeeds or a cached list is restored; hasItems and requestSearch decide
     * what to do from this null check.
     */
    private DressAllItemsModel allItems;
    private RecyclerView recyclerView;

    public static DressUpManagementFragment newInstance() {
        return new DressUpManagementFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    protected void onStartSearch() {
        requestSearch();
    }

    private boolean hasItems() {
        return allItems != null;
    }

    /**
     * The items are re-read from the arguments rather than taken from the field, so only what
     * onSearchFinish cached gets shown. The method does nothing when there is no view or no cache,
     * and only the free list goes to the adapter.
     */
    private void bindItems() {
        final View view = getView();
        if (view != null) {
            allItems = (DressAllItemsModel) getArguments().getSerializable(BUNDLE_KEY_ALL_ITEM_DATA);
            if (allItems == null) {
                return;
            }
            DressItemAdapter adapter = new DressItemAdapter(getActivity(), allItems.free);
            adapter.setActionListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A searcher and callback are created on every call, but the request is only sent while
     * allItems is null, so a retry after a list has loaded sends nothing. If the URL cannot be
     * built, the page goes straight to the error layout.
     */
    private void requestSearch() {
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchCallback());
        if (allItems == null) {
            try {
                searcher.search(getActivity(), UrlBuilder.build());
            } catch (MalformedURLException e) {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        }
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);
                // An empty result shows the error layout and skips the menu refresh below.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    final Object value = result.getValue();
                    // When the value is not a DressAllItemListModel, allItems is left as it was;
                    // if it is still null, the contents-error view is shown below.
                    if (value != null && value instanceof DressAllItemListModel) {
                        // The list is written to the arguments first because bindItems reads it
                        // from there, and the copy there survives re-creation of the fragment.
                        getArguments().putSerializable(BUNDLE_KEY_ALL_ITEM_DATA, ((DressAllItemListModel) value).items);
                        allItems = ((DressAllItemListModel) value).items;
                    }

                    bindItems();

                    if (hasItems()) {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                    } else {
                        mLayoutSwitcher.showContentsError((ContentsError) null);
                    }
                    // Every search outcome except an empty result asks the activity to rebuild its
                    // options menu; getActivity() is null once the fragment is detached.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchCancel() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Without raw data no value is set, so onSearchFinish finds no
                // DressAllItemListModel and falls through to the contents-error view.
                if (searchResult.hasRawData()) {
                    Gson gson = new Gson();
                    searchResult.setValue(gson.fromJson(searchResult.getRawData().toString(), DressAllItemListModel.class));
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.my_color_setting_title);
        final View view = inflater.inflate(R.layout.dressup_management, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.dressup_recycler_view);
        // The grid has three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);
        // When items were cached, the search-created flag is reset here just as onSearchFinish
        // does after a search.
        if (hasItems()) {
            setSearchCreated(false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cached list is bound as soon as the view exists, with no new request.
        if (hasItems()) {
            bindItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache has to be restored before onCreateView runs, since hasItems is checked there.
        allItems = (DressAllItemsModel) getArguments().getSerializable(BUNDLE_KEY_ALL_ITEM_DATA);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Before any items are bound the adapter is null, the instanceof test fails, and nothing
        // is released.
        if (recyclerView.getAdapter() instanceof DressItemAdapter) {
            ((DressItemAdapter) recyclerView.getAdapter()).release();
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {
        // A retry goes through requestSearch, which only sends a request while no items are
        // loaded.
        requestSearch();
    }

    @Override
    public void onResetRequested() {
        DressUpManager.getInstance().clearSelectedItem(getActivity());
    }

    @Override
    public void onItemSelected(@NonNull DressItemModel item) {
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException.
        DressUpManager.getInstance().select(((BaseActivity) getActivity()), item);
    }
}
