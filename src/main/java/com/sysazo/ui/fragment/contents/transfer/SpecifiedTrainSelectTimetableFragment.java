/*
 * Lets the user pick one train for a transfer section from a timetable fetched for the section's
 * start station, line and direction toward its goal. The section and search data come from the
 * arguments, and the parsed RouteDetail is kept in a SpecifiedTrainState read from those
 * arguments; when it already holds a result, onViewCreated shows the list without searching.
 * Tapping a row opens a confirmation dialog that carries the tapped item in its arguments. On OK,
 * the shared search data is changed to a departure search at that train's time and a transfer
 * result page is started.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysazo.util.DateUtil;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.search.condition.BasisType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.timetable.TimetableAdapter;
import com.sysazo.ui.fragment.contents.timetable.TimetableUtil;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail.RouteHeader;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 列車指定の列車選択画面です.<br>
 *
 */
public class SpecifiedTrainSelectTimetableFragment extends BasePageSearchFragment implements DialogFragmentListener {

    /**
     * Wraps the fetched timetable so it can sit in the arguments Bundle as a Serializable; result
     * stays null until a search returns a RouteDetail.
     */
    private static final class SpecifiedTrainState implements Serializable {
        private RouteDetail result;
    }

    private static final String BUNDLE_KEY_SECTION = "SpecifiedTrainSelectTimetableFragment.BUNDLE_KEY_SECTION";
    private static final String BUNDLE_KEY_SEARCH_DATA = "SpecifiedTrainSelectTimetableFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_VALUE = "SpecifiedTrainSelectTimetableFragment.BUNDLE_KEY_VALUE";

    /**
     * Key for the tapped TimetableItem in the confirmation dialog's own arguments, read back when
     * the dialog's button is pressed.
     */
    private static final String DIALOG_BUNDLE_KEY_TIMETABLE_ITEM = "SpecifiedTrainSelectTimetableFragment.DIALOG_BUNDLE_KEY_TIMETABLE_ITEM";

    /**
     * Loaded lazily; read it through getStateHolder rather than the field.
     */
    private SpecifiedTrainState stateHolder;
    private TransferResultSectionValue sectionValue;
    /**
     * Changed in place when a train is confirmed, then handed to the next page.
     */
    private TransferSearchData searchData;

    private PageLayoutSwitcher mLayoutSwitcher;
    private ListView mListView;

    /**
     * Copy of the stored result that showResultList reads; it must be set before that call.
     */
    private RouteDetail searchResult;

    /**
     * Creates the fragment with an empty state holder, so a fresh page has no result and needs a
     * search.
     */
    public static SpecifiedTrainSelectTimetableFragment newInstance(TransferResultSectionValue sectionValue, TransferSearchData searchData) {
        SpecifiedTrainSelectTimetableFragment fragment = new SpecifiedTrainSelectTimetableFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SECTION, sectionValue);
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        bundle.putSerializable(BUNDLE_KEY_VALUE, new SpecifiedTrainState());
        fragment.setArguments(bundle);
        return fragment;
    }

    private SpecifiedTrainState getStateHolder() {
        if (stateHolder == null) {
            // Caches the holder taken from the arguments, so writes to result go to that same
            // object.
            stateHolder = (SpecifiedTrainState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return stateHolder;
    }

    private boolean hasResult() {
        return getStateHolder().result != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionValue = (TransferResultSectionValue) getArguments().getSerializable(BUNDLE_KEY_SECTION);
        searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.actionbar_title_specified_train_select_train);
        View rootView = inflater.inflate(R.layout.fragment_specified_train_select_timetable, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);
        // Must run before onViewCreated, which may call showResultList and needs mListView set.
        initListView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An earlier result is shown directly and setSearchCreated(false) is called, as after a
        // finished search.
        if (hasResult()) {
            setSearchCreated(false);
            searchResult = getStateHolder().result;
            showResultList();
        }
    }

    /*
     * ページフラグメントのタグを取得します.
     */
    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /*
     * 検索を開始します.
     */
    @Override
    protected void onStartSearch() {
        // The callback is attached before startSearch so that start, finish and error events reach
        // the layout switcher.
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createSearchCallback());
        startSearch(searcher);
    }

    /*
     * 検索をリトライします.
     */
    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        //do nothing.
    }

    /*
     * ダイアログが表示される時のコールバックです.
     */
    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    /*
     * ダイアログがキャンセルされた時のコールバックです.
     */
    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    /*
     * ダイアログが閉じられた時のコールバックです.
     */
    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    /*
     * ダイアログのボタンが押下された時のコールバックです.
     */
    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int requestCode, int which) {
        // Only the train confirmation dialog is handled, and only its positive button acts.
        switch (DialogType.fromRequestCode(requestCode)) {
            case SPECIFIED_TRAIN_CONFIRM:
                if (which == Dialog.BUTTON_POSITIVE) {
                    // The item put into the dialog's arguments by showConfirmDialog.
                    TimetableItem item = (TimetableItem) fragment.getArguments().getSerializable(DIALOG_BUNDLE_KEY_TIMETABLE_ITEM);
                    SpecifiedTrainData data = buildStopStationData(item);
                    // Search data becomes a departure search at the chosen train's time
                    // (yyyyMMddHHmm), with the previous search condition cleared.
                    searchData.setBasisType(BasisType.DEPARTURE.getValue());
                    searchData.setDateTime(data.getDepartureTime());
                    searchData.setSearchCondition(null);
                    startPage(TransferResultFragment.newInstance(searchData, data, null), false);
                }
                break;
            default:
                break;
        }
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // The empty result gives the error layout; otherwise the value is stored only when
                // it is a RouteDetail. hasResult then checks the holder, so a result stored
                // earlier would also be shown.
                setSearchCreated(false);

                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                } else {
                    Object result = searchResult.getValue();
                    if (result != null && result instanceof RouteDetail) {
                        getStateHolder().result = (RouteDetail) result;
                    }
                    if (hasResult()) {
                        SpecifiedTrainSelectTimetableFragment.this.searchResult = getStateHolder().result;
                        SpecifiedTrainSelectTimetableFragment.this.showResultList();
                        mLayoutSwitcher.setLayoutState(LayoutState.NORMAL);
                    } else {
                        mLayoutSwitcher.setLayoutState(LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure error) {
                // A failure has no ContentsError, so null is passed.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Parsing is left to TimetableParser; this callback does not use any value it
                // returns.
                TimetableParser.parse(searchResult);
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * View系の初期化を行います.
     *
     * @param root 親となるview
     */
    private void initListView(View root) {
        mListView = (ListView) root.findViewById(R.id.tmt_result_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is read back from the adapter as a TimetableItem.
                final TimetableItem data = (TimetableItem) parent.getItemAtPosition(position);
                showConfirmDialog(data);
            }
        });
    }

    /**
     * 時刻表の結果を表示します.
     */
    private void showResultList() {
        RouteHeader header = searchResult.getRouteHeader();
        List<TimetableItem> resultList = header.getSaturdayTrains();
        List<TimetableItem> weekDaysResultList = header.getWeekdayTrains();
        List<TimetableItem> holidayResultList = header.getHolidayTrains();

        // The searched day fills one list; the fallback order is Saturdays, then weekdays, then holidays. If all three are
        // empty, resultList becomes an empty list.
        if (resultList == null || resultList.isEmpty()) {
            if (weekDaysResultList != null && !weekDaysResultList.isEmpty()) {
                resultList = weekDaysResultList;
            } else if (holidayResultList != null && !holidayResultList.isEmpty()) {
                resultList = holidayResultList;
            } else {
                resultList = new ArrayList<TimetableItem>();
            }
        }

        // String.split treats the resource text as a regular expression, and only the part before
        // its first match is kept; with no match the whole rail name is passed.
        String[] splitedRailName = header.getRailName().split(getString(R.string.tmt_result_railroad));
        TimetableAdapter adapter = new TimetableAdapter(getActivity(), R.layout.tmt_result_list_item, resultList, sectionValue.getStartNodeId(), splitedRailName[0],
                header.getLineColor(), false);
        // index is the row matching the result's current time key, or -1 when findCurrentPosition
        // finds none.
        int index = TimetableUtil.findCurrentPosition(resultList, searchResult.getCurrentTimeKey(), null);
        adapter.setCurrentPosition(index);
        mListView.setAdapter(adapter);

        if (index == -1) {
            // With no current row, the list scrolls to its last item.
            mListView.setSelection(resultList.size() - 1);
        } else {
            mListView.setSelection(index);
        }
    }

    private void showConfirmDialog(final TimetableItem data) {
        // Date, hour and minute are joined and parsed as yyyyMMddHHmm, so hour and minute must be
        // two digits each, as in hour "09" and minute "05".
        Calendar calender = DateUtil.parseCalendar(data.getDate() + data.getHour() + data.getMinute(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
        StringBuilder msgBuilder = new StringBuilder();
        // The message lists date, departure time, start and goal names, train name with arrival
        // station, a blank line, then the confirmation text.
        msgBuilder.append(DateUtil.formatDate(getActivity(), calender)).append("\n").append(DateUtil.formatTime(getActivity(), calender)).append(getString(R.string.common_depature_suffix)).append("\n")
                .append(sectionValue.getStartNodeName()).append(" - ").append(sectionValue.getGoalNodeName()).append("\n").append(data.getTrainName())
                .append(" ").append(getString(R.string.common_arrival_station, data.getArrivalStationName()))
                .append("\n").append("\n").append(getString(R.string.specified_train_dialog_confirm_message_transfer));
        AlertDialogFragment dialog = AlertDialogFragment.create(null, msgBuilder.toString(), R.string.common_ok, R.string.common_cancel);
        // Stored so onClickDialogFragment can recover which train was tapped.
        dialog.getArguments().putSerializable(DIALOG_BUNDLE_KEY_TIMETABLE_ITEM, data);
        showDialogFragment(dialog, DialogType.SPECIFIED_TRAIN_CONFIRM.getRequestCode());
    }

    /**
     * Combines the section's start, goal and line with the tapped train's name, destination and
     * ID; the departure time is the same yyyyMMddHHmm string used in the dialog.
     */
    private SpecifiedTrainData buildStopStationData(TimetableItem data) {
        SpecifiedTrainData result = new SpecifiedTrainData();
        result.setGoalNodeId(sectionValue.getGoalNodeId());
        result.setGoalStationName(sectionValue.getGoalNodeName());
        result.setStartNodeId(sectionValue.getStartNodeId());
        result.setStartStationName(sectionValue.getStartNodeName());
        result.setDepartureTime(data.getDate() + data.getHour() + data.getMinute());
        result.setRealLineId(sectionValue.getRealLineId());
        result.setRealLineName(sectionValue.getRealLineName());
        result.setServiceName(data.getTrainName());
        result.setDestinationName(data.getArrivalStationName());
        result.setTrainId(data.getTrainId());
        return result;
    }

    private void startSearch(ContentsSearcher contentsSearcher) {
        URL url;
        try {
            // The section start time carries seconds and is parsed with yyyyMMddHHmmss; it becomes
            // a departure-based condition.
            Calendar calender = DateUtil.parseCalendar(sectionValue.getStartDateTime(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
            DateTimeCondition condition = new DateTimeCondition(calender, BasisType.DEPARTURE);
            RailItem newRailItem = new RailItem(sectionValue.getStartNodeId(), sectionValue.getStartNodeName(), sectionValue.getRealLineId(), sectionValue.getRealLineName(), null);

            // The direction comes from the section's move value and the timetable is limited by
            // the goal node ID.
            url = UrlBuilder.createTimetableUrl(newRailItem, sectionValue.getMoveValue().getUpdown(), null, condition, sectionValue.getGoalNodeId(), null);

            // A null URL shows the error layout; a MalformedURLException is caught and leaves the
            // layout state unchanged.
            if (url != null) {
                contentsSearcher.search(getActivity(), url);
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
        }
    }
}
