/*
 * Shows the timetable bookmarks as a list and reacts to taps and to the delete dialog.
 * onCreateView shows a loading view and starts a loader with this fragment as its listener.
 * onDataLoaded then hides the loading view, wraps the loaded list in a BookmarkListAdapter and
 * only then registers the item click listener. A tap opens an XUL bookmark through a lazily
 * created BookmarkRegistrar, or reopens a timetable result page from the stored route JSON. The
 * positive button of a timetable delete dialog removes the bookmark through the adapter.
 */
package com.sysazo.ui.fragment.contents.bookmark.timetable;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.local.nttransfer.R;
import com.sysazo.provider.DataProviders;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkListAdapter;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;

import java.util.ArrayList;

/**
 * 時刻表検索ページのブックマーク表示フラグメントです。
 */
public class TimetableBookmarkFragment extends BasePageFragment implements DatabaseEvents.DatabaseListener,
        AdapterView.OnItemClickListener, DialogFragmentListener {

    private View loadingView;
    private ListView mListView;

    private BookmarkListAdapter adapter;
    /**
     * The same list the adapter was built with; onItemClick indexes it by list position.
     */
    private ArrayList<Bookmark> bookmarks;
    private DataProviders.DataLoader loader;
    /**
     * Created on the first tap on an XUL bookmark and reused for later ones.
     */
    private BookmarkRegistrar xulHandler;

    public static TimetableBookmarkFragment newInstance() {
        Bundle args = new Bundle();
        TimetableBookmarkFragment fragment = new TimetableBookmarkFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callers use newInstance; the framework still needs a public no-argument constructor to
     * recreate the fragment.
     */
    @Deprecated
    public TimetableBookmarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupActionBar(R.string.navigation_item_timetable);

        View page = inflater.inflate(R.layout.bookmark_history_page_layout, null);
        loadingView = page.findViewById(R.id.bookmark_history_loading);
        loadingView.setVisibility(View.VISIBLE);
        mListView = (ListView) page.findViewById(R.id.bookmark_history_list);
        TextView timetableBookmark = (TextView) page.findViewById(android.R.id.empty);
        timetableBookmark.setText(R.string.bookmark_empty_text);
        mListView.setEmptyView(timetableBookmark);
        // The loader calls back onDataLoaded; until then the list has no adapter and no click
        // listener.
        loader = DataProviders.createTimetableBookmarkLoader(getActivity(), this);
        loader.startLoading();
        return page;
    }

    @Override
    public void onDataLoaded(Object data) {
        // Results that arrive after the fragment is no longer valid are dropped without touching
        // any view.
        if (isInvalidityFragment()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        // The loading view is already hidden, but null data or a missing activity leaves the list
        // without an adapter, so no click listener is set either.
        if (data == null || getActivity() == null) {
            return;
        }
        bookmarks = (ArrayList<Bookmark>) data;
        adapter = new BookmarkListAdapter(BookmarkCategory.TIMETABLE_BOOKMARK,
                this, R.layout.bookmark_list_item_layout, bookmarks);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bookmark bookmark = bookmarks.get(position);
        // Both values are parsed from the stored JSON; a null routeDetail or route header sends a
        // non-XUL tap to the failure toast below.
        RouteDetail routeDetail = BookmarkRegistrar.parseRouteDetail(bookmark.getJsonData());
        String sortTime = BookmarkRegistrar.parseSortTime(bookmark.getJsonData());

        if (bookmark != null) {
            // Bookmarks typed exactly "XUL" skip the route data and are opened by the registrar.
            if (TextUtils.equals(bookmark.getBookmarkType(), "XUL")) {
                if (xulHandler == null) {
                    xulHandler = new BookmarkRegistrar(this);
                }
                xulHandler.openXulBookmark();

            } else if (routeDetail != null && routeDetail.getRouteHeader() != null){
                // The route header supplies the search condition, built together with the stored
                // sort time, and the destination; the bookmark itself is also handed to the result
                // page.
                startPage(TimeTableResultFragment.newInstance(BookmarkRegistrar.createSearchCondition(routeDetail.getRouteHeader(), sortTime),
                        routeDetail.getUpdown(), routeDetail.getRouteHeader().getDestination(), bookmark, null, null), false);
            } else {
                Toast.makeText(getActivity(), getString(R.string.tmt_bookmark_fail_load), Toast.LENGTH_LONG).show();
            }
        }
        // The selection event is sent on every tap, whichever branch ran.
        AnalyticsTracker.sendEvent(getActivity(),
                "\u6642\u523b\u8868\u691c\u7d22\u30d6\u30c3\u30af\u30de\u30fc\u30af\u64cd\u4f5c",
                "\u9805\u76ee\u9078\u629e", null, 0L);
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    /**
     * Cancel, dismiss and show are ignored; only button clicks are handled.
     */
    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int dialogType) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int dialogType, int which) {
        if (fragment instanceof BookmarkDialogFragment) {
            // The bookmark comes from the dialog, which read it from its own arguments when it was
            // built.
            Bookmark bookmark = ((BookmarkDialogFragment) fragment).getBookmarkData();
            switch (DialogType.fromRequestCode(dialogType)) {
                case TIMETABLE_DELETE_BOOKMARK:
                    if (fragment instanceof BookmarkDialogFragment) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // adapter is set only in onDataLoaded, so without it the list was
                                // never loaded, and deletion is reported as failed with a short
                                // toast.
                                if (adapter != null) {
                                    adapter.deleteBookmark(bookmark);
                                } else {
                                    Toast.makeText(getActivity(), R.string.bookmark_delete_failed, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    } else {
                        return;
                    }
                default:
                    break;
            }
            // Sent after the switch for every click on a BookmarkDialogFragment, whatever the
            // dialog type or button.
            AnalyticsTracker.sendEvent(getActivity(),
                    "\u6642\u523b\u8868\u691c\u7d22\u30d6\u30c3\u30af\u30de\u30fc\u30af\u64cd\u4f5c", "\u524a\u9664",
                    null, 0L);
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

}
