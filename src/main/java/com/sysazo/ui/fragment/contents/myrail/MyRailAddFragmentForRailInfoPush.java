/*
 * Lets the user pick rails from a list fetched from the server and register them, then closes the
 * page from the result callbacks. When a search starts, the node id from the arguments becomes the
 * request URL. The parsed MyRailData is kept in a serializable holder inside the arguments, so a
 * recreated view can rebuild the list without searching again. Pressing the add button merges the
 * adapter's checked flags into selectedRails, which begins as a copy of the registered rails.
 * MyRailActions then reports back through onMyRailAddResult or onMyRailDeleteResult, and both pop
 * two entries off the back stack.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailParser;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MyRailAddFragmentForRailInfoPush extends BasePageSearchFragment implements MyRailActions.Callback, MyRailSettingKind.SettingCallback {

    /**
     * Rails already registered, read from the arguments once and handed to the adapter; also the
     * list passed on when nothing is selected.
     */
    private List<MyRailItem> registeredRails;

    /**
     * Working selection, seeded from registeredRails in onViewCreated and changed only by
     * updateSelection; rails in it that are not in searchedRails are left untouched by the merge.
     */
    private List<MyRailItem> selectedRails;

    /**
     * Rails from the last search result, indexed in step with the adapter's checked array.
     */
    private List<MyRailItem> searchedRails;

    private MyRailAdapter listAdapter;

    private ListView mListView;

    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Set once the view exists, so onSearchFinish only builds the list when mListView is ready.
     */
    private boolean isViewCreated = false;

    private MyRailSettingKind settingManager;

    /**
     * Read from the arguments; when true, pressing add also saves setting items built from the
     * selection.
     */
    private boolean isToUpdateSetting;

    /**
     * Loaded lazily by getResultHolder; the same object lives in the arguments bundle, so data
     * written into it stays with the fragment's arguments.
     */
    private ResultHolder resultHolder;

    /**
     * Mutable serializable box that newInstance puts empty into the arguments and onSearchFinish
     * fills.
     */
    private static final class ResultHolder implements Serializable {
        private MyRailData myRailData;
    }

    @Deprecated
    public MyRailAddFragmentForRailInfoPush() {

    }

    /**
     * True once a search has delivered MyRailData into the holder.
     */
    private boolean hasSearchResult() {
        return getResultHolder().myRailData != null;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.my_rail_add_title_for_rail_info_push);
        View layout = inflater.inflate(R.layout.fragment_my_rail_add_delete_layout, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, layout, null);

        initListView(layout);
        initAddButton(layout);

        return layout;
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        // The callback is attached here; onRetrySearch reuses the searcher it is given without
        // attaching one.
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchCallback());
        startSearch(searcher);
    }

    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        super.onViewCreated(layout, savedInstanceState);

        // Must be set before a pending search finishes, or the loaded data is stored but no list
        // is shown until the next onViewCreated.
        isViewCreated = true;

        // The null checks keep the lists from an earlier view of the same fragment instance, so a
        // recreated view does not reset the user's selection.
        if (registeredRails == null) {
            registeredRails = (List<MyRailItem>) getArguments().getSerializable(
                    "MyRailAddFragment.BUNDLE_KEY_REGISTERED_MY_RAIL_LIST");
        }
        if (selectedRails == null) {
            selectedRails = new ArrayList<>();
            if (registeredRails != null && !registeredRails.isEmpty()) {
                selectedRails.addAll(registeredRails);
            }
        }

        isToUpdateSetting = getArguments().getBoolean("MyRailAddFragment.BUNDLE_KEY_IS_TO_UPDATE_SETTING");

        // A result already kept in the holder rebuilds the list at once, marking the search as
        // done the same way onSearchFinish does.
        if (hasSearchResult()) {
            setSearchCreated(false);
            searchedRails = getResultHolder().myRailData.getValueList();
            setupList();
        }
    }

    private SearchCallback createSearchCallback() {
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
            public void onSearchFailure(SearchFailure t) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchCancel() {
                // Nothing
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                MyRailParser.parseAddRailList(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);
                // An empty result switches to the error layout and leaves any earlier holder data
                // in place.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    return;
                }

                // Only a MyRailData value is stored; any other value leaves the holder as it was,
                // and the list is then shown only if earlier data exists.
                Object object = result.getValue();
                if (object != null && object instanceof MyRailData) {
                    getResultHolder().myRailData = (MyRailData) object;
                }

                // If the view is not yet created, onViewCreated picks up the stored data later.
                if (hasSearchResult() && isViewCreated) {
                    searchedRails = getResultHolder().myRailData.getValueList();
                    setupList();
                }
            }
        };
    }

    private void setupList() {
        // The adapter is built once, so its checked states survive view recreation; it is
        // reattached because mListView may be a new view.
        if (listAdapter == null) {
            listAdapter = new MyRailAdapter(this, R.layout.my_rail_list_item_layout,
                    searchedRails, registeredRails, MyRailActions.Mode.Add);
        }
        mListView.setAdapter(listAdapter);
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    /**
     * 選択の更新。
     */
    private void updateSelection() {
        // Entry i of the checked array belongs to searchedRails.get(i), so the array must be at
        // least as long as searchedRails. For example, selected [A], searched [A, B] and checks
        // [false, true] give added [B] and deleted [A], leaving selected [B].
        final boolean[] checkedStates = listAdapter.getCheckedArray();

        List<MyRailItem> addedRails = new ArrayList<>();
        List<MyRailItem> deletedRails = new ArrayList<>();

        for (int i = 0, size = searchedRails.size(); i < size; i++) {
            MyRailItem searchedRail = searchedRails.get(i);
            if (checkedStates[i]) {
                if (!selectedRails.contains(searchedRail)) {
                    addedRails.add(searchedRail);
                }
            } else {
                if (selectedRails.contains(searchedRail)) {
                    deletedRails.add(searchedRail);
                }
            }
        }
        // Additions and removals are collected first and applied after the loop, with membership
        // decided by MyRailItem equality through contains and removeAll.
        selectedRails.addAll(addedRails);
        selectedRails.removeAll(deletedRails);
    }

    /**
     * 路線設定の項目リストを構築する.
     */
    private List<MyRailSettingItem> buildSettingItems() {
        List<MyRailSettingItem> settingItems = new ArrayList<>();
        // Each selected rail becomes one item with its icon name, id and name and the two flags
        // true and false; an empty or null selection gives an empty list.
        if (selectedRails != null && selectedRails.size() > 0) {
            for (MyRailItem item : selectedRails) {
                settingItems.add(new MyRailSettingItem(item.getIconName(),
                        item.getRailId(), item.getRailName(), true, false));
            }
        }
        return settingItems;
    }

    private void initListView(View layout) {
        mListView = (ListView) layout.findViewById(R.id.registered_my_rail_listView);
        TextView emptyView = (TextView) layout.findViewById(android.R.id.empty);
        emptyView.setText(R.string.my_rail_add_no_data);
        mListView.setEmptyView(emptyView);
    }

    private void initAddButton(View layout) {
        // Makes this fragment the callback on the shared MyRailActions instance, so add and delete
        // results arrive here.
        MyRailActions.getInstance().setCallback(this);
        // The setting manager is created once per fragment instance but gets this fragment as its
        // callback on every view creation.
        if (settingManager == null) {
            settingManager = new MyRailSettingKind(this);
        }
        settingManager.setCallback(this);

        TextView addButton = (TextView) layout.findViewById(R.id.add_delete_my_rail_button);
        addButton.setText(R.string.my_rail_edit_add_data);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection();

                // Progress stays shown in both register branches until a result callback pops the
                // page; only the nothing-to-do branch restores the normal layout.
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
                if (!selectedRails.isEmpty()) {
                    // Registers the whole selection, with null as the second list argument.
                    MyRailActions.getInstance().registerMyRails(getActivity(), selectedRails, null, true);

                    if (isToUpdateSetting) {
                        settingManager.save(buildSettingItems(), null,
                                new MyRailSettingCallback(), true);
                    }
                } else {
                    // With nothing selected but rails already registered, the registered list goes
                    // in the third argument and null in place of the selection.
                    if (registeredRails != null && !registeredRails.isEmpty()) {
                        MyRailActions.getInstance().registerMyRails(getActivity(), null, registeredRails, true);
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                        Toast.makeText(getActivity(), getString(R.string.my_rail_add_none),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Sends an analytics event with fixed category and action strings, no label and
                // value 0, on every press whichever branch ran.
                AnalyticsTracker.sendEvent(getActivity(),
                        "\u904b\u884c\u60c5\u5831PUSH\u8def\u7dda\u8ffd\u52a0\u753b\u9762",
                        "\u914d\u4fe1\u8def\u7dda\u8ffd\u52a0\u30dc\u30bf\u30f3", null, 0L);


            }
        });

    }

    @Override
    public void onMyRailDeleteResult(int resultCode, List<MyRailItem> rails) {
        // The toast appears for any result code other than -1 and only while an activity is
        // attached; the page is popped in every case.
        if (resultCode != -1 && getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.my_rail_delete_success_for_rail_info_push),
                    Toast.LENGTH_LONG).show();
        }

        popToPreviousPage();
    }

    @Override
    public void onMyRailAddResult(int resultCode) {
        if (resultCode != -1 && getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.my_rail_add_success_for_rail_info_push),
                    Toast.LENGTH_LONG).show();
        }

        popToPreviousPage();
    }

    @Override
    public void onSaveFinished(int resultCode) {

    }

    private ResultHolder getResultHolder() {
        // Reads the holder placed by newInstance; stays null if the arguments hold none.
        if (resultHolder == null) {
            resultHolder = (ResultHolder) getArguments()
                    .getSerializable("MyRailAddFragment.BUNDLE_KEY_VALUE");
        }
        return resultHolder;
    }

    /**
     * 検索APIを実行する.
     *
     * @param searcher 実行対象のSearcher
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            // The node id from the arguments is built into the request URL, with true as the
            // second argument.
            final String nodeId = getArguments().getString("MyRailAddFragment.BUNDLE_KEY_NODE_ID");
            searcher.search(getActivity(), UrlBuilder.buildMyRailAddUrl(nodeId, true));
        } catch (MalformedURLException e) {
            // A malformed URL is rethrown unchecked, so the search call never starts.
            throw new RuntimeException(e.toString());
        }
    }

    private void popToPreviousPage() {
        FragmentManager manager = getFragmentManager();
        // Pops the entry second from the top together with everything above it; with four entries,
        // indices 2 and 3 go and 0 and 1 remain. The stack needs at least two entries.
        manager.popBackStack(
                manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2).getId(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static MyRailAddFragmentForRailInfoPush newInstance(String nodeId, ArrayList<MyRailItem> registeredMyRailList, boolean isToUpdateSetting) {
        final Bundle args = new Bundle();
        // An empty holder is stored so that a fragment made here always has a holder to fill after
        // a search.
        args.putSerializable("MyRailAddFragment.BUNDLE_KEY_VALUE", new ResultHolder());
        args.putString("MyRailAddFragment.BUNDLE_KEY_NODE_ID", nodeId);
        args.putSerializable("MyRailAddFragment.BUNDLE_KEY_REGISTERED_MY_RAIL_LIST", registeredMyRailList);
        args.putBoolean("MyRailAddFragment.BUNDLE_KEY_IS_TO_UPDATE_SETTING", isToUpdateSetting);

        final MyRailAddFragmentForRailInfoPush fragment = new MyRailAddFragmentForRailInfoPush();
        fragment.setArguments(args);
        return fragment;
    }

}
