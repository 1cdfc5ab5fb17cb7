/*
 * Builds a TabHost tab row above the ViewPager given by BaseTabPagerFragment and keeps the two in
 * step. Choosing a page in the pager selects the tab at the same index. Changing the tab moves the
 * pager to that position and passes the matching ContentsPage to selectPage. Each tab is titled
 * from its page, with an indicator inflated from tab_indicator, and its content is an empty view
 * because the pager shows the actual content.
 */
package com.sysazo.ui.base.page;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

/**
 * 標準のタブとコンテンツのViewPagerを一緒に持つ親フラグメントを生成
 */
public abstract class ContentsTabHostPagerFragment extends BaseTabPagerFragment {

    TabHost tabHost;

    @Override
    void setupTabContent(LayoutInflater inflater, Bundle savedInstanceState, View rootView,
            ViewPager tabViewPager, TabProvider tabCreator) {
        tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs can be added to it.
        tabHost.setup();
        tabHost.setOnTabChangedListener(createTabChangeListener());

        for (ContentsPage page : tabCreator.getPages()) {
            // The page title also serves as the tab tag, so two pages with the same title get the
            // same tag.
            final TabHost.TabSpec tab = tabHost.newTabSpec(page.getTitle());
            final View indicator = inflater.inflate(R.layout.tab_indicator, null);
            ((TextView) indicator.findViewById(android.R.id.title)).setText(page.getTitle());
            tab.setIndicator(indicator);
            tab.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(getActivity());
                }
            });
            tabHost.addTab(tab);
        }
    }

    @Override
    ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Turns the pager's raw scroll-state int into the base class's PagerScrollState
                // before storing it.
                setScrollState(BaseTabPagerFragment.PagerScrollState.fromValue(state));
            }

            @Override
            public void onPageSelected(int position) {
                // If the tab actually changes, onTabChanged runs and sets the pager to this same
                // position.
                tabHost.setCurrentTab(position);
            }
        };
    }

    private TabHost.OnTabChangeListener createTabChangeListener() {
        return new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Uses the tab index rather than tabId; tabs are added in getPages order, so tab i
                // matches page i.
                final int position = tabHost.getCurrentTab();
                mViewPager.setCurrentItem(position);
                mViewPager.requestFocus();
                selectPage(mTabProvider.getPage(position));
            }
        };
    }

}
