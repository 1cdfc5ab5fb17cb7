/*
 * Shows the user's registered routes (saved "my route" items and a commuter route) as tappable
 * cards in the daily tutorial, and turns a tapped card into a return-trip pair. A tap builds a
 * TransferSearchData from the card's start and goal, then runs a forward route search. If the
 * forward result is accepted, a second search runs on the reversed condition. Both results then go
 * to DailyTutorialCardSelectFragment. Inputs and results live in a Serializable RouteState stored
 * in the arguments Bundle, so the fragment must be created through newInstance for getState to
 * find it.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.util.DateUtil;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.util.LocalSettings;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.SearchResult;
import com.sysazo.net.ContentsError;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.fragment.contents.daily.model.CommuterResultDetailValue;
import com.sysazo.ui.fragment.contents.daily.model.CommuterValue;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.myroute.MyRouteData;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.myroute.MyRouteUrlBuilder;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.widget.LoadStateHolder;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DailyTutorialSelectRegisteredRouteFragment extends BasePageSearchFragment {
    private boolean viewCreated = false;
    /**
     * Set by startRouteSearch and cleared in onCreateView; while true, onStartSearch replays the
     * forward search for getState().selectedRoute.
     */
    private boolean searchPending = false;
    private Button registeredRouteButton;
    private View rootView;
    /**
     * Copied from the state's MyRouteData in onViewCreated; showMyRouteCards builds one card per
     * entry.
     */
    private List<MyRouteItem> myRouteItems;

    private CommuterValue commuterValue;

    /**
     * Mirror of the forward-search result kept in RouteState.transferResult; only read inside the
     * forward-search callback.
     */
    private TransferResultValue transferResult;
    /**
     * Mirror of the return-search result kept in RouteState.contentsResult.
     */
    private TransferResultValue contentsResult;
    private PageLayoutSwitcher mLayoutSwitcher;

    /**
     * Start and goal of the most recently tapped card, rebuilt on every tap. The forward callback
     * wraps it into dailyRouteValue, and the return callback swaps its ends to describe the way
     * back.
     */
    private DailyStationInfo mStationInfo;
    /**
     * First route of the forward search, set just before the return search starts and passed on to
     * the card-select page.
     */
    private DailyRouteValue dailyRouteValue;
    /**
     * Condition built from mStationInfo on each tap; openRouteUrl does nothing while it is null,
     * and searchRegisteredRoute searches its reversed copy.
     */
    private TransferSearchData transferCondition;

    private RouteState routeState;

    /**
     * Looks the state up lazily and caches it, so later calls return the same object. This fails
     * if the arguments lack the key, which newInstance always puts.
     */
    private RouteState getState() {
        if (routeState == null) {
            routeState = (RouteState) getArguments().getSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_VALUE");
        }
        return routeState;
    }

    /**
     * The has* checks read the shared state, not the fragment fields, so they reflect whatever
     * onCreate or an earlier search stored there.
     */
    private boolean hasMyRouteList() {
        return getState().myRouteList != null;
    }

    private boolean hasCommuterValue() {
        return getState().commuterValue != null;
    }

    private boolean hasTransferResult() {
        return getState().transferResult != null;
    }



    /**
     * Handles the return-trip search started by searchRegisteredRoute. Parsing runs in the
     * background through ResultParser. Failures and content errors go to the layout switcher's
     * error display, and a usable result moves on to the card-select page.
     */
    private SearchCallback createContentsSearchListener() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                ResultParser.parse(searchResult);
            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onSearchFinish(SearchResult contentsResultValue) {
                // Clears the flag that searchRegisteredRoute set before this search started.
                setSearchCreated(false);
                if (contentsResultValue.isEmpty()) {
                    // 件数0の場合もエラー画面を出す
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object resultValue = contentsResultValue.getValue();
                    // A value of any other type leaves the layout state untouched, although the
                    // options menu is still invalidated below.
                    if (resultValue != null && resultValue instanceof TransferResultValue) {
                        getState().contentsResult = (TransferResultValue) resultValue;
                        // Only the first route in the list is used.
                        contentsResult = getState().contentsResult;
                        List valueList = contentsResult.getResultList().getValueList();
                        // With no routes in the result, the error layout is shown.
                        if (valueList != null && !valueList.isEmpty()) {
                            // Return route: start and goal (and vias) swapped
                            DailyStationInfo stationInfo = new DailyStationInfo();
                            // The return route swaps the ends and reverses the via order. For
                            // example, start A, goal B and vias X, Y, Z become start B, goal A,
                            // via1 Z, via2 Y, via3 X.
                            stationInfo.setStartStation(mStationInfo.getGoalStation());
                            stationInfo.setGoalStation(mStationInfo.getStartStation());
                            stationInfo.setVia1Station(mStationInfo.getVia3Station());
                            stationInfo.setVia2Station(mStationInfo.getVia2Station());
                            stationInfo.setVia3Station(mStationInfo.getVia1Station());

                            DailyRouteValue contentsValue = new DailyRouteValue((TransferResultDetailValue) valueList.get(0), stationInfo);
                            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);

                            // Hands over the search condition, the forward route and the return
                            // route together.
                            startPage(DailyTutorialCardSelectFragment.newInstance(transferCondition, dailyRouteValue, contentsValue), false);
                        } else {
                            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                        }
                    }
                    // The activity can be gone by the time an asynchronous search finishes, so the
                    // menu refresh is skipped in that case.
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchStart() {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }
        };
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * Every call stores a fresh, empty RouteState. A null commuterValue or myRouteList is simply
     * not put, so onCreate leaves that state field null and its card is never shown.
     */
    public static DailyTutorialSelectRegisteredRouteFragment newInstance(CommuterValue commuterValue, MyRouteData myRouteList) {
        Bundle args = new Bundle();
        args.putSerializable("DailyTutorialGoalStationInputFragment.BUNDLE_KEY_VALUE", new RouteState());
        if (commuterValue != null) {
            args.putSerializable("bundle_key_commuter_value", commuterValue);
        }
        if (myRouteList != null) {
            args.putSerializable("bundle_key_my_route_list", myRouteList);
        }
        DailyTutorialSelectRegisteredRouteFragment fragment = new DailyTutorialSelectRegisteredRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Moves the optional extras into the shared state, where onViewCreated and the has* checks
        // look for them.
        if (getArguments().containsKey("bundle_key_commuter_value")) {
            getState().commuterValue = (CommuterValue) getArguments().getSerializable("bundle_key_commuter_value");
        }

        if (getArguments().containsKey("bundle_key_my_route_list")) {
            getState().myRouteList = (MyRouteData) getArguments().getSerializable("bundle_key_my_route_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        rootView = inflater.inflate(R.layout.fragment_daily_tutorial_select_registered_route, container, false);
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);
        // Resetting here means onStartSearch does not replay a search until the user taps a card
        // again in this view.
        searchPending = false;
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // The button skips the registered routes and opens manual start-station input instead.
        registeredRouteButton = (Button) rootView.findViewById(R.id.daily_tutorial_select_registered_route_button);

        registeredRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startPage(DailyTutorialStartStationInputFragment.newInstance(), false);
            }
        });

        TextView titleTextView = (TextView) rootView.findViewById(R.id.daily_tutorial_select_registered_route_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewCreated = true;
        // Cards are drawn only for a non-empty list; otherwise the my-route card area keeps
        // whatever the layout defines.
        if (hasMyRouteList()) {
            myRouteItems = getState().myRouteList.getValueList();
            if (myRouteItems != null && !myRouteItems.isEmpty()) {
                showMyRouteCards();
            }
        }

        if (hasCommuterValue()) {
            commuterValue = getState().commuterValue;
            // Assumes getResultList() is non-null and draws the commuter card only when it has at
            // least one leg.
            if (commuterValue != null && commuterValue.getResultList().getValueList() != null && !commuterValue.getResultList().getValueList().isEmpty()) {
                showCommuterCard();
            }
        }
    }

    /**
     * Rebuilds the my-route card area from myRouteItems. Each card gets a coloured title row and
     * then start and goal rows, and its click handler starts the forward search for that item. The
     * work is skipped when isInvalidityFragment() returns true.
     */
    private void showMyRouteCards() {
        if (!isInvalidityFragment()) {
            LinearLayout myRouteCardArea = (LinearLayout) rootView.findViewById(R.id.daily_tutorial_select_registered_myroute_card_area);
            // Clearing first keeps cards from piling up if the method runs more than once on the
            // same view.
            myRouteCardArea.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < myRouteItems.size(); i++) {
                View cardView = inflater.inflate(R.layout.daily_tutorial_select_route_cardview, null);
                CardView myRouteCard = (CardView) cardView.findViewById(R.id.daily_tutorial_select_route_card_view);
                LinearLayout cardItemArea = (LinearLayout) cardView.findViewById(R.id.daily_tutorial_select_route_card_item_area);
                cardItemArea.setPadding(0, 0, 0, InputMethodUtil.dpToPx(getActivity(), 5));

                View titleView = inflater.inflate(R.layout.daily_tutorial_select_route_cardview_title, null);
                TextView titleTextView = (TextView) titleView.findViewById(R.id.daily_tutorial_select_route_cardview_title);
                titleTextView.setText(getString(R.string.daily_myroute_title));
                titleTextView.setBackgroundColor(getResources().getColor(R.color.daily_card_header_my_route));
                cardItemArea.addView(titleView);

                // Captured as final so each card's click listener keeps its own item.
                final MyRouteItem myRouteItem = myRouteItems.get(i);
                addRouteItemViews(myRouteItem, cardItemArea, inflater);

                myRouteCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only start and goal are set on the station info, from the saved item's
                        // names and node IDs. selectedRoute is stored so onStartSearch can rerun
                        // the same search.
                        mStationInfo = new DailyStationInfo();
                        NodeData start = new NodeData(myRouteItem.getStartName(), myRouteItem.getStartNodeId());
                        NodeData goal = new NodeData(myRouteItem.getGoalName(), myRouteItem.getGoalNodeId());
                        mStationInfo.setStartStation(start);
                        mStationInfo.setGoalStation(goal);
                        transferCondition = DailyTutorialSelectRegisteredRouteFragment.this.createTransferCondition(mStationInfo);
                        getState().selectedRoute = myRouteItem;
                        startRouteSearch(myRouteItem);
                    }
                });
                myRouteCardArea.addView(cardView);

                // Runs once per card; the net effect is that the button becomes visible as soon as
                // at least one card exists.
                registeredRouteButton.setVisibility(View.VISIBLE);
            }
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        }
    }

    /**
     * Builds the single commuter card, with one row per leg plus a final goal row. Tapping it
     * searches from the first leg's start to the last leg's goal.
     */
    private void showCommuterCard() {
        if (!isInvalidityFragment()) {
            LinearLayout commuterCardArea = (LinearLayout) rootView.findViewById(R.id.daily_tutorial_select_registered_commuter_card_area);
            commuterCardArea.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The list is checked again here because this method reads the commuterValue field
            // directly.
            List<CommuterResultDetailValue> listDetail = this.commuterValue.getResultList().getValueList();
            if (listDetail == null || listDetail.isEmpty()) {
                return;
            }

            View cardView = inflater.inflate(R.layout.daily_tutorial_select_route_cardview, null);
            CardView commuterCard = (CardView) cardView.findViewById(R.id.daily_tutorial_select_route_card_view);
            LinearLayout cardItemArea = (LinearLayout) cardView.findViewById(R.id.daily_tutorial_select_route_card_item_area);
            cardItemArea.setPadding(0, 0, 0, InputMethodUtil.dpToPx(getActivity(), 5));

            View titleView = inflater.inflate(R.layout.daily_tutorial_select_route_cardview_title, null);
            TextView titleTextView = (TextView) titleView.findViewById(R.id.daily_tutorial_select_route_cardview_title);
            titleTextView.setText(getString(R.string.daily_tutorial_route_select_commuter_title));
            titleTextView.setBackgroundColor(getResources().getColor(R.color.daily_card_header_commuter_route));
            cardItemArea.addView(titleView);

            // For legs A→B and B→C, startData supplies A and goalData supplies C, so the search
            // covers A→C.
            final CommuterResultDetailValue startData = listDetail.get(0);
            final CommuterResultDetailValue goalData = listDetail.get(listDetail.size() - 1);

            addCommuterItemViews(listDetail, cardItemArea, inflater);

            commuterCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mStationInfo = new DailyStationInfo();
                    NodeData start = new NodeData(startData.getStartName(), startData.getStartNodeId());
                    NodeData goal = new NodeData(goalData.getGoalName(), goalData.getGoalNodeId());
                    mStationInfo.setStartStation(start);
                    mStationInfo.setGoalStation(goal);
                    transferCondition = DailyTutorialSelectRegisteredRouteFragment.this.createTransferCondition(mStationInfo);
                    // Wraps the commuter route as a MyRouteItem, using the new condition and the
                    // commuter value's my-route parameter, so the search path is the same as for
                    // my-route cards.
                    MyRouteItem myRouteItem = new MyRouteItem(transferCondition, commuterValue.getMyRouteParam());
                    getState().selectedRoute = myRouteItem;
                    startRouteSearch(myRouteItem);
                }
            });
            commuterCardArea.addView(cardView);

            registeredRouteButton.setVisibility(View.VISIBLE);
            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        }
    }

    /**
     * Always adds exactly two rows. The start row shows the start name and the line view, with the
     * rail name INVISIBLE so its space is kept. The goal row shows the goal name, with the line
     * view and rail name GONE so they take no space.
     */
    private void addRouteItemViews(MyRouteItem myRouteItem, LinearLayout cardItemArea, LayoutInflater inflater) {
        for (int i = 0; i < 2; i++) {
            View routeItemView = inflater.inflate(R.layout.daily_tutorial_select_route_card_item, null);
            View startView = routeItemView.findViewById(R.id.daily_tutorial_select_route_card_lineview);
            TextView startRailNameTextView = (TextView) routeItemView.findViewById(R.id.daily_tutorial_select_route_card_rail_name);
            TextView startStationNameTextView = (TextView) routeItemView.findViewById(R.id.daily_tutorial_select_route_card_station_name);

            if (i == 0) {
                // An empty name leaves the station text at its layout default.
                if (!TextUtils.isEmpty(myRouteItem.getStartName())) {
                    startStationNameTextView.setText(myRouteItem.getStartName());
                }
                startView.setBackgroundColor(0xFF999999);
                startRailNameTextView.setVisibility(View.INVISIBLE);
            } else if (i == 1) {
                if (!TextUtils.isEmpty(myRouteItem.getGoalName())) {
                    startStationNameTextView.setText(myRouteItem.getGoalName());
                }
                startView.setVisibility(View.GONE);
                startRailNameTextView.setVisibility(View.GONE);
            }

            cardItemArea.addView(routeItemView);
        }
    }

    private void addCommuterItemViews(List<CommuterResultDetailValue> listDetail, LinearLayout cardItemArea, LayoutInflater inflater) {
        for (int i = 0; i < listDetail.size() + 1; i++) {
            View routeItemView = inflater.inflate(R.layout.daily_tutorial_select_route_card_item, null);
            View startView = routeItemView.findViewById(R.id.daily_tutorial_select_route_card_lineview);
            TextView startRailNameTextView = (TextView) routeItemView.findViewById(R.id.daily_tutorial_select_route_card_rail_name);
            TextView startStationNameTextView = (TextView) routeItemView.findViewById(R.id.daily_tutorial_select_route_card_station_name);

            // The extra final row has no line or rail name and shows only the destination; the
            // break ends the loop right after it.
            if (i == listDetail.size()) {
                startRailNameTextView.setVisibility(View.GONE);
                startView.setVisibility(View.GONE);
                CommuterResultDetailValue commuterResultDetailValue = listDetail.get(listDetail.size() - 1);
                if (!TextUtils.isEmpty(commuterResultDetailValue.getGoalName())) {
                    startStationNameTextView.setText(commuterResultDetailValue.getGoalName());
                }
                cardItemArea.addView(routeItemView);
                break;
            }

            CommuterResultDetailValue commuterResultDetailValue = listDetail.get(i);
            if (!TextUtils.isEmpty(commuterResultDetailValue.getStartName())) {
                startStationNameTextView.setText(commuterResultDetailValue.getStartName());
            }
            if (!TextUtils.isEmpty(commuterResultDetailValue.getRailLineName())) {
                startRailNameTextView.setText(commuterResultDetailValue.getRailLineName());
            }
            startView.setBackgroundColor(0xFF999999);

            cardItemArea.addView(routeItemView);
        }
    }

    /**
     * Via stations are passed as null and the departure time is the current time formatted
     * yyyyMMddHHmm; sort and walk speed come from LocalSettings.
     */
    private TransferSearchData createTransferCondition(DailyStationInfo mStationInfo) {
        final String sort = LocalSettings.getSort(getActivity());
        final String walkSpeed = LocalSettings.getWalkSpeed(getActivity());

        TransferSearchData.SearchOptions searchOptions = new TransferSearchData.SearchOptions(
                0, 1, 0, 0, 0, 0);
        return new TransferSearchData(
                mStationInfo.getStartStation(), mStationInfo.getGoalStation(), null, null, DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm), 1, sort,
                walkSpeed, searchOptions
        );
    }

    /**
     * Handles the forward search started by startRouteSearch. It takes the first route and accepts
     * it only if every section with a known move method is a train or walk section. Otherwise the
     * user is sent to manual input with a toast; accepted routes trigger the return search.
     */
    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                ResultParser.parse(searchResult);
            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                mLayoutSwitcher.showContentsError(contentsError);
            }

            @Override
            public void onSearchFinish(SearchResult resultValue) {
                setSearchCreated(false);
                if (resultValue.isEmpty()) {
                    // 件数0の場合もエラー画面を出す
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object result = resultValue.getValue();
                    if (result != null && result instanceof TransferResultValue) {
                        // If the value has another type, the state keeps any transferResult from
                        // an earlier search, and the check below then goes ahead with that older
                        // result.
                        getState().transferResult = (TransferResultValue) result;
                    }

                    if (hasTransferResult()) {
                        transferResult = getState().transferResult;
                        List valueList = transferResult.getResultList().getValueList();
                        if (valueList != null && !valueList.isEmpty()) {
                            TransferResultDetailValue detailValue = (TransferResultDetailValue) valueList.get(0);
                            List<TransferResultSectionValue> sectionValues = detailValue.getSectionList();
                            // Becomes true at the first section whose move method is neither train
                            // nor walk. Sections with no move value or no method are ignored.
                            boolean hasRoute = false;

                            // Only train and walk sections can be registered
                            for (TransferResultSectionValue section : sectionValues) {
                                if (section.getMoveValue() != null && section.getMoveValue().getMethodValue() != null) {
                                    if (section.getMoveValue().getMethodValue().isTrain() || section .getMoveValue().getMethodValue().isWalk()) {
                                        continue;
                                    } else {
                                        hasRoute = true;
                                        break;
                                    }
                                }
                            }

                            // Routes that contain other kinds of transport cannot be used here, so
                            // the user is redirected to manual station input.
                            if (hasRoute) {
                                Toast.makeText(getActivity(), getString(R.string.daily_tutorial_registered_route_error_message), Toast.LENGTH_LONG).show();
                                startPage(DailyTutorialStartStationInputFragment.newInstance(), false);
                            } else {
                                // The forward route is kept for the card-select page, and the
                                // return search uses the my-route parameter returned with this
                                // route.
                                dailyRouteValue = new DailyRouteValue(detailValue, mStationInfo);
                                searchRegisteredRoute(detailValue.getMyRouteParam());
                            }
                        } else {
                            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                        }
                    } else {
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                }
            }

            @Override
            public void onSearchStart() {
                // Hides the result area while the search runs, before the progress layout is
                // shown.
                rootView.findViewById(R.id.daily_tutorial_select_registered_route_result_area).setVisibility(View.GONE);
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }
        };
    }

    /**
     * Marks the search as pending so onStartSearch can repeat it, then uses the base class's
     * searcher with the forward-search callback attached.
     */
    private void startRouteSearch(MyRouteItem myRoute) {
        searchPending = true;
        ContentsSearcher urlSearcher = createContentsSearcher(true);
        urlSearcher.setCallback(createTransitSearcherListener());
        openRouteUrl(urlSearcher, myRoute);
    }

    /**
     * Searches the way back with the reversed transferCondition and the forward route's my-route
     * parameter. It must run after transferCondition is set by a card tap. If URL building throws,
     * url stays null and no search starts.
     */
    private void searchRegisteredRoute(final String myRouteParam) {
        this.setSearchCreated(true);
        MyRouteItem registeredRoute = new MyRouteItem(transferCondition.createReversed(), myRouteParam);
        ContentsSearcher contentsSearcher = new ContentsSearcher();
        contentsSearcher.setCallback(this.createContentsSearchListener());
        URL url = null;
        try {
            // The first flag is true here, while the forward search in openRouteUrl passes false.
            url = MyRouteUrlBuilder.buildMyRouteUrl(registeredRoute, true, true);
        } catch (MalformedURLException e) {
        }
        if (url != null) {
            contentsSearcher.search(getActivity(), url);
        }
    }

    /**
     * Builds the forward-search URL for the tapped route and starts the search. Nothing happens
     * when no card has set transferCondition yet or when the URL cannot be built.
     */
    private void openRouteUrl(ContentsSearcher urlSearcher, MyRouteItem myRoute) {
        URL url = null;
        if (transferCondition != null) {
            try {
                url = MyRouteUrlBuilder.buildMyRouteUrl(myRoute, false, true);
            } catch (
                    MalformedURLException ignored) {
            }
            if (url != null) {
                urlSearcher.search(getActivity(), url);
            }
        }
    }

    /**
     * Base-class hook: replays the last forward search if one was started in the current view.
     */
    @Override
    protected void onStartSearch() {
        if (searchPending) {
            startRouteSearch(getState().selectedRoute);
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher contentsSearcher) {

    }


    /**
     * Serializable holder kept in the arguments Bundle. It carries the optional inputs (commuter
     * value and my-route list), both search results and the tapped route shared between the
     * callbacks and onStartSearch.
     */
    static final class RouteState implements Serializable {
        private CommuterValue commuterValue;
        private MyRouteData myRouteList;

        private TransferResultValue transferResult;
        private TransferResultValue contentsResult;
        private MyRouteItem selectedRoute;
    }
}
