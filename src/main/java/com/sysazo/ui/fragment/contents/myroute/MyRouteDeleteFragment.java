/*
 * Shows the user's saved routes in a list loaded by a contents search of the my-route URL. The
 * parsed MyRouteData is kept in a Serializable holder that newInstance places in the fragment
 * arguments. The list is drawn by whichever step runs second: onSearchFinish if the view already
 * exists, or onViewCreated if the holder already has data. PageLayoutSwitcher moves the screen
 * among progress, error, contents error and normal layouts as the search runs.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

/**
 * マイルートの設定画面を表示するFragment.
 */
public class MyRouteDeleteFragment extends BasePageSearchFragment {

    /**
     * The only carrier of the loaded route data; it is stored in and read back from the arguments
     * bundle, so it must stay Serializable.
     */
    private static final class MyRouteSettingsHolder implements Serializable {
        private MyRouteData routeData;
    }

    private ListView routeListView;

    /**
     * Set in onViewCreated; it tells onSearchFinish whether routeListView exists yet.
     */
    private boolean viewCreated = false;

    private List<MyRouteItem> routeItems;

    private MyRouteSettingsHolder settingsHolder;

    private PageLayoutSwitcher mLayoutSwitcher;


    /**
     * Use newInstance instead, because getSettingsHolder reads the holder from arguments and only
     * newInstance sets them.
     */
    @Deprecated
    public MyRouteDeleteFragment() {
        // do nothing.
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    public static MyRouteDeleteFragment newInstance() {
        Bundle args = new Bundle();
        // This key must match the one read in getSettingsHolder.
        args.putSerializable("MyRouteSettingsFragment.BUNDLE_KEY_VALUE", new MyRouteSettingsHolder());
        MyRouteDeleteFragment fragment = new MyRouteDeleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSearchCreated(true);

        setupActionBar(R.string.my_page_settings_my_route_settings);

        final View rootView = inflater.inflate(R.layout.fragment_my_route_settings_layout, null);

        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);

        TextView titleView = (TextView) rootView.findViewById(R.id.my_route_list_title);
        titleView.setText(R.string.my_route_settings_title);

        routeListView = (ListView) rootView.findViewById(R.id.my_route_list);
        // The list shows this view whenever its adapter has no items.
        TextView emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        emptyView.setText(R.string.my_route_no_data);
        routeListView.setEmptyView(emptyView);
        return rootView;
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher contentsSearcher = createContentsSearcher(true);
        contentsSearcher.setCallback(createSearchListener());
        startSearch(contentsSearcher);
    }

    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {
        startSearch(contentsSearcher);
    }

    private SearchCallback createSearchListener() {
        return new SearchCallback() {

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                MyRouteContentsParser.parse(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);

                // An empty result and a value that leaves no route data both end in the ERROR
                // layout.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    return;
                }

                Object value = result.getValue();
                // A value of another type leaves earlier route data in place, so data from an
                // earlier successful load can still be shown.
                if (value != null && value instanceof MyRouteData) {
                    getSettingsHolder().routeData = (MyRouteData) value;
                }

                if (hasRouteData()) {
                    if (routeItems == null) {
                        routeItems = new ArrayList<>();
                    }
                    MyRouteData routeData = getSettingsHolder().routeData;
                    // The field is replaced with the data's own value list, and that list is what
                    // the adapter receives.
                    routeItems = routeData.getValueList();
                    // If the view is not created yet, onViewCreated draws the list later from the
                    // holder.
                    if (viewCreated) {
                        showRouteList();
                    }
                } else {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A plain failure has no error object, so null is passed.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError errorObject) {
                mLayoutSwitcher.showContentsError(errorObject);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * A new adapter is built on each call, over the current routeItems.
     */
    private void showRouteList() {
        MyRouteListAdapter adapter = new MyRouteListAdapter(
                this, R.layout.my_route_list_item_layout, routeItems);
        routeListView.setAdapter(adapter);
        // エラーレイアウトから通常レイアウトへ変更
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    /**
     * Read once from arguments and then cached in the field.
     */
    private MyRouteSettingsHolder getSettingsHolder() {
        if (settingsHolder == null) {
            settingsHolder = (MyRouteSettingsHolder) getArguments()
                    .getSerializable("MyRouteSettingsFragment.BUNDLE_KEY_VALUE");
        }
        return settingsHolder;
    }

    private boolean hasRouteData() {
        return getSettingsHolder().routeData != null;
    }

    /**
     * A malformed my-route URL switches the layout to ERROR and is rethrown unchecked, so neither
     * onStartSearch nor onRetrySearch handles it.
     */
    private void startSearch(ContentsSearcher contentsSearcher) {
        try {
            contentsSearcher.search(getActivity(), UrlBuilder.getMyRouteUrl());
        } catch (MalformedURLException e) {
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the check, so a search that finishes afterwards draws the list itself.
        viewCreated = true;
        if (hasRouteData()) {
            routeItems = getSettingsHolder().routeData.getValueList();
            showRouteList();
        }
    }
}
