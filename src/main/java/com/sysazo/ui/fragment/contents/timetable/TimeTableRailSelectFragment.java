/*
 * Lists the lines serving one station, each expanded into its up and down directions. Tapping a
 * direction opens its timetable, or a countdown widget confirm dialog when the host is
 * SelectStationActivity. The node id, station name, optional arrival time and rail map id travel
 * in the arguments, along with an empty result holder. A first search and a retry both build the
 * same URL. The finish callback stores a RailResult in the holder, and showRails turns it into
 * group and child rows. viewReady and the check in onViewCreated cover both orders, whether the
 * result arrives before or after the view.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.appwidget.countdown.ui.CountdownWidgetConfirmDialog;
import com.sysazo.appwidget.countdown.ui.SelectStationActivity;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.provider.timetable.TimetableProvider;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RailResult;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.util.DateUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableRailSelectFragment extends BasePageSearchFragment {

    private static final String BUNDLE_KEY_NODE_ID = "TimeTableRailSelectFragment.BUNDLE_KEY_NODE_ID";

    private static final String BUNDLE_KEY_VALUE = "TimeTableRailSelectFragment.BUNDLE_KEY_VALUE";

    private static final String BUNDLE_KEY_STATION_NAME = "TimeTableRailSelectFragment.BUNDLE_KEY_STATION_NAME";

    private static final String BUNDLE_KEY_ARRIVAL_TIME = "TimeTableRailSelectFragment.BUNDLE_KEY_ARRIVAL_TIME";

    /**
     * Rail map id used in the request URL; newInstance passes -1.
     */
    private static final String BUNDLE_KEY_RAILMAP_ID = "TimeTableRailSelectFragment.BUNDLE_KEY_RAILMAP_ID";

    private PageLayoutSwitcher mLayoutSwitcher;

    private ExpandableListView railListView;

    /**
     * Taken from the holder's RailResult just before showRails; its indexes match the adapter's
     * group positions, which the click handler relies on.
     */
    private List<RailItem> railList;

    /**
     * Set in onViewCreated; until then the finish callback only stores the result, and
     * onViewCreated draws it later.
     */
    private boolean viewReady = false;

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * コンストラクタ
     */
    @Deprecated
    public TimeTableRailSelectFragment() {
    }

    /**
     * 検索結果有無
     *
     * @return 検索結果が存在する場合、<code>true</code>を返す。
     */
    private boolean hasResult() {
        return getResultHolder().railResult != null;
    }

    private void showRails() {
        // Groups and child lists are built in parallel, one entry per RailItem in order, so group
        // i corresponds to railList.get(i).
        List<Map<String, String>> group = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> child = new ArrayList<List<Map<String, String>>>();
        for (RailItem railItem : railList) {
            group.add(createItem(railItem.getRailName()));

            child.add(buildChildItems(railItem));
        }

        // Group and child rows both bind their "MAINTEXT" value to text1.
        ExpandableListAdapter adapter = new RailAdapter(getActivity(), group, R.layout.cmn_list_section_layout,
                new String[]{"MAINTEXT"}, new int[]{android.R.id.text1},
                child, R.layout.cmn_expandable_list_child_layout,
                new String[]{"MAINTEXT"}, new int[]{android.R.id.text1}
        );

        railListView.setAdapter(adapter);

        // Every group is expanded so all directions show without tapping a line.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            railListView.expandGroup(i);
        }

        // The normal layout is shown only after the adapter is in place.
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
    }

    /**
     * Reads the holder from the arguments on first use and caches it in the field below.
     */
    private SearchResultHolder getResultHolder() {
        if (resultHolder == null) {
            resultHolder = (SearchResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return resultHolder;
    }

    private SearchResultHolder resultHolder;

    /**
     * 結果保持ホルダ
     */
    private static final class SearchResultHolder implements Serializable {
        /**
         * Null until a search returns a RailResult.
         */
        private RailResult railResult;
    }

    public static TimeTableRailSelectFragment newInstance(String nodeId, String stationName) {
        // No arrival time, and -1 as the rail map id.
        return newInstanceWithArgs(nodeId, stationName, null, -1);
    }

    public static TimeTableRailSelectFragment newInstanceWithArgs(
            String nodeId, String stationName, String arrivalTime, int railMapId) {

        Bundle bundle = new Bundle();
        // An empty holder, so hasResult is false until a search succeeds.
        bundle.putSerializable(BUNDLE_KEY_VALUE, new SearchResultHolder());
        bundle.putString(BUNDLE_KEY_NODE_ID, nodeId);
        bundle.putString(BUNDLE_KEY_STATION_NAME, stationName);
        bundle.putString(BUNDLE_KEY_ARRIVAL_TIME, arrivalTime);
        bundle.putInt(BUNDLE_KEY_RAILMAP_ID, railMapId);

        TimeTableRailSelectFragment fragment = new TimeTableRailSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Makes one or two child rows per line. A line with neither direction gets a single
     * placeholder row with no "updown" key. Otherwise it gets an up row and then a down row, each
     * labelled with its destination name and tagged "up" or "down". For example, a line with only
     * a down direction yields one row tagged "down".
     */
    private List<Map<String, String>> buildChildItems(RailItem railInfo) {
        List<Map<String, String>> child = new ArrayList<>();
        if (TextUtils.isEmpty(railInfo.getUpDirection())
                && TextUtils.isEmpty(railInfo.getDownDirection())) {
            Map<String, String> destination = new HashMap<>();
            destination.put("MAINTEXT", getString(R.string.tmt_rail_empty_text));
            child.add(destination);
        } else {
            if (!TextUtils.isEmpty(railInfo.getUpDirection())) {
                Map<String, String> destination = new HashMap<>();
                destination.put("MAINTEXT", getString(R.string.tmt_rail_destination, railInfo.getUpDestinationName()));
                destination.put("updown", "up");
                child.add(destination);
            }

            if (!TextUtils.isEmpty(railInfo.getDownDirection())) {
                Map<String, String> destination = new HashMap<>();
                destination.put("MAINTEXT", getString(R.string.tmt_rail_destination, railInfo.getDownDestinationName()));
                destination.put("updown", "down");
                child.add(destination);
            }
        }
        return child;
    }

    private void bindStationName(View view) {
        // Station name passed to newInstance, shown as the page heading.
        String stationName = getArguments().getString(BUNDLE_KEY_STATION_NAME);
        TextView stationNameText = (TextView) view.findViewById(R.id.timetable_station_name_text);
        stationNameText.setText(stationName);
    }

    private void setupRailList(View view) {
        railListView = (ExpandableListView) view.findViewById(R.id.timetable_rail_select_listView);

        // The list shows this text while it has no adapter or no groups, the same text the
        // placeholder row uses.
        TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
        emptyView.setText(R.string.tmt_rail_empty_text);
        railListView.setEmptyView(emptyView);

        railListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(
                    ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The unchecked cast holds because every child comes from buildChildItems.
                Map<String, String> item = (Map<String, String>) railListView.getExpandableListAdapter()
                        .getChild(groupPosition, childPosition);

                // The placeholder row of a line with no direction has no "updown" and does nothing.
                if (item.get("updown") == null) {
                    return true;
                }

                // Inside SelectStationActivity the choice goes to the widget confirm dialog
                // instead, and no history or analytics is recorded.
                if (getActivity() instanceof SelectStationActivity) {
                    BaseDialogFragment dialog = CountdownWidgetConfirmDialog.createConfirmDialog(
                            railList.get(groupPosition), item.get("updown"), item.get("MAINTEXT"));

                    showDialogFragment(dialog, DialogType.COUNTDOWN_WIDGET_CONFIRM.getRequestCode());
                } else {
                    String arrivalTime = getArguments().getString(BUNDLE_KEY_ARRIVAL_TIME);
                    DateTimeCondition dateTimeCondition = null;
                    // Parsed with the pattern of DATETIME_yyyyMMddHHmm only when an arrival time
                    // was given; otherwise the result page receives a null condition.
                    if (!TextUtils.isEmpty(arrivalTime)) {
                        dateTimeCondition = new DateTimeCondition();
                        final String format = DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern();
                        dateTimeCondition.setCalendar(DateUtil.parseCalendar(arrivalTime, format));
                    }

                    // The chosen line, its direction key and its destination text open the
                    // timetable page.
                    startPage(TimeTableResultFragment.newInstance(railList.get(groupPosition),
                            item.get("updown"), item.get("MAINTEXT"), null, dateTimeCondition, null, true), false);

                    // Saves the same line, direction and destination text as a history entry.
                    TimetableProvider
                            .saveHistory(getActivity(),
                                    railList.get(groupPosition),
                                    item.get("updown"),
                                    item.get("MAINTEXT"));

                    AnalyticsTracker.sendEvent(getActivity(), "時刻表TOP操作", "路線/方面選択", railList.get(groupPosition).getRailName() + " － " + item.get("MAINTEXT"), 0);
                }
                // The click is reported as handled in every case.
                return true;
            }
        });
    }

    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                TimetableParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // 無効なFragmentでは何もしない
                if (isInvalidityFragment()) {
                    return;
                }

                setSearchCreated(false);
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    final Object obj = searchResult.getValue();
                    // Only a RailResult is stored; any other value leaves the holder as it was.
                    if (obj != null && obj instanceof RailResult) {
                        getResultHolder().railResult = (RailResult) obj;
                    }

                    // Before the view exists the result only waits in the holder; onViewCreated
                    // draws it later.
                    if (hasResult() && viewReady) {
                        railList = getResultHolder().railResult.getValueList();
                        showRails();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }
        };
    }

    /**
     * Passes every argument straight to SimpleExpandableListAdapter and adds no behaviour of its
     * own.
     */
    private class RailAdapter extends SimpleExpandableListAdapter {

        public RailAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
                           String[] groupFrom, int[] groupTo,
                           List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
                           String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo,
                    childData, childLayout,
                    childFrom, childTo);
        }
    }

    /**
     * Group row data holding only the line name under "MAINTEXT".
     */
    private Map<String, String> createItem(String title) {
        Map<String, String> item = new HashMap<>();
        item.put("MAINTEXT", title);
        return item;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_timetable);

        View view = inflater.inflate(R.layout.fragment_timetable_rail_select_layout, container, false);

        // The switcher is created here, so callbacks and showRails have it once the view exists.
        mLayoutSwitcher = new PageLayoutSwitcher(this, view, null);
        setupRailList(view);

        bindStationName(view);

        return view;
    }

    @Override
    protected void onStartSearch() {
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        // The first search and a retry both go through startSearch, so a retry requests the same
        // URL.
        startSearch(searcher);
    }

    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {
        startSearch(contentsSearcher);
    }

    private void startSearch(ContentsSearcher searcher) {
        try {
            String nodeId = getArguments().getString(BUNDLE_KEY_NODE_ID);
            // -1 when the fragment came from newInstance.
            int railMapId = getArguments().getInt(BUNDLE_KEY_RAILMAP_ID);
            searcher.search(getActivity(), UrlBuilder.build(nodeId, false, railMapId));
        } catch (MalformedURLException e) {
            // Rethrown unchecked, carrying only the exception's text.
            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the result check, so a search that finishes after this point draws its result
        // directly.
        viewReady = true;

        if (hasResult()) {
            // A result already in the holder is shown from the holder.
            setSearchCreated(false);
            railList = getResultHolder().railResult.getValueList();

            showRails();
        }
    }
}
