/*
 * Hosts two tabbed pages, transfer bookmarks and then transfer history, inside a
 * ContentsTabHostPagerFragment under the transfer action-bar title. newInstance stamps each
 * instance with a time-based ID in its arguments. getPageFragmentTag joins that ID to the class
 * name so the base class can tell instances apart.
 */
package com.sysazo.ui.fragment.contents.bookmark.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.base.page.ContentsTabHostPagerFragment;

import java.util.ArrayList;

public class TransferBookmarkHistoryFragment extends ContentsTabHostPagerFragment {

    /**
     * Argument key for the seconds-resolution timestamp that keeps each instance's page fragment
     * tag distinct.
     */
    private static final String BUNDLE_KEY_INSTANCE_ID = "TransferBookmarkHistoryFragment.BUNDLE_KEY_INSTANCE_ID";

    public static TransferBookmarkHistoryFragment newInstance() {
        Bundle args = new Bundle();
        // 現在時刻をインスタンス識別用のキーとして持つ
        String nowStr = DateUtil.format(DateFormatType.DATETIME_yyyyMMddHHmmss);
        args.putString(BUNDLE_KEY_INSTANCE_ID, nowStr);

        TransferBookmarkHistoryFragment fragment = new TransferBookmarkHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stays public because Android re-creates fragments through the no-argument constructor. Other
     * code should call newInstance, because getPageFragmentTag reads the argument it sets.
     */
    @Deprecated
    public TransferBookmarkHistoryFragment() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_transfer);
        return inflater.inflate(R.layout.fragment_bookmark_history_layout, container, false);
    }

    @Override
    protected ArrayList<ContentsPage> createPages() {
        ArrayList<ContentsPage> pages = new ArrayList<ContentsPage>();

        pages.add(new TransferBookmarkPage(this));
        // The bookmark page is at index 0 and the history page at index 1 of the returned list.
        pages.add(new TransferHistoryPage(this));

        return pages;
    }

    @Override
    protected void onPageSelected(ContentsPage page) {
    }

    @Override
    protected String getPageFragmentTag() {
        // Two instances created in different seconds therefore get different tags.
        return getClass().getName() + getArguments().getString(BUNDLE_KEY_INSTANCE_ID);
    }

    @Override
    protected void onPagesReady() {
    }
}
