/*
 * Shows the detail page for one flight chosen from an airplane time table. The header (date,
 * airports, airline icon, flight name, departure and arrival times) is drawn at once from the
 * search data that newInstance stores in the arguments and onCreate reads back into mSearchData.
 * onStartSearch then requests the flight detail for a URL built from that same data. The search
 * callback switches the page layout and stores the parsed AirplaneDetailItem, then draws the
 * traffic status, the JAL/ANA link, the specified-flight button and the departure and arrival
 * airport panels. The specified-flight path puts a SpecifiedTrainData into a confirmation dialog's
 * arguments, and onClickDialogFragment reads it back to start the search activity when OK is
 * pressed.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.DateUtil;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.widget.LoadStateHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * 飛行機時刻表詳細画面Fragment。
 *
 */
public class AirplaneTimeTableSearchResultDetailFragment extends BasePageSearchFragment implements DialogFragmentListener {

    /**
     * Key that newInstance uses to write the search data and onCreate uses to read it back; both
     * sides must use the same value or onCreate gets null.
     */
    private static String BUNDLE_KEY_AIRPORT_DATA = "bundle_key_airport_data";

    /**
     * Compared with the airplane line name when the JAL/ANA link is tapped, to choose the
     * analytics label; a line whose name matches neither sends no event.
     */
    private static String JAL = "JAL";
    private static String ANA = "ANA";

    /** ダイアログの指定列車データ用のKey */
    private static final String DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN
            = "TimeTableResultFragment.DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN";

    /** 値がない場合の表示用 */
    private static final String HYPHEN = "―";

    /**
     * Separates the lines of the confirmation dialog message built in
     * showConfirmSpecifiedTrainDialog.
     */
    private static final String LINE_BREAK = "\n";

    /** 画面の表示状態を切り替えるクラス */
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Kept so the search callback, which runs after onCreateView returns, can draw the detail into
     * the same inflated view.
     */
    private View mRoot;

    /**
     * Set in onCreate from the arguments. It holds the time table search (date and both airports)
     * and the selected airplaneItem, and every drawing method reads from it.
     */
    private AirplaneTimeTableDetailSearchData mSearchData;

    /**
     * Null until a search finishes with an AirplaneDetailItem. initView reads it, so when the view
     * is created again after a successful search the detail is redrawn without a new result.
     */
    private AirplaneDetailItem mAirplaneDetailItem;

    /**
     * The search data goes into the arguments Bundle as a Serializable, so the fragment can be
     * rebuilt from its arguments when the system recreates it.
     */
    public static AirplaneTimeTableSearchResultDetailFragment newInstance(AirplaneTimeTableDetailSearchData searchData) {
        Bundle args = new Bundle();
        AirplaneTimeTableSearchResultDetailFragment fragment = new AirplaneTimeTableSearchResultDetailFragment();
        args.putSerializable(BUNDLE_KEY_AIRPORT_DATA, searchData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        // The tag is the concrete class name, so every instance of this page uses the same tag.
        return this.getClass().getName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int i) {
        // ダイアログ表示時のリスナー。
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int i) {
        // ダイアログ表示解除時のリスナー。
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int i) {
        // ダイアログキャンセル時のリスナー。
    }

    /**
     * Only SPECIFIED_TRAIN_CONFIRM is acted on. The SpecifiedTrainData comes from the dialog's own
     * arguments, where showConfirmSpecifiedTrainDialog put it before showing the dialog. OK starts
     * the specified search and logs it; Cancel only logs; any other button does nothing.
     */
    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int type, int which) {
        // ダイアログクリック時のリスナー。

        DialogType dialogType = DialogType.fromRequestCode(type);

        switch (dialogType) {
            case SPECIFIED_TRAIN_CONFIRM:
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    // OKボタン

                    SpecifiedTrainData data = (SpecifiedTrainData) baseDialogFragment.getArguments()
                            .getSerializable(DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN);

                    // 指定列車検索結果画面へ
                    if (data != null) {
                        // The builder carries the specified flight data into the Intent that opens
                        // the specified search result screen.
                        final ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
                        builder.setSpecifiedTrainData(data);

                        startActivity(builder.createIntent());

                        // 指定検索アナリティクス
                        AnalyticsTracker.sendEvent(getActivity(),
                                "便指定検索ダイアログ画面操作",
                                "検索実行",
                                null,
                                0);
                    }
                } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                    // キャンセルボタン

                    // 指定検索アナリティクス
                    AnalyticsTracker.sendEvent(getActivity(),
                            "便指定検索ダイアログ画面操作",
                            "キャンセル",
                            null,
                            0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, because initView dereferences mSearchData with no null
        // check.
        mSearchData = (AirplaneTimeTableDetailSearchData)getArguments().getSerializable(BUNDLE_KEY_AIRPORT_DATA);

        AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表詳細画面操作", "飛行機時刻表詳細起動", null, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ActionBarを設定する。
        setupActionBar(R.string.tmt_airplane_title);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.fragment_airplane_timetable_detail, container, false);

        // Built on the root so the search callback can switch the page between the progress,
        // normal and error states.
        mLayoutSwitcher = new PageLayoutSwitcher(this, mRoot, null);

        // initView fills the header from mSearchData right away. The detail sections wait for the
        // search result, unless one is already stored.
        initView(mRoot, inflater);

        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 詳細画面生成。
     */
    private void initView(View root, LayoutInflater inflater) {
        // Date and airport names come from the original time table search, not from the detail
        // result.
        AirplaneTimeTableSearchData searchData = mSearchData.timeTableSearchData;

        // 日付と曜日
        TextView dateAndDay =
                (TextView) root.findViewById(R.id.tmt_airplane_detail_date_text);
        dateAndDay.setText(
                searchData.date.getDisplayText(getActivity()));

        // 発地駅名
        TextView startStation =
                (TextView) root.findViewById(R.id.tmt_airplane_detail_start_airport_text);
        startStation.setText(searchData.startAirportData.name);

        // 着地駅名
        TextView goalStation =
                (TextView) root.findViewById(R.id.tmt_airplane_detail_goal_airport_text);
        goalStation.setText(searchData.goalAirportData.name);

        // 飛行機情報
        AirplaneItem item = mSearchData.airplaneItem;

        // 航空会社
        ImageView company = (ImageView) root.findViewById(R.id.tmt_airplane_list_item_company);
        // The icon is found by matching the line name against the AirplaneCompany codes in
        // getCompanyIconResId. A missing line or empty name gives -1 without searching.
        if (item.line != null && !TextUtils.isEmpty(item.line.name)) {
            company.setImageResource(getCompanyIconResId(item.line.name));
        } else {
            company.setImageResource(-1);
        }

        // 便名
        TextView flightName = (TextView) root.findViewById(R.id.tmt_airplane_list_item_flight_name);
        // Everything from the first "(" on is removed: "ANA 21(A)" shows as "ANA 21". A name with
        // no "(" is shown unchanged.
        String name = item.name;
        int subIndex = name.indexOf("(");
        if (subIndex >= 0) {
            name = name.substring(0, subIndex);
        }
        flightName.setText(name);

        // 出発時刻
        TextView startTime = (TextView) root.findViewById(R.id.tmt_airplane_list_item_start_time);
        // The ISO 8601 departure time is parsed into a Calendar and formatted again with the
        // hour-and-minute pattern, so only the time of day is shown.
        Calendar startCalendar = DateUtil.parseCalendar(item.departure_time, DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
        startTime.setText(DateUtil.format(startCalendar, DateUtil.DateFormatType.DATETIME_HH_mm));

        // 到着時刻
        TextView goalTime = (TextView) root.findViewById(R.id.tmt_airplane_list_item_goal_time);
        Calendar goalCalendar = DateUtil.parseCalendar(item.arrival_time, DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
        goalTime.setText(DateUtil.format(goalCalendar, DateUtil.DateFormatType.DATETIME_HH_mm));

        // On first creation mAirplaneDetailItem is still null, so the detail is drawn later by
        // onSearchFinish. This branch only runs when the view is rebuilt after a successful
        // search.
        if (mSearchData != null && mAirplaneDetailItem != null) {
            // 詳細情報
            createInfoView(root, mSearchData.timeTableSearchData, mAirplaneDetailItem);
        }
    }

    /**
     * The callback's events drive the layout state: start shows progress; finish shows error or
     * normal and draws the detail; a failure or contents error shows the error view; a cancel
     * changes nothing.
     */
    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                setSearchCreated(false);

                // An empty result shows the error layout and draws no detail.
                if (result.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);

                } else {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);

                    // Only a value that is an AirplaneDetailItem is stored and drawn (instanceof
                    // is already false for null). Any other value leaves the normal layout showing
                    // the header alone.
                    Object object = result.getValue();
                    if (object != null && object instanceof AirplaneDetailItem) {
                        AirplaneTimeTableSearchData searchData = mSearchData.timeTableSearchData;

                        AirplaneDetailItem item = (AirplaneDetailItem) object;

                        mAirplaneDetailItem = item;

                        // 詳細情報
                        createInfoView(mRoot, searchData, item);
                    }

                    // メニュー再描画
                    if (getActivity() != null) {
                        // Rebuilds the options menu once the result is in. The activity check
                        // covers a result that arrives after the fragment has been detached.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A failure shows the contents error view with no error object, unlike
                // onSearchContentsError, which passes the server's error through.
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Runs before onSearchFinish. onSearchFinish draws the detail only if, after this
                // step, the result's value is an AirplaneDetailItem.
                AirplaneDetailContentsValueParser.parseAddRailList(result);
            }

            @Override
            public void onSearchContentsError(com.sysazo.net.ContentsError error) {
            	mLayoutSwitcher.showContentsError(error);
            }

            @Override
            public void onSearchCancel() {}
        };
	}

    /**
     * A retry from the base page starts no new search here.
     */
    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // Do nothing.
    }

    /**
     * The callback is set before startSearch, so onSearchStart can switch to the progress layout.
     */
    @Override
    protected void onStartSearch() {
        //Start Request Contents
        ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createTransitSearcherListener());
        startSearch(searcher);
    }

    /**
     * Builds the request URL from mSearchData. Null search data or a null URL shows the error
     * layout and sends no request. A MalformedURLException is rethrown unchecked, carrying only
     * its text.
     */
    private void startSearch(ContentsSearcher searcher) {
        try {
            if (mSearchData != null) {
                URL url = UrlBuilder.buildUrl(mSearchData);
                if (url != null) {
                    searcher.search(getActivity(), url);
                } else {
                	mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                }
            } else {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * 詳細情報の描画。
     */
    private void createInfoView(View root, final AirplaneTimeTableSearchData data, final AirplaneDetailItem airplaneDetailItem) {
        // 詳細情報
        LinearLayout trafficInformationLayout = (LinearLayout) root.findViewById(R.id.tmt_airplane_detail_traffic_information);

        // 詳細情報があり
        if (airplaneDetailItem.detailInfo != null
                && airplaneDetailItem.detailInfo.info != null
                && airplaneDetailItem.detailInfo.info.size() > 0) {
            // Only the first info entry and its first flight are used for the traffic status. If
            // no status code matches an AirplaneTrafficInfoType, the traffic layout's visibility
            // is left as the layout file sets it.
            InfoItem info = airplaneDetailItem.detailInfo.info.get(0);

            // 表示用
            if (info != null
                    && info.flights != null
                    && info.flights.size() > 0
                    && info.flights.get(0) != null) {
                FlightInfoItem flight = info.flights.get(0);

                // 運行状況あり
                if (flight.start != null
                        && flight.start.status != null
                        && !TextUtils.isEmpty(flight.start.status.code)) {

                    ImageView trafficInformationIcon = (ImageView) root.findViewById(R.id.tmt_airplane_detail_traffic_information_icon);
                    TextView trafficInformationText = (TextView) root.findViewById(R.id.tmt_airplane_detail_traffic_information_text);

                    // Matched on the departure side's status code only.
                    AirplaneTrafficInfoType type = getAirplaneTrafficInfoType(flight.start.status.code);

                    // 表示
                    if (type != null) {
                        trafficInformationLayout.setVisibility(View.VISIBLE);

                        trafficInformationIcon.setImageResource(type.getResId());
                        trafficInformationText.setText(type.getTrafficInfoText());
                    }
                }
            }
        }

        // The link row is shown only with an attached activity, the feature enabled in AppProperty
        // and a non-empty jalAnaLink. Otherwise its visibility is left untouched.
        LinearLayout jalAnaLayout = (LinearLayout) root.findViewById(R.id.tmt_airplane_detail_jal_ana_layout);

        TextView jalAnaTextView = (TextView) root.findViewById(R.id.tmt_airplane_detail_jal_ana);

        // JAL/ANA連携対象判定
        if (getActivity() != null
                && AppProperty.isJalAnaAvailable(getActivity())
                && !TextUtils.isEmpty(airplaneDetailItem.jalAnaLink)) {

            jalAnaTextView.setVisibility(View.VISIBLE);
            jalAnaLayout.setVisibility(View.VISIBLE);

            jalAnaLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 外部ブラウザ表示
                    if (getActivity() != null) {

                        // The link is opened with ACTION_VIEW, so any app that handles the URI,
                        // such as a browser, can show it. Analytics is sent after the activity is
                        // started.
                        Uri uri = Uri.parse(airplaneDetailItem.jalAnaLink);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        getActivity().startActivity(intent);

                        // The analytics label is taken from the line of the item in the original
                        // search, not from the detail result.
                        AirplaneLineItem lineItem = mSearchData.airplaneItem.line;

                        if (lineItem != null) {
                            // 飛行機時刻表 JAL/ANA連携ボタン 操作
                            if (TextUtils.equals(lineItem.name, JAL)) {
                                AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表詳細画面操作", "JAL/ANA連携ボタン", "JAL", 0);
                            } else if (TextUtils.equals(lineItem.name, ANA)) {
                                AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表詳細画面操作", "JAL/ANA連携ボタン", "ANA", 0);
                            }
                        }
                    }
                }
            });
        }

        // The button always gets a listener. goSpecifiedSearch decides between the confirmation
        // dialog and the member page when it is tapped.
        LinearLayout specifiedFlightLayout = (LinearLayout) root.findViewById(R.id.tmt_airplane_detail_specified_flight_layout);

        // 便指定検索ボタン
        specifiedFlightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 便指定検索へ
                goSpecifiedSearch(data);
            }
        });

        // Both airport panels use the same child ids. Each lookup is made on its own panel root,
        // so the departure and arrival views do not collide.
        View startInformation = root.findViewById(R.id.tmt_airplane_detail_airport_departure);

        // 出発空港情報
        createDepartureInfoView(startInformation, data, airplaneDetailItem);

        View goalInformation = root.findViewById(R.id.tmt_airplane_detail_airport_arrival);

        // 到着空港情報
        createArrivalInfoView(goalInformation, data, airplaneDetailItem);
    }

    /**
     * 出発空港。
     */
    private void createDepartureInfoView(View root, final AirplaneTimeTableSearchData data, final AirplaneDetailItem airplaneDetailItem) {
        // Without detailInfo the update time is blank. Each missing level of terminal, gate or time
        // data falls back to HYPHEN.
        ImageView statusIcon = (ImageView) root.findViewById(R.id.tmt_airplane_detail_airport_info_weather);

        TextView startTime = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_time);

        // 時間ラベル
        TextView label = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_time_label);
        // Only the time label differs between the departure and arrival panels; the other fields
        // use the same ids in both.
        label.setText(getString(R.string.tmt_airplane_result_detail_departure_time));

        TextView terminal = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_terminal);

        TextView gate = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_gate);

        TextView airportName = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info);
        // The departure airport name comes from the search data and is inserted into a formatted
        // string resource.
        airportName.setText(getString(R.string.tmt_airplane_result_detail_airport_info, data.startAirportData.name));

        TextView updateTime = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_present_time);
        updateTime.setText(airplaneDetailItem.detailInfo != null ? airplaneDetailItem.detailInfo.updateTime : null);

        // 天気
        if (airplaneDetailItem.departureInfo != null
                && !TextUtils.isEmpty(airplaneDetailItem.departureInfo.code)) {

            // The weather icon is set only for a non-empty code. getWeatherInfoType returns -1
            // when no AirportWeatherType matches.
            statusIcon.setImageResource(getWeatherInfoType(airplaneDetailItem.departureInfo.code));
        }

        // ターミナル
        if (airplaneDetailItem.detailInfo != null && !TextUtils.isEmpty(airplaneDetailItem.detailInfo.departureTerminalName)) {
            terminal.setText(airplaneDetailItem.detailInfo.departureTerminalName);
        } else {
            setTextHyphen(terminal);
        }

        // ゲートと出発時間
        if (airplaneDetailItem.detailInfo != null && airplaneDetailItem.detailInfo.info != null
                && airplaneDetailItem.detailInfo.info.size() > 0) {
            // Gate and time come from the first info entry's first flight, the same entry used for
            // the traffic status. Each missing level falls back to the hyphen for both fields.
            InfoItem info = airplaneDetailItem.detailInfo.info.get(0);

            // 表示用
            if (info != null
                    && info.flights != null
                    && info.flights.size() > 0
                    && info.flights.get(0) != null
                    && info.flights.get(0).start != null) {
                AirportFlightDetailInfoItem start = info.flights.get(0).start;

                // ゲート
                if (start.gate != null) {
                    // This full path reaches the same object as start, checked just above.
                    gate.setText(airplaneDetailItem.detailInfo.info.get(0).flights.get(0).start.gate.name);
                } else {
                    setTextHyphen(gate);
                }

                // 出発時間
                if (start.times != null && start.times.scheduled != null) {
                    // The scheduled departure time in ISO 8601 is shown as hour and minute only.
                    // Without a scheduled time the field shows the hyphen.
                    Calendar calendar
                            = DateUtil.parseCalendar(airplaneDetailItem.detailInfo.info.get(0).flights.get(0).start.times.scheduled,
                            DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
                    String dateTimeText = DateUtil.format(calendar, DateUtil.DateFormatType.DATETIME_HH_mm);
                    startTime.setText(dateTimeText);
                } else {
                    setTextHyphen(startTime);
                }
            } else {
                setTextHyphen(gate);
                setTextHyphen(startTime);
            }
        } else {
            setTextHyphen(gate);
            setTextHyphen(startTime);
        }
    }

    /**
     * Single place where the no-value placeholder is written, so every empty field shows the same
     * mark.
     */
    private void setTextHyphen(TextView textView) {
        textView.setText(HYPHEN);
    }

    /**
     * 到着空港。
     */
    private void createArrivalInfoView(View root, AirplaneTimeTableSearchData data, AirplaneDetailItem airplaneDetailItem) {
        // Mirrors createDepartureInfoView for the goal side, using arrivalInfo and
        // arrivalTerminalName.
        ImageView statusIcon = (ImageView) root.findViewById(R.id.tmt_airplane_detail_airport_info_weather);

        TextView goalTime = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_time);

        // ラベル
        TextView label = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_time_label);
        // The arrival label replaces the departure label used in the other panel, which is built
        // from the same layout.
        label.setText(getString(R.string.tmt_airplane_result_detail_arrival_time));

        TextView terminal = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_terminal);

        TextView gate = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_gate);

        TextView airportName = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info);
        // The airport name is the goal airport from the search data.
        airportName.setText(getString(R.string.tmt_airplane_result_detail_airport_info, data.goalAirportData.name));

        TextView updateTime = (TextView) root.findViewById(R.id.tmt_airplane_detail_airport_info_present_time);
        updateTime.setText(airplaneDetailItem.detailInfo != null ? airplaneDetailItem.detailInfo.updateTime : null);

        if (airplaneDetailItem.arrivalInfo != null
                && !TextUtils.isEmpty(airplaneDetailItem.arrivalInfo.code)) {

            // Weather for the arrival airport comes from arrivalInfo. If the code is empty the
            // icon is left as is.
            statusIcon.setImageResource(getWeatherInfoType(airplaneDetailItem.arrivalInfo.code));
        }

        if (airplaneDetailItem.detailInfo != null && !TextUtils.isEmpty(airplaneDetailItem.detailInfo.arrivalTerminalName)) {
            terminal.setText(airplaneDetailItem.detailInfo.arrivalTerminalName);
        } else {
            setTextHyphen(terminal);
        }

        // Same fallback chain as the departure panel, but read from the flight's goal entry
        // instead of start.
        if (airplaneDetailItem.detailInfo != null && airplaneDetailItem.detailInfo.info != null
                && airplaneDetailItem.detailInfo.info.size() > 0) {
            InfoItem info = airplaneDetailItem.detailInfo.info.get(0);

            // 表示用
            if (info != null
                    && info.flights != null
                    && info.flights.size() > 0
                    && info.flights.get(0) != null
                    && info.flights.get(0).goal != null) {
                AirportFlightDetailInfoItem goal = info.flights.get(0).goal;

                // ゲート
                if (goal.gate != null) {
                    gate.setText(airplaneDetailItem.detailInfo.info.get(0).flights.get(0).goal.gate.name);
                } else {
                    setTextHyphen(gate);
                }

                // 到着時間
                if (goal.times != null && goal.times.scheduled != null) {
                    // The scheduled arrival time is parsed from ISO 8601 and shown as hour and
                    // minute only.
                    Calendar calendar
                            = DateUtil.parseCalendar(airplaneDetailItem.detailInfo.info.get(0).flights.get(0).goal.times.scheduled,
                            DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());
                    String dateTimeText = DateUtil.format(calendar, DateUtil.DateFormatType.DATETIME_HH_mm);
                    goalTime.setText(dateTimeText);
                } else {
                    setTextHyphen(goalTime);
                }
            } else {
                setTextHyphen(gate);
                setTextHyphen(goalTime);
            }
        } else {
            setTextHyphen(gate);
            setTextHyphen(goalTime);
        }
    }

    /**
     * With no attached activity, or with specified search not available, the member inducement
     * page opens instead of the dialog. Each branch sends its own analytics label.
     */
    private void goSpecifiedSearch(AirplaneTimeTableSearchData data) {
        if (getActivity() != null && AppProperty.isSpecifiedSearchAvailable(getActivity())) {
            SpecifiedTrainData specifiedTrainData = new SpecifiedTrainData();

            // Start and goal node ids and names come from the search data.
            specifiedTrainData.setStartNodeId(data.startAirportData.nodeId);
            specifiedTrainData.setStartName(data.startAirportData.name);

            // The ISO 8601 departure time is turned into the yyyyMMddHHmm string that
            // showConfirmSpecifiedTrainDialog later parses back with the same pattern; the two
            // patterns must stay the same.
            Calendar calendar = DateUtil.parseCalendar(mSearchData.airplaneItem.departure_time,
                    DateUtil.DateFormatType.DATETIME_ISO8601.getPattern());


            specifiedTrainData.setDepartureTime(
                    DateUtil.format(calendar,
                            DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm));

            AirplaneItem item = mSearchData.airplaneItem;

            // The line id comes from the airplane line, while the flight name is used for both the
            // real line name and the service name.
            specifiedTrainData.setRealLineId(item.line.id);
            specifiedTrainData.setRealLineName(item.name);
            specifiedTrainData.setServiceName(item.name);

            specifiedTrainData.setGoalName(data.goalAirportData.name);

            // The airplane id and the goal node id identify the flight and its destination for the
            // specified search.
            specifiedTrainData.setAirplaneId(item.id);
            specifiedTrainData.setGoalNodeId(data.goalAirportData.nodeId);

            // The goal airport name is written to both the goal name and the goal airport name
            // fields.
            specifiedTrainData.setGoalAirportName(data.goalAirportData.name);
            // 確認ダイアログ
            showConfirmSpecifiedTrainDialog(specifiedTrainData);

            // 飛行機時刻表 便指定検索ボタン 操作
            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表詳細画面操作", "便指定検索ボタン", "ダイアログ表示", 0);
        } else {
            // 会員誘導画面
            startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.SPECIFIED_TRAIN), false);

            // 飛行機時刻表 便指定検索ボタン 操作
            AnalyticsTracker.sendEvent(getActivity(), "飛行機時刻表詳細画面操作", "便指定検索ボタン", "会員誘導画面表示", 0);
        }
    }

    /**
     * 便指定検索ダイアログを表示します<br>
     *
     * @param data 便指定検索で必要なパラメータ
     */
    private void showConfirmSpecifiedTrainDialog(SpecifiedTrainData data) {
        // Parsed with the same yyyyMMddHHmm pattern that goSpecifiedSearch used to write the
        // departure time.
        Calendar departureCalendar
                = DateUtil.parseCalendar(data.getDepartureTime(),
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());

        StringBuilder sb = new StringBuilder();

        String departureDate = DateUtil.formatDate(getActivity(), departureCalendar);
        String departureTime = DateUtil.formatTime(getActivity(), departureCalendar);

        // The message reads as follows: date; time with the departure suffix; "start - goal";
        // service name; a blank line; then the confirmation text.
        sb.append(departureDate).append(LINE_BREAK)
                .append(departureTime)
                .append(getString(R.string.common_depature_suffix)).append(LINE_BREAK)
                .append(data.getStartStationName())
                .append(" - ").append(data.getGoalStationName()).append(LINE_BREAK)
                .append(data.getServiceName()).append(LINE_BREAK).append(LINE_BREAK)
                .append(getString(R.string.specified_train_dialog_confirm_message_timetable));

        // OK and Cancel are the positive and negative buttons that onClickDialogFragment checks.
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.create(
                getString(R.string.specified_train_dialog_confirm_title),
                sb.toString(),
                R.string.common_ok,
                R.string.common_cancel);

        // 渡すデータは事前に保持しておく
        alertDialogFragment.getArguments().putSerializable(DIALOG_BUNDLE_KEY_SPECIFIED_TRAIN, data);
        // The request code lets onClickDialogFragment map the click back to
        // SPECIFIED_TRAIN_CONFIRM through DialogType.fromRequestCode.
        showDialogFragment(alertDialogFragment, DialogType.SPECIFIED_TRAIN_CONFIRM.getRequestCode());
    }

    /**
     * Linear search in enum declaration order, so the first code equal to the name wins. No match
     * returns -1. TextUtils.equals is null-safe, so a null name matches only a null code.
     */
    private int getCompanyIconResId(String name) {
        AirplaneCompany[] companyArray = AirplaneCompany.values();

        for (AirplaneCompany company : companyArray) {
            if (TextUtils.equals(name, company.getCode())) {
                return company.getResId();
            }
        }

        return -1;
    }

    /**
     * Same lookup as getCompanyIconResId, over AirportWeatherType codes, returning -1 when nothing
     * matches.
     */
    private int getWeatherInfoType(String weatherInfo) {
        AirportWeatherType[] weatherTypeList = AirportWeatherType.values();

        for (AirportWeatherType type : weatherTypeList) {
            if (TextUtils.equals(weatherInfo, type.getCode())) {
                return type.getResId();
            }
        }

        return -1;
    }

    /**
     * Returns the matching enum constant rather than a resource id, because createInfoView needs
     * both its icon and its text. Null means no match, and the traffic layout is then left
     * unchanged.
     */
    private AirplaneTrafficInfoType getAirplaneTrafficInfoType(String trafficInfoCode) {
        AirplaneTrafficInfoType[] trafficInfoTypes = AirplaneTrafficInfoType.values();

        for (AirplaneTrafficInfoType type : trafficInfoTypes) {
            if (TextUtils.equals(trafficInfoCode, type.getTrafficInfoCode())) {
                return type;
            }
        }

        return null;
    }
}
