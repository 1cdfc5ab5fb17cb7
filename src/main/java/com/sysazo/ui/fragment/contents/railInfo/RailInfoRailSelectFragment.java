/*
 * Lists the rails in one area: the area code and name given to newInstance are kept in the
 * arguments, the code selects the rail list URL, and the name labels a list header. As in the area
 * page, the callback stores the parsed RailInfoRailData in a RailSelectState inside the arguments
 * and draws the list only after onViewCreated has set viewCreated. Tapping a rail opens
 * RailInfoDetourFragment with that rail's ID. The options menu builds a Bookmark titled with the
 * area name and shows ShortcutCreateDialogFragment. When the dialog reports a positive click in
 * onClickDialogFragment, the shortcut is created and an analytics event is sent.
 */
package com.sysazo.ui.fragment.contents.railInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoContentsParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoRailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoRailItem;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 運行情報(路線選択)
 *
 */
public class RailInfoRailSelectFragment extends BasePageSearchFragment implements DialogFragmentListener {

    private PageLayoutSwitcher mLayoutSwitcher;

    private ListView mListView;

    private List<RailInfoRailItem> railList;

    /**
     * Set in onViewCreated. A search result that arrives earlier is only stored until the view
     * exists.
     */
    private boolean viewCreated = false;

    /**
     * Cached reference to the state object in the arguments, loaded lazily by getState.
     */
    private RailSelectState state;

    /**
     * {@link #newInstance(String, String)} を使用してください.
     */
    @Deprecated
    public RailInfoRailSelectFragment() {
        // 何もしない.
    }

    /**
     * A null railValue means no rail data has been fetched yet, and hasRailData tests exactly
     * that.
     */
    private static final class RailSelectState implements Serializable {
        private RailInfoRailData railValue;
    }

    private static final String BUNDLE_KEY_VALUE = "RailInfoRailSelectFragment.BUNDLE_KEY_VALUE";
    private static final String BUNDLE_KEY_AREA_CODE = "RailInfoRailSelectFragment.BUNDLE_KEY_AREA_CODE";
    private static final String BUNDLE_KEY_AREA_NAME = "RailInfoRailSelectFragment.BUNDLE_KEY_AREA_NAME";

    /**
     * Stores the code and name as Serializable Strings. The rest of this class reads them back
     * with getString.
     */
    public static RailInfoRailSelectFragment newInstance(String areaCode, String areaName) {
        final Bundle args = new Bundle();
        final RailSelectState state = new RailSelectState();
        args.putSerializable(BUNDLE_KEY_VALUE, state);
        args.putSerializable(BUNDLE_KEY_AREA_CODE, areaCode);
        args.putSerializable(BUNDLE_KEY_AREA_NAME, areaName);
        final RailInfoRailSelectFragment fragment = new RailInfoRailSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_train_info);
        final View layout = inflater.inflate(R.layout.fragment_rail_info_select_layout, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, layout, null);
        initViews(layout);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Draws the list from data stored by an earlier search, if there is any, and clears the
        // search flag the same way onSearchFinish does.
        if (this.hasRailData()) {
            setSearchCreated(false);
            railList = getState().railValue.getValueList();
            showRailList();
        }
    }

    @Override
    protected void onStartSearch() {
        final ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        this.startSearch(searcher);
    }

    @Override
    protected void onRetrySearch(final ContentsSearcher searcher) {
        // Re-sends the given searcher, with its callback, to the URL for the same area code.
        this.startSearch(searcher);
    }

    /**
     * Reads the state from the arguments on the first call and returns the cached object after
     * that.
     */
    private RailSelectState getState() {
        if (state == null) {
            state = (RailSelectState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    private boolean hasRailData() {
        return getState().railValue != null;
    }

    private void showRailList() {
        final RailAdapter adapter = new RailAdapter(getActivity(), railList);
        mListView.setAdapter(adapter);
        // The header is inflated without a parent and shows the area name.
        final TextView header = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cmn_list_section_layout, null);
        header.setText(getArguments().getString(BUNDLE_KEY_AREA_NAME));
        // Adds the header as not selectable, so tapping it never reaches the item listener. The
        // header takes list position 0.
        mListView.addHeaderView(header, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // getItemAtPosition is called on the ListView, whose positions include the header,
                // so the tapped position maps to the right rail item.
                final RailInfoRailItem item = (RailInfoRailItem) parent.getItemAtPosition(position);
                final ArrayList<String> railIds = new ArrayList<>();
                railIds.add(item.getRailId());
                // Only a one-element list holding the tapped rail's ID is passed; the other
                // arguments are null or true.
                final BasePageFragment page = RailInfoDetourFragment.newInstance(null, null, null, railIds, true);
                RailInfoRailSelectFragment.this.startPage(page, false);
            }
        });
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    private void initViews(final View view) {
        mListView = (ListView) view.findViewById(R.id.rail_info_area_select_listView);
        final TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(R.string.rail_info_select_empty_text);
        mListView.setEmptyView(emptyView);
    }

    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {

            @Override
            public void onSearchFinish(final SearchResult result) {
                RailInfoRailSelectFragment.this.setSearchCreated(false);
                // 処理終了
                if (result.isEmpty()) {
                    // An empty result shows the error layout and leaves any previously stored rail
                    // data unchanged.
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    final Object value = result.getValue();
                    // Values of any other type are ignored. If older data is still stored, the
                    // next check redraws the list from that older data.
                    if (value != null && value instanceof RailInfoRailData) {
                        RailInfoRailSelectFragment.this.getState().railValue = (RailInfoRailData) value;
                    }
                    if (hasRailData() && viewCreated) {
                        railList = getState().railValue.getValueList();
                        showRailList();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(final SearchFailure e) {
                // A failure carries no ContentsError, so null is passed to the switcher.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // Parses the raw result; onSearchFinish then expects its value to be a
                // RailInfoRailData.
                RailInfoContentsParser.parseRailContents(result);
            }
        };
    }

    private void startSearch(final ContentsSearcher searcher) {
        try {
            // Builds the rail list URL from the area code stored in the arguments. A
            // MalformedURLException is rethrown unchecked with only its message.
            searcher.search(getActivity(), UrlBuilder.getRailInfoRailUrl(getArguments().getString(BUNDLE_KEY_AREA_CODE)));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rail_info_top, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The shortcut item is always reported as consumed. Any other item defers to the base
        // class's answer.
        boolean isConsume = true;
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut:
                final Bookmark shortcut = new Bookmark();
                shortcut.setTitle(getArguments().getString(BUNDLE_KEY_AREA_NAME));
                // The key is the current time formatted as a yyyyMMddHHmmss string, so shortcuts
                // made at different seconds get different keys.
                shortcut.setKey(DateUtil.format(Calendar.getInstance(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
                createShortcut(shortcut);
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    protected void createShortcut(final Bookmark shortcut) {
        // Does nothing for a null bookmark.
        if (shortcut != null) {
            final String areaCode = getArguments().getString(BUNDLE_KEY_AREA_CODE);
            final String areaName = getArguments().getString(BUNDLE_KEY_AREA_NAME);
            // Appends the area as query-style text. For example, code 13 and name Kanto give
            // "&areaCode=13&areaName=Kanto".
            final String option = "&areaCode=" + areaCode + "&areaName=" + areaName;
            // The request code comes from DialogType.SHORTCUT_CREATE. onClickDialogFragment maps
            // it back with fromRequestCode to recognise this dialog.
            showDialogFragment(ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.RAILINFO_AREA, shortcut, option), DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    /**
     * Show, dismiss and cancel events are ignored. Only button clicks in onClickDialogFragment are
     * acted on.
     */
    @Override
    public void onShowDialogFragment(final BaseDialogFragment dialogFragment, final int dialogId) {
    }

    @Override
    public void onDismissDialogFragment(final BaseDialogFragment dialogFragment, final int dialogId) {
    }

    @Override
    public void onCancelDialogFragment(final BaseDialogFragment dialogFragment, final int dialogId) {
    }

    @Override
    public void onClickDialogFragment(final BaseDialogFragment dialogFragment, final int dialogId, final int which) {
        // Ignores the click entirely when isInvalidityFragment returns true.
        if (isInvalidityFragment()) {
            return;
        }

        final DialogType dialogType = DialogType.fromRequestCode(dialogId);
        switch (dialogType) {
            // ショートカット
            case SHORTCUT_CREATE:
                // Only the positive button creates the shortcut. Other buttons fall through to
                // break.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The cast relies on the SHORTCUT_CREATE request code being used only for the
                    // dialog shown in createShortcut.
                    final ShortcutCreateDialogFragment dialog = (ShortcutCreateDialogFragment) dialogFragment;
                    final ShortcutData shortcut = dialog.getShortcut();
                    final ShortcutCreator creator = new ShortcutCreator(getActivity(), shortcut);
                    creator.create();
                    // The analytics event uses the shortcut's name as its label and 0 as its
                    // value.
                    AnalyticsTracker.sendEvent(getActivity(), "運行情報路線選択画面操作", "ショートカット登録", shortcut.getName(), 0L);
                }
                break;
            default:
                break;
        }
    }

    private class RailAdapter extends ArrayAdapter<RailInfoRailItem> {

        private LayoutInflater mInflater;

        public RailAdapter(final Context context, final List<RailInfoRailItem> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            RailItemViewHolder holder;
            if (convertView == null) {
                // Inflates a single-line row and its holder only when no recycled view is
                // supplied. Otherwise it reuses the holder from the view's tag.
                convertView = mInflater.inflate(R.layout.cmn_list_item_single_line, parent, false);
                holder = new RailItemViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.cmn_list_item_text);
                convertView.setTag(holder);
            } else {
                holder = (RailItemViewHolder) convertView.getTag();
            }
            final RailInfoRailItem item = getItem(position);
            holder.nameView.setText(item.getRailName());

            return convertView;
        }

        class RailItemViewHolder {
            TextView nameView;
        }
    }
}
