/*
 * Shows the rail service status of the lines at one station and lets the user open a line's detail
 * page, start a detour search, or create a shortcut for the station. newInstance puts the station
 * and an empty SummaryValue holder into the arguments; onCreate reads the station, and
 * getSummaryValue reads the holder on first use. onStartSearch requests the station's rail info
 * URL, and the callback from createSearchListener fills the holder in onSearchFinish, then shows
 * the list or an error layout. onCreateView shows the list at once when the holder already has
 * details.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoValueParser;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.util.DateUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 駅運行情報のサマリ画面を表すクラスです.
 *
 */
public class StationRailInfoSummaryFragment extends BasePageSearchFragment implements DialogFragmentListener {

    /**
     * Row list of the station's lines; found in onCreateView and given its adapter and click
     * handler in showRailInfoList.
     */
    private ListView mListView;

    /**
     * Switches between progress, normal and error layouts; it is created in onCreateView, and the
     * search callbacks and onStartSearch use it, so they rely on the view already existing.
     */
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Station from the arguments; its id drives the search URL and shortcut, and its name the
     * title and bookmark.
     */
    private NearbyNodeData node;

    /**
     * Cached holder; read it through getSummaryValue, which loads it from the arguments when still
     * null.
     */
    private SummaryValue summaryValue;

    /**
     * 運行情報の詳細リストを保持しているか.
     *
     * @return 保持している場合はtrue
     */
    private boolean hasRailInfoDetails() {
        ArrayList<RailInfoDetailData> detailList = getSummaryValue().mRailInfoDetailList;
        // A null list (no parsed result yet) and an empty one both count as having no details,
        // which leads callers to the error layout or skip the immediate display.
        return detailList != null && !detailList.isEmpty();
    }

    /**
     * 検索リスナーを生成する.
     *
     * @return 生成したリスナー
     */
    private SearchCallback createSearchListener() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Hands the raw result to RailInfoValueParser with the station; onSearchFinish
                // later expects result.getValue() to hold a RailInfoSummaryResult.
                RailInfoValueParser.parse(getActivity(), node, result);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure has no contents error object, so the error layout is shown with null.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Clears the search-created flag before deciding what to display.
                setSearchCreated(false);

                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object parsedValue = result.getValue();
                    // Only a RailInfoSummaryResult replaces the list, and a new list is built each
                    // time so earlier rows are dropped; main lines come first, then other lines,
                    // e.g. 2 main and 1 other give 3 rows in that order. Any other value leaves
                    // the previous list in place.
                    if (parsedValue != null && parsedValue instanceof RailInfoSummaryResult) {
                        getSummaryValue().mRailInfoDetailList = new ArrayList<RailInfoDetailData>();
                        getSummaryValue().mRailInfoDetailList.addAll(((RailInfoSummaryResult) parsedValue)
                                .getRailInfoDetailList());
                        getSummaryValue().mRailInfoDetailList
                                .addAll(((RailInfoSummaryResult) parsedValue).getOtherRailInfoDetailList());
                    }
                    // A result that parsed but yielded no rows ends in the error layout, as an
                    // empty result does.
                    if (hasRailInfoDetails()) {
                        showRailInfoList();
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }
        };
    }

    /**
     * 運行状況一覧の表示値を設定する.
     */
    private void showRailInfoList() {
        // Returns without touching any view when isInvalidityFragment reports true.
        if (isInvalidityFragment()) {
            return;
        }

        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        final RailInfoDetailAdapter adapter = new RailInfoDetailAdapter(getActivity(),
                getSummaryValue().mRailInfoDetailList);
        mListView.setAdapter(adapter);
        // The handler branches on the id of the clicked view; a view matching neither button id
        // does nothing.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RailInfoDetailData data = (RailInfoDetailData) parent.getItemAtPosition(position);
                // The clicked line is wrapped in a one-element list because both the detail page
                // and the detour intent take a list.
                ArrayList<RailInfoDetailData> railInfoList = new ArrayList<RailInfoDetailData>();
                railInfoList.add(data);
                // 詳細ボタンを選択した場合.
                if (view.getId() == R.id.rail_info_item_detail_btn) {
                    RailInfoDetailFragment fragment = RailInfoDetailFragment
                            .newInstance(railInfoList, node, true);
                    startPage(fragment, false);
                    // Logs the chosen line name with a value of 0.
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                            "\u9078\u629e\u3057\u305f\u8def\u7dda",
                            data.getRailName(),
                            0L);
                }
                // 迂回ボタンを選択した場合.
                else if (view.getId() == R.id.rail_info_item_detour_btn) {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                            "\u8fc2\u56de\u3059\u308b",
                            data.getRailName(),
                            0L);
                    // Non-members are sent to the member inducement page for the detour type
                    // instead of the detour search; members get an activity started with the
                    // single line.
                    if (!AppProperty.isMember(getActivity())) {
                        startPage(MemberInducementFragment
                                .newInstanceForPageType(UrlBuilder.AccountPage.ClientType.DETOUR), false);
                    } else {
                        ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
                        builder.setDetourRailInfoList(railInfoList);
                        startActivity(builder.createIntent());
                    }
                }
            }
        });
    }

    /**
     * Relies on newInstance having stored a holder; a fragment created another way would get null
     * here.
     */
    private SummaryValue getSummaryValue() {
        if (summaryValue == null) {
            summaryValue = (SummaryValue) getArguments()
                    .getSerializable("StationRailInfoSummaryFragment.BUNDLE_KEY_VALUE");
        }
        return summaryValue;
    }

    /**
     * インスタンスを生成して返す.
     *
     * @param node 駅データ
     * @return インスタンス
     */
    public static StationRailInfoSummaryFragment newInstance(NearbyNodeData node) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("StationRailInfoSummaryFragment.BUNDLE_KEY_NODE", node);
        // A fresh, empty holder is stored so getSummaryValue never has to create one.
        bundle.putSerializable("StationRailInfoSummaryFragment.BUNDLE_KEY_VALUE", new SummaryValue());
        StationRailInfoSummaryFragment fragment = new StationRailInfoSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores a null bookmark. Otherwise it appends the station code and name to the extra string
     * unencoded, e.g. code 123 and name X give "&stationCode=123&stationName=X", and shows the
     * create dialog whose answer arrives in onClickDialogFragment.
     */
    protected void createShortcut(Bookmark bookmark) {
        if (bookmark != null) {
            final String code = node.getNodeId();
            final String name = node.getName();
            String intentExtra = "&stationCode=" + code + "&stationName=" + name;
            ShortcutCreateDialogFragment fragment = ShortcutCreateDialogFragment.newInstance(
                    ShortcutCreator.ShortcutSource.RAILINFO_STATION, bookmark, intentExtra);
            showDialogFragment(fragment, DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment f, int requestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment f, int requestCode, int which) {
        if (isInvalidityFragment()) {
            return;
        }

        // Only the shortcut dialog's positive button acts: it builds the shortcut from the
        // dialog's data and logs the event with no label; every other dialog or button is ignored.
        switch (DialogType.fromRequestCode(requestCode)) {
            case SHORTCUT_CREATE:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ShortcutData shortcut =
                            ((ShortcutCreateDialogFragment) f).getShortcut();
                    ShortcutCreator creator = new ShortcutCreator(getActivity(), shortcut);
                    creator.create();
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u99c5\u904b\u884c\u60c5\u5831\u30b5\u30de\u30ea\u30fc\u753b\u9762\u64cd\u4f5c",
                            "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u767b\u9332",
                            null,
                            0L
                    );
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May leave node null when the arguments lack it; onStartSearch checks for that case.
        node = (NearbyNodeData) getArguments().getSerializable("StationRailInfoSummaryFragment.BUNDLE_KEY_NODE");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rail_info_top, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_train_info);
        View view = inflater.inflate(R.layout.fragment_station_railinfo_summary, null);
        ((TextView) view.findViewById(R.id.timetable_station_name_text)).setText(node.getName());
        // The switcher must exist before showRailInfoList runs below, since that method sets the
        // normal layout.
        mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);
        mListView = (ListView) view.findViewById(R.id.rail_info_station_line_list);
        // When the holder already has details, e.g. the view is built again after a finished
        // search, the list is shown right away and the search-created flag is cleared as in
        // onSearchFinish.
        if (hasRailInfoDetails()) {
            setSearchCreated(false);
            showRailInfoList();
        }
        return view;
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment f, int requestCode) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shortcut item builds a bookmark titled with the station name and keyed by the
        // current time formatted down to the second; unhandled items fall through to the
        // superclass.
        boolean isHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut:
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(node.getName());
                bookmark.setKey(DateUtil.format(Calendar.getInstance(),
                        DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
                createShortcut(bookmark);
                break;
            default:
                isHandled = false;
                break;
        }

        if (isHandled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment f, int requestCode) {
    }

    @Override
    protected void onStartSearch() {
        // Without a station there is nothing to search, so no layout change happens.
        if (node == null) {
            return;
        }

        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createSearchListener());
        try {
            URL url = UrlBuilder.buildStationRailInfoUrl(node.getNodeId());
            searcher.search(getActivity(), url);
        } catch (MalformedURLException e) {
            // A malformed URL never reaches the searcher, so no callback runs and the error layout
            // is set here directly.
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    /**
     * 表示値のデータクラス.
     */
    private static final class SummaryValue implements Serializable {

        /**
         * Combined main and other line rows; null until the first parsed summary result. The
         * holder is Serializable so it can be stored in the arguments Bundle.
         */
        private ArrayList<RailInfoDetailData> mRailInfoDetailList;
    }
}
