/*
 * Builds a tabbed pager page. onCreateView asks the subclass for the layout and the ordered pages,
 * prepares each page's view, attaches an adapter over them, then sets up the tabs and finally the
 * page change listener. onViewCreated marks the pager's current page as selected. After that, page
 * changes update mCurrentPage, and the four dialog callbacks are forwarded to that page. The
 * scroll state follows the pager so subclasses can read it.
 */
package com.sysazo.ui.base.page;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;

import java.util.ArrayList;

/**
 * Page fragment whose content is a ViewPager (id tab_viewpager in the content view) with one
 * {@link ContentsPage} per tab. Subclasses build the content view and the pages; the tab
 * widgets are set up in {@link #setupTabContent}. Dialog events go to the selected page.
 */
public abstract class BaseTabPagerFragment extends BasePageSearchFragment implements DialogFragmentListener {

    /**
     * ViewPager のスクロール状態.
     */
    public enum PagerScrollState {
        IDLE(ViewPager.SCROLL_STATE_IDLE),
        DRAGGING(ViewPager.SCROLL_STATE_DRAGGING),
        SETTLING(ViewPager.SCROLL_STATE_SETTLING);

        private final int value;

        PagerScrollState(int value) {
            this.value = value;
        }

        /**
         * Any pager state not listed here reads as IDLE.
         */
        public static PagerScrollState fromValue(int value) {
            for (PagerScrollState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return IDLE;
        }
    }

    /**
     * Set from the content view on every onCreateView.
     */
    ViewPager mViewPager;

    /**
     * Holds the pages in tab order and is replaced on every onCreateView.
     */
    TabProvider mTabProvider;

    /**
     * Null until the first selection, and reset whenever the view is rebuilt.
     */
    private ContentsPage mCurrentPage;

    private PagerScrollState mScrollState = PagerScrollState.IDLE;

    /**
     * タブとViewPager(tab_viewpager)を含むViewを生成する.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * タブ順のページを生成する.
     */
    protected abstract ArrayList<ContentsPage> createPages();

    /**
     * ページのViewの生成後, ページごとに呼ばれる.
     */
    protected void setupPage(ContentsPage page) {
    }

    /**
     * 全ページとタブの準備後に呼ばれる.
     */
    protected void onPagesReady() {
    }

    /**
     * ページが選択されたときに呼ばれる.
     */
    protected void onPageSelected(ContentsPage page) {
    }

    /**
     * Viewの生成と検索開始の後に呼ばれる. ページのViewはこの時点で揃っている.
     */
    protected void onContentsReady() {
    }

    @Override
    protected void onStartSearch() {
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = onCreateContentView(inflater, container, savedInstanceState);
        // The subclass layout must contain a ViewPager with id tab_viewpager; the code below uses
        // it without a null check.
        mViewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        mTabProvider = new TabProvider(createPages());
        // Cleared so that the first selection after a rebuild is not skipped as a repeat.
        mCurrentPage = null;
        for (ContentsPage page : mTabProvider.getPages()) {
            // Each page's view is requested before the adapter exists, so setupPage can work on it
            // before the pager shows it.
            page.getPageView(inflater);
            setupPage(page);
        }
        mViewPager.setAdapter(new PagesAdapter(inflater));
        // Runs after the adapter is set, so the tabs can read the page titles and count from it.
        setupTabContent(inflater, savedInstanceState, rootView, mViewPager, mTabProvider);
        // Added last, so nothing that happens while the tabs are set up reaches selectPage.
        mViewPager.addOnPageChangeListener(createPageChangeListener());
        onPagesReady();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page shown at start was set before the listener existed, so it is selected here; an
        // empty pager selects nothing.
        if (mTabProvider.getCount() > 0) {
            selectPage(mTabProvider.getPage(mViewPager.getCurrentItem()));
        }
        // Runs after the initial selection, so getCurrentPage already returns a page whenever
        // there are pages.
        onContentsReady();
    }

    /**
     * タブのViewを用意する. 標準ではタブはアダプタのページタイトルを使う.
     */
    void setupTabContent(LayoutInflater inflater, Bundle savedInstanceState, View rootView,
            ViewPager tabViewPager, TabProvider tabCreator) {
    }

    ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                setScrollState(PagerScrollState.fromValue(state));
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(mTabProvider.getPage(position));
            }
        };
    }

    void setScrollState(PagerScrollState scrollState) {
        mScrollState = scrollState;
    }

    public PagerScrollState getScrollState() {
        return mScrollState;
    }

    /**
     * Makes the page the selected one; selecting the page already selected does nothing.
     */
    void selectPage(ContentsPage page) {
        // Compares references, so when onViewCreated and the listener report the same page object,
        // onPageSelected runs only once.
        if (page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        onPageSelected(page);
    }

    public ContentsPage getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public void onShowDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
        // Dialog events that arrive with no selected page, such as before onViewCreated or with no
        // pages, are dropped.
        if (mCurrentPage != null) {
            mCurrentPage.onShowDialogFragment(baseDialogFragment, targetRequestCode);
        }
    }

    @Override
    public void onCancelDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
        if (mCurrentPage != null) {
            mCurrentPage.onCancelDialogFragment(baseDialogFragment, targetRequestCode);
        }
    }

    @Override
    public void onDismissDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode) {
        if (mCurrentPage != null) {
            mCurrentPage.onDismissDialogFragment(baseDialogFragment, targetRequestCode);
        }
    }

    @Override
    public void onClickDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich) {
        if (mCurrentPage != null) {
            mCurrentPage.onClickDialogFragment(baseDialogFragment, targetRequestCode, clickedWhich);
        }
    }

    /**
     * Shows the pages' views, built once per page.
     */
    private class PagesAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        PagesAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // The count is read from mTabProvider at every call.
            return mTabProvider.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabProvider.getPage(position).getTitle();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getPageView is asked again with the same inflater; the returned view is added to the
            // container and also serves as the item key.
            View pageView = mTabProvider.getPage(position).getPageView(inflater);
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the container.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }
}
