/*
 * Shows the user's registered rails in delete mode and offers an add button that opens the station
 * input page in add mode. When the base class starts a search, the rail data is loaded through the
 * shared MyRailActions instance. Its listener switches the page between progress, error and the
 * list. A null result shows the error layout, and results that arrive after the fragment reports
 * itself invalid are dropped.
 */
package com.sysazo.ui.fragment.contents.myrail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.widget.LoadStateHolder;

public class MyRailEditFragment extends BasePageSearchFragment {

    /**
     * Last data delivered to the listener; replaced on every load, including by null.
     */
    private MyRailData myRailData;

    private ListView railListView;

    private PageLayoutSwitcher mLayoutSwitcher;

    @Deprecated
    public MyRailEditFragment() {

    }

    public static MyRailEditFragment newInstance() {
        return new MyRailEditFragment();
    }

    /**
     * 路線一覧をリストに表示する.
     */
    private void setupRailList() {
        // A new adapter is built on each load, with no registered list and in delete mode.
        MyRailAdapter adapter = new MyRailAdapter(this,
                R.layout.my_rail_list_item_layout, myRailData.getValueList(), null, MyRailActions.Mode.Delete);
        railListView.setAdapter(adapter);
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    /**
     * 追加ボタンを初期化する.
     */
    private void initAddButton(View layout) {
        ((TextView) layout.findViewById(R.id.my_rail_add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the station input page in add mode, passing false as the second argument
                // to startPage.
                startPage(MyRailStationInputFragment.newInstance(MyRailActions.Mode.Add), false);
            }
        });
    }

    /**
     * 路線データ取得時のリスナーを生成する.
     */
    private MyRailActions.RailDataListener createSelectionListener() {
        return new MyRailActions.RailDataListener() {
            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchFailure() {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchCancel() {
                // Nothing
            }

            @Override
            public void onRailDataLoaded(MyRailData myRailData) {
                // Stops before any view work once the fragment reports itself invalid, so a late
                // result does not change the layout or the stored data.
                if (isInvalidityFragment()) {
                    return;
                }
                MyRailEditFragment.this.myRailData = myRailData;
                if (MyRailEditFragment.this.myRailData != null) {
                    setupRailList();
                } else {
                    // A null result leaves no list to show, so the page switches to the error
                    // layout instead.
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                }
            }
        };
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.my_rail_edit_title);
        View layout = inflater.inflate(R.layout.fragment_my_rail_edit_layout, null);
        mLayoutSwitcher = new PageLayoutSwitcher(this, layout, null);

        // The empty view shows the no-data text whenever the adapter holds no rails.
        railListView = (ListView) layout.findViewById(R.id.my_rail_list);
        TextView emptyView = (TextView) layout.findViewById(android.R.id.empty);
        emptyView.setText(R.string.my_rail_no_data);
        railListView.setEmptyView(emptyView);

        // 追加ボタン
        initAddButton(layout);


        return layout;
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // Nothing
    }

    @Override
    protected void onStartSearch() {
        // Each search start runs a fresh load with a new listener; retries do nothing, so a failed
        // load is only repeated when a search starts again.
        MyRailActions.getInstance().load(getActivity(), createSelectionListener());
    }
}
