/*
 * Lets the user choose a timetable for the countdown widget, either from saved timetable bookmarks
 * or through a freeword station search. The loaded bookmarks and a reload flag are kept in a state
 * object in the fragment arguments, so a rebuilt view can reuse the list instead of loading it
 * again. onCreateView either shows cached bookmarks or starts a loader, and onDataLoaded fills the
 * state and shows the list. If the first load finds no bookmarks, the fragment opens the freeword
 * search instead. A tapped bookmark goes to the hosting SelectStationActivity. The freeword button
 * checks the bookmark limit first and offers the bookmark page when the limit is full.
 */
package com.sysazo.appwidget.countdown.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.DataProviders;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.timetable.TimetableBookmarkFragment;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchTopFragment;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectTimetableFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, DatabaseEvents.DatabaseListener, DialogFragmentListener {
    /**
     * getState caches this object in the state field, so edits made through getState stay with
     * this fragment instance across view recreation.
     */
    private static final class SelectTimetableState implements Serializable {
        /** ブックマーク情報をリロードする必要があるか */
        private boolean reloadRequired;
        /** ブックマークデータ */
        private ArrayList<Bookmark> bookmarkItems;
    }

    private static final String BUNDLE_KEY_VALUE = "SelectTimetableFragment.BUNDLE_KEY_VALUE";

    private SelectTimetableState state;

    /**
     * Created only when onCreateView finds no reusable bookmarks.
     */
    private DataProviders.DataLoader loader;

    /** リスト要素 */
    private ListView mListView = null;
    private View emptyView = null;

    private View loadingProgress;
    /**
     * Reset in onCreate, so the automatic jump to freeword search happens at most once per
     * creation.
     */
    private boolean firstLoad = true; //初回ロード

    /**
     * フリーワード検索のセットアップを行う.<br>
     *
     * @param rootView ルートView
     */
    private void setupFreewordButton(View rootView) {
        Button button = (Button) rootView.findViewById(R.id.cmn_start_freeword_search_button);
        button.setHint(R.string.tmt_top_inputfield_hint);
        button.setFocusable(false);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The limit is checked on every click, so the current bookmark count decides each
                // time.
                final BookmarkRegistrar registrar = new BookmarkRegistrar(SelectTimetableFragment.this);
                if(registrar.isLimitReached(BookmarkCategory.TIMETABLE_BOOKMARK)) {
                    // At the limit the error dialog replaces the search page, and the analytics
                    // event below is sent in both cases.
                    showInvalidBookmarkDialog();
                } else {
                    startPage(FreewordSearchTopFragment.newInstance(), false);
                }
                AnalyticsTracker.sendEvent(getActivity(),
                        "\u30ab\u30a6\u30f3\u30c8\u30c0\u30a6\u30f3\u30a6\u30a3\u30b8\u30a7\u30c3\u30c8",
                        "\u99c5\u540d\u5165\u529bBOX\u8d77\u52d5", null, 0L);
            }
        });
    }

    /** UIの初期化を行う.
     * @param rootView ルートView
     */
    private void initView(View rootView) {
        //フリーワード検索のセットアップ
        setupFreewordButton(rootView);

        TextView bookMarkTitleText = (TextView) rootView.findViewById(R.id.wgt_selectstation_section_sbookmark);
        bookMarkTitleText.setText(R.string.wgt_selectstation_bookmark_title);

        mListView = (ListView)rootView.findViewById(R.id.wgt_selectstation_list);
        // The ListView shows this view whenever it has no adapter or an empty one. Tapping it
        // opens the timetable top page.
        emptyView = (TextView)rootView.findViewById(R.id.wgt_selectstation_emptyview);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPage(TimetableTopFragment.newInstance(), false);
            }
        });
        mListView.setEmptyView(emptyView);
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);

        loadingProgress = rootView.findViewById(R.id.loading_progress);
        // Stays visible until showBookmarkList or onDataLoaded hides it.
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * インスタンス化.
     *
     */
    public static SelectTimetableFragment newInstance() {
        final Bundle bundle = new Bundle();
        // A new instance starts with reloadRequired false and bookmarkItems null, so its first
        // onCreateView always starts the loader.
        bundle.putSerializable(BUNDLE_KEY_VALUE, new SelectTimetableState());
        final SelectTimetableFragment fragment = new SelectTimetableFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * ブックマーク登録エラーのダイアログを表示する.<br>
     */
    private void showInvalidBookmarkDialog() {
        // The message shows the limit for the user's tier: getPremiumLimit for premium members,
        // getNormalLimit otherwise.
        final BaseDialogFragment dialog = AlertDialogFragment.create(null,
                getString(R.string.wgt_bookmark_invalid_register_error,
                        AppProperty.isPremiumMember(getActivity())
                                ? BookmarkCategory.TIMETABLE_BOOKMARK.getPremiumLimit()
                                : BookmarkCategory.TIMETABLE_BOOKMARK.getNormalLimit()),
                R.string.common_ok, R.string.common_cancel);
        // The request code routes the button press back to onClickDialogFragment through
        // DialogType.fromRequestCode.
        showDialogFragment(dialog, DialogType.INVALID_BOOKMARK.getRequestCode());
    }

    /**
     * ブックマーク情報を持っているか.
     * @return ブックマーク情報がある場合はtrue
     */
    private boolean hasBookmarkItems() {
        // Returns false for both a null list and an empty list.
        return getState().bookmarkItems != null && !getState().bookmarkItems.isEmpty() ? true : false;
    }

    /**
     * ブックマークリストを表示する.
     *
     */
    private void showBookmarkList() {
        loadingProgress.setVisibility(View.GONE);
        // The adapter wraps the list held in the state, not a copy made here.
        final TimetableBookmarkAdapter adapter = new TimetableBookmarkAdapter(getActivity(), getState().bookmarkItems);
        mListView.setAdapter(adapter);
    }

    /**
     * Reads the arguments only once. Later calls return the cached object.
     */
    private SelectTimetableState getState() {
        if (state == null) {
            state = (SelectTimetableState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.wgt_selectstation_title);
        final View rootView = inflater.inflate(R.layout.fragment_wgt_selectstation, null);

        initView(rootView);

        // The cached list is reused only when it is non-empty and no reload is pending. An empty
        // list always leads to a fresh load.
        if (hasBookmarkItems() && !getState().reloadRequired) {
            showBookmarkList();
        } else {
            loader = DataProviders.createTimetableBookmarkLoader(getActivity(), this);
            loader.startLoading();
        }
        return rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDataLoaded(Object data) {
        loadingProgress.setVisibility(View.GONE);
        getState().reloadRequired = false;
        // A result that is not a list would fail this cast. A null result is accepted and treated
        // the same as an empty list below.
        getState().bookmarkItems = (ArrayList<Bookmark>) data;
        if(getState().bookmarkItems == null || getState().bookmarkItems.isEmpty()) {
            // Only the first empty result navigates away. Later empty results leave the list
            // without an adapter, so the empty view shows.
            if(firstLoad) {
                startPage(FreewordSearchTopFragment.newInstance(), false);
                firstLoad = false;
            }
        }
        else {
            showBookmarkList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view,
            int position, long id) {
        // If the host is not a SelectStationActivity, the selection is ignored but the event is
        // still sent.
        final Bookmark item = (Bookmark)adapter.getAdapter().getItem(position);
        if (getActivity() instanceof SelectStationActivity) {
            ((SelectStationActivity)getActivity()).onBookmarkSelected(item);
        }

        AnalyticsTracker.sendEvent(
                getActivity(),
                "\u30ab\u30a6\u30f3\u30c8\u30c0\u30a6\u30f3\u30a6\u30a3\u30b8\u30a7\u30c3\u30c8",
                "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u304b\u3089\u8a2d\u5b9a",
                item.getTitle(),
                0L);

    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int listenerId) {}

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int listenerId) {}

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int listenerId, int which) {
        // Only INVALID_BOOKMARK is handled here. Every other dialog type falls through to default.
        switch (DialogType.fromRequestCode(listenerId)) {
        case INVALID_BOOKMARK:
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Set before leaving for the bookmark page, so that on return onCreateView reloads
                // instead of showing the stale cached list.
                getState().reloadRequired = true;
                startPage(TimetableBookmarkFragment.newInstance(), false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int listenerId) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fresh creation allows one new automatic jump to freeword search.
        firstLoad = true;
    }
}
