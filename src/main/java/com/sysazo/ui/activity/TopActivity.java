/*
 * Hosts the bottom-navigation tabs, showing one top-level page per tab and storing which tab is
 * current. onCreate reads the starting tab from the launch intent, marks it in the
 * BottomNavigationLayout, registers this activity as the listener and opens that tab's page. Later
 * taps come back through onNavigationItemSelected to the same startPageForType routine. For the
 * transfer tab, extras on the launch intent decide what the transfer page starts with.
 * setNavigationButton moves the highlight without opening a page.
 */
package com.sysazo.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BottomNavigationLayout;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.daily.DailyFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialTopFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railmap.RailMapTopFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.util.PreferenceHelper;

import java.util.ArrayList;

public class TopActivity extends BasePageActivity
        implements BottomNavigationLayout.NavigationListener {

    private BottomNavigationLayout bottomNavigation;

    /**
     * Maps a tab to its top page and then stores the tab with NavigationItems.saveCurrentItem. An
     * item matching none of the five branches opens no page but is still stored.
     */
    private void startPageForType(NavigationItem item) {
        if (item == NavigationItem.TRANSFER) {
            // 解析キーがあればTransferTopFragmentへ引き継ぐ
            String analyzeKey = getIntent().getStringExtra("INTENT_KEY_ANALYZE_KEY");
            if (!TextUtils.isEmpty(analyzeKey)) {
                NavigationItems.saveCurrentItem(this, NavigationItem.TRANSFER);
                startPage(TransferTopFragment.newInstanceWithKeyword(analyzeKey), true);
            } else {
                startPage(createTransferPage(), true);
            }

        } else if (item == NavigationItem.DAILY) {
            // The daily tab shows the tutorial until the "is_register_daily_data" flag in
            // "pref_daily" is true. The flag defaults to false when unset, so a first visit lands
            // on DailyTutorialTopFragment.
            if (PreferenceHelper.getBoolean(this, "pref_daily", "is_register_daily_data", false)) {
                startPage(DailyFragment.newInstance(), true);
            } else {
                startPage(DailyTutorialTopFragment.newInstance(), true);
            }

        } else if (item == NavigationItem.TIMETABLE) {
            startPage(TimetableTopFragment.newInstance(), true);

        } else if (item == NavigationItem.TRAIN_INFO) {
            startPage(RailInfoTopFragment.newInstance(), true);
        } else if (item == NavigationItem.RAILMAP) {
            startPage(RailMapTopFragment.newInstance(), true);
        }
        NavigationItems.saveCurrentItem(this, item);
    }

    /**
     * Builds the transfer page from launch extras in priority order. A station info wins outright.
     * Otherwise, any one of the search data, detour rail list or specified train produces a
     * re-search page, and the missing ones are passed as null. For example, an intent carrying
     * only a SpecifiedTrainData yields newInstanceWithResearch(null, train, null). With no such
     * extras, or no intent, a plain page is returned.
     */
    private TransferTopFragment createTransferPage() {
        if (getIntent() != null) {
            TransferStationInfo info =
                    (TransferStationInfo) getIntent().getSerializableExtra("INTENT_KEY_STATION_INFO");
            if (info != null) {
                return (TransferTopFragment) TransferTopFragment.newInstanceWithStationInfo(info);
            }

            TransferSearchData searchData =
                    (TransferSearchData) getIntent().getSerializableExtra("INTENT_KEY_TRANSFER_SEARCH_DATA");
            ArrayList<RailInfoDetailData> commitInfoList =
                    (ArrayList<RailInfoDetailData>) getIntent().getSerializableExtra("INTENT_KEY_DETOUR_RAIL_LIST");
            SpecifiedTrainData specifiedTrainData =
                    (SpecifiedTrainData) getIntent().getSerializableExtra("INTENT_KEY_SPECIFIED_TRAIN_DATA");
            if (searchData != null || commitInfoList != null || specifiedTrainData != null) {
                return (TransferTopFragment) TransferTopFragment.newInstanceWithResearch(searchData, specifiedTrainData, commitInfoList);
            }
        }
        return TransferTopFragment.newInstance();
    }

    @Override
    public boolean onNavigationItemSelected(final NavigationItem item) {
        startPageForType(item);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the superclass onCreate has already begun finishing the activity, skip the layout and
        // the first page.
        if (isFinishing()) return;

        NavigationItem startType =
                (NavigationItem) getIntent().getSerializableExtra("ITNENT_KEY_START_TYPE");

        setContentView(R.layout.activity_top_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bottomNavigation = (BottomNavigationLayout) findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            // The start tab is marked before this activity becomes the listener, so marking it
            // cannot call back into startPageForType. The single page is opened below.
            bottomNavigation.setNavigationButton(startType);
            bottomNavigation.setOnNavigationItemSelectedListener(this);
        }

        startPageForType(startType);
    }

    /**
     * ボトムナビの選択状態を変更する
     *
     * @param item 選択した項目
     */
    public void setNavigationButton(NavigationItem item) {
        // Does nothing until onCreate has found the navigation view, or when the layout has none.
        if (bottomNavigation != null) {
            // リスナーを切って、ナビゲーションのボタンを選択、リスナーを再設定する
            bottomNavigation.setOnNavigationItemSelectedListener(null);
            bottomNavigation.setNavigationButton(item);
            bottomNavigation.setOnNavigationItemSelectedListener(this);
        }
    }
}
