/*
 * Lets the user choose which daily cards to create, then builds and saves them for both the going
 * route and the returning route. onCreate unpacks the arguments. initView then inflates one card
 * view per DailyCardType and leaves out the cards that cannot be used. Checkbox and card taps keep
 * cardCheckedMap in step with the screen. The next button reads that map and shows a toast if
 * nothing is checked. Otherwise startResultActivity saves the cards and route values through
 * CardRepository, logs analytics events and starts an activity with CLEAR_TOP.
 */
package com.sysazo.ui.fragment.contents.daily.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.ColorUtil;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.daily.Direction;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.util.DailyRouteUtil;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.daily.model.ICardCondition;
import com.sysazo.ui.fragment.contents.daily.model.MyRouteCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.RailInfoCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardCondition;
import com.sysazo.ui.fragment.contents.daily.model.WeatherCardCondition;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * デイリーのカード選択フラグメント.
 */
public class DailyTutorialCardSelectFragment extends BasePageFragment {

    private static final String BUNDLE_KEY_SEARCH_DATA = "DailyTutorialCardSelectFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_GOING_ROUTE_VALUE = "DailyTutorialCardSelectFragment.BUNDLE_KEY_GOING_ROUTE_VALUE";
    private static final String BUNDLE_KEY_RETURN_ROUTE_VALUE = "DailyTutorialCardSelectFragment.BUNDLE_KEY_RETURN_ROUTE_VALUE";

    /**
     * Filled from the arguments in onCreate. initView and the next button read these values, so
     * they depend on onCreate having run first.
     */
    private TransferSearchData mSearchData;
    private DailyRouteValue goingRouteValue;
    private DailyRouteValue returningRouteValue;
    /**
     * Holds the selection state for each card type. initCardChecks puts all four keys in the map
     * before any listener exists. Cards that are not shown keep false: MyRoute and RailInfo start
     * false without the cooperation app, and RailInfo is forced to false when the going route has
     * no rail-info section.
     */
    private HashMap<DailyCardType, Boolean> cardCheckedMap;

    /**
     * onCreate reads these three values back by the same keys. A fragment created without these
     * arguments has nothing for onCreate to read.
     */
    public static DailyTutorialCardSelectFragment newInstance(TransferSearchData searchData, DailyRouteValue goingValue, DailyRouteValue returningValue) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        bundle.putSerializable(BUNDLE_KEY_GOING_ROUTE_VALUE, goingValue);
        bundle.putSerializable(BUNDLE_KEY_RETURN_ROUTE_VALUE, returningValue);

        DailyTutorialCardSelectFragment fragment = new DailyTutorialCardSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        goingRouteValue = (DailyRouteValue) getArguments().getSerializable(BUNDLE_KEY_GOING_ROUTE_VALUE);
        returningRouteValue = (DailyRouteValue) getArguments().getSerializable(BUNDLE_KEY_RETURN_ROUTE_VALUE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View rootView = inflater.inflate(R.layout.fragment_daily_tutorial_select_card, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Turns one route into its list of cards, in a fixed order: timetable (added inside the loop),
     * then weather, rail info and my-route. Each card is added only when its flag is set and its
     * data is present. Start coordinates come from the first section and goal coordinates from the
     * last. With a single section, both come from that same section. With an empty section list,
     * all four stay -1 and the weather card receives -1 for each.
     */
    private List<ICardCondition> buildCardConditions(final boolean isWeatherChecked, final boolean isTimetableChecked,
                                                     final boolean isRailinfoChecked, final boolean isMyrouteChecked,
                                                     final DailyRouteValue routeValue, final TransferSearchData searchData) {

        List<ICardCondition> cardConditions = new ArrayList<>();
        List<RailInfoLinkValue> railInfoLinks = new ArrayList<>();
        HashSet<String> addedRailInfos = new HashSet<>();
        int startLat = -1;
        int startLon = -1;
        int goalLat = -1;
        int goalLon = -1;

        int count = routeValue.getDetailValue().getSectionList().size();
        for (int i = 0; i < count; i++) {
            TransferResultSectionValue sectionValue = (TransferResultSectionValue) routeValue.getDetailValue().getSectionList().get(i);
            String lineId = sectionValue.getRealLineId();
            String lineName = DailyRouteUtil.getRailName(sectionValue);

            // 路線情報取得済みでない、かつ対応路線の場合はデータを追加
            if (!isLineAdded(lineId, addedRailInfos) && DailyRouteUtil.isRailInfoAvailable(sectionValue)) {
                // Remembering the line id means a line that appears in several sections adds only
                // one link. See isLineAdded for how ids are matched.
                addedRailInfos.add(lineId);
                railInfoLinks.add(new RailInfoLinkValue(lineName, sectionValue));
            }

            if (i == 0) {
                startLat = sectionValue.getStartLocationValue().getLatitude();
                startLon = sectionValue.getStartLocationValue().getLongitude();
                // 時刻表カード情報の生成
                if (isTimetableChecked && DailyRouteUtil.isTimetableAvailable(sectionValue)) {
                    // upDown stays null when the first section has no move value, and the
                    // timetable card is still built with that null.
                    String upDown = null;
                    if (sectionValue.getMoveValue() != null) {
                        upDown = sectionValue.getMoveValue().getUpdown();
                    }
                    TimetableCardCondition timetableCard = new TimetableCardCondition(
                            sectionValue.getStartNodeId(),
                            sectionValue.getStartNodeName(),
                            sectionValue.getRealLineId(),
                            lineName,
                            ColorUtil.parseColor(sectionValue.getRealLineColor()),
                            upDown,
                            sectionValue.getDirection());
                    cardConditions.add(timetableCard);
                }
            }
            if (i == count - 1) {
                goalLat = sectionValue.getGoalLocationValue().getLatitude();
                goalLon = sectionValue.getGoalLocationValue().getLongitude();
            }
        }

        // 天気情報カードの生成
        if (isWeatherChecked) {
            // The place names come from the route's station info, not from the sections, while the
            // coordinates come from the sections.
            String startPlaceName = routeValue.getStationInfo().getStartStation().getName();
            String goalPlaceName = routeValue.getStationInfo().getGoalStation().getName();
            WeatherCardCondition weatherCard = new WeatherCardCondition(startLat, startLon, goalLat, goalLon, startPlaceName, goalPlaceName);
            cardConditions.add(weatherCard);
        }

        // 路線情報カードの生成
        if (isRailinfoChecked && !railInfoLinks.isEmpty()) {
            RailInfoCardCondition railInfoCard = new RailInfoCardCondition(railInfoLinks);
            cardConditions.add(railInfoCard);
        }

        // マイルートカードの生成
        if (isMyrouteChecked) {
            // Pairs the given search data with this route's my-route param. startResultActivity
            // passes reversed search data for the returning route, so each item matches its own
            // direction.
            final MyRouteItem routeItem = new MyRouteItem(searchData, routeValue.getDetailValue().getMyRouteParam());
            MyRouteCardCondition myrouteCard = new MyRouteCardCondition(routeItem);
            cardConditions.add(myrouteCard);
        }

        return cardConditions;
    }

    private void startResultActivity(final boolean isWeatherChecked, final boolean isTimetableChecked,
                                     final boolean isRailinfoChecked, final boolean isMyrouteChecked) {
        CardRepository repository = new CardRepository(getActivity());

        // 往路カードのビルド、保存
        List<ICardCondition> goingCards = buildCardConditions(isWeatherChecked, isTimetableChecked, isRailinfoChecked, isMyrouteChecked, goingRouteValue, mSearchData);
        repository.saveCards(Direction.GOING, goingCards);

        // 復路カードのビルド、保存
        TransferSearchData returningSearchData = mSearchData.createReversed();
        List<ICardCondition> returningCards = buildCardConditions(isWeatherChecked, isTimetableChecked, isRailinfoChecked, isMyrouteChecked, returningRouteValue, returningSearchData);
        repository.saveCards(Direction.RETURNING, returningCards);

        // 往路・復路の値の保存
        repository.saveRouteValue(Direction.GOING, goingRouteValue);
        repository.saveRouteValue(Direction.RETURNING, returningRouteValue);

        // 初回選択をする
        repository.setSelectedDirection(Direction.GOING);

        // デイリー登録時のログを流す（初回のみ）
        boolean isRegisterGa = PreferenceHelper.getBoolean(getActivity(), "pref_daily", "is_register_daily_data", false);
        // The flag is read before it is written below, so the registration event is sent only
        // while the flag is still false, that is, on the first registration. Later runs skip the
        // event but still write true again.
        if (!isRegisterGa) {
            AnalyticsTracker.sendEvent(getActivity(), "\u30c7\u30a4\u30ea\u30fc",
                    "\u30c7\u30a4\u30ea\u30fc\u767b\u9332", null, 0L);
        }
        // デイリー登録済みフラグを保存
        PreferenceHelper.putBoolean(getActivity(), "pref_daily", "is_register_daily_data", true);

        // CLEAR_TOP で画面を起動する
        ActivityIntentBuilder builder = ActivityIntentBuilder.create(getActivity());
        // With CLEAR_TOP, if the target activity already exists in the task, the activities above
        // it are closed instead of a new instance being stacked on top.
        builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(builder.createIntent());

        // Arguments are passed in trackSelectedCards's own parameter order (weather, timetable,
        // my-route, rail info), which differs from the order this method received them in.
        trackSelectedCards(isWeatherChecked, isTimetableChecked, isMyrouteChecked, isRailinfoChecked);
    }

    /**
     * Returns true when any stored id contains lineId as a substring, not only on an exact match.
     * For example, with "ABC123" stored, a lineId of "123" counts as already added. The whole set
     * is scanned on each call.
     */
    private boolean isLineAdded(final String lineId, final HashSet<String> addedRailInfos) {
        for (String keyLineId : addedRailInfos) {
            if (keyLineId.contains(lineId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Timetable and weather start on, and my-route and rail info follow the cooperation flag. This
     * must run before the card listeners and the next button use the map.
     */
    private void initCardChecks(final boolean isCooperationAppAvailable) {
        cardCheckedMap = new HashMap<>();
        cardCheckedMap.put(DailyCardType.TimeTable, true);
        cardCheckedMap.put(DailyCardType.Weather, true);
        if (isCooperationAppAvailable) {
            cardCheckedMap.put(DailyCardType.MyRoute, true);
            cardCheckedMap.put(DailyCardType.RailInfo, true);
        } else {
            cardCheckedMap.put(DailyCardType.MyRoute, false);
            cardCheckedMap.put(DailyCardType.RailInfo, false);
        }
    }

    /**
     * 選択中のカードをトラッキングする.
     */
    private void trackSelectedCards(final boolean isWeatherChecked, final boolean isTimetableChecked,
                                    final boolean isMyrouteChecked, final boolean isRailinfoChecked) {
        String weatherTitle = null;
        String timetableTitle = null;
        String myrouteTitle = null;
        String railInfoTitle = null;

        if (isWeatherChecked) {
            weatherTitle = getString(R.string.daily_weather_title);
        }
        if (isTimetableChecked) {
            timetableTitle = getString(R.string.daily_timetable_title);
        }
        if (isMyrouteChecked) {
            myrouteTitle = getString(R.string.daily_myroute_title);
        }
        if (isRailinfoChecked) {
            railInfoTitle = getString(R.string.daily_railinfo_title);
        }

        // Titles are collected in a fixed order (weather, timetable, my-route, rail info),
        // skipping unchecked cards and empty titles.
        List<String> titleList = new ArrayList<>();
        if (!TextUtils.isEmpty(weatherTitle)) {
            titleList.add(weatherTitle);
        }
        if (!TextUtils.isEmpty(timetableTitle)) {
            titleList.add(timetableTitle);
        }
        if (!TextUtils.isEmpty(myrouteTitle)) {
            titleList.add(myrouteTitle);
        }
        if (!TextUtils.isEmpty(railInfoTitle)) {
            titleList.add(railInfoTitle);
        }

        String[] titles = titleList.toArray(new String[titleList.size()]);
        // With nothing checked no event is sent. The next button already stops that case before
        // this method is reached.
        if (titles != null && titles.length > 0) {
            // Example: with the weather title "A" and the rail title "B", the join gives "A><B",
            // and the next line wraps it into "<A><B>".
            String joinTitles = TextUtils.join("><", titles);

            joinTitles = "<" + joinTitles + ">";

            AnalyticsTracker.sendEvent(getActivity(), "\u30c7\u30a4\u30ea\u30fc",
                    "\u9078\u629e\u4e2d\u306e\u30ab\u30fc\u30c9", joinTitles, 0L);
        }
    }

    private void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.daily_tutorial_indicator_card)).setTextColor(getResources().getColor(R.color.common_orange));

        LinearLayout addViewLayout = (LinearLayout) rootView.findViewById(R.id.daily_tutorial_select_card_add_area);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Read once here. The same value decides both the initial map state and whether the
        // MyRoute and RailInfo views are added.
        boolean isCooperationAppAvailable = AppProperty.isCooperationAppAvailable(getActivity());

        // チェックボックスの状態の保持
        initCardChecks(isCooperationAppAvailable);

        // Counts only the cards actually added. Each card is inserted at the next position from
        // the start of the area, so cards appear in enum order ahead of any children the layout
        // already holds.
        int viewIndex = 0;
        for (final DailyCardType cardType : DailyCardType.values()) {

            // 利用不可の場合、マイルートと路線情報のカードは追加しない
            if (cardType == DailyCardType.MyRoute || cardType == DailyCardType.RailInfo) {
                if (!isCooperationAppAvailable) {
                    continue;
                }
                if (cardType == DailyCardType.RailInfo) {
                    // Only the going route is checked here. The returning route's rail card is
                    // handled in buildCardConditions, which drops it when that route has no rail
                    // links.
                    boolean isRailInfoAvailable = DailyRouteUtil.containsRailInfoSection(goingRouteValue.getDetailValue().getSectionList());
                    if (!isRailInfoAvailable) {
                        // Forced to false so the next button cannot request a rail card that has
                        // no view on screen to untick.
                        cardCheckedMap.put(DailyCardType.RailInfo, false);
                        continue;
                    }
                }
            }

            View addView = layoutInflater.inflate(R.layout.daily_tutorial_select_card_cardview, null);
            CardView cardView = (CardView) addView.findViewById(R.id.daily_tutorial_select_route_card_view);
            final CheckBox checkBox = (CheckBox) cardView.findViewById(R.id.daily_tutorial_select_card_checkbox);
            // The checkbox toggles itself before onClick runs, so this listener only copies its
            // new state into the map.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        cardCheckedMap.put(cardType, true);
                    } else {
                        cardCheckedMap.put(cardType, false);
                    }
                }
            });
            // A tap elsewhere on the card toggles the checkbox in code. setChecked does not fire
            // the checkbox's OnClickListener, so the map must be updated here as well.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        cardCheckedMap.put(cardType, false);
                    } else {
                        checkBox.setChecked(true);
                        cardCheckedMap.put(cardType, true);
                    }
                }
            });

            TextView cardTitle = (TextView) addView.findViewById(R.id.daily_tutorial_select_card_title);
            cardTitle.setText(cardType.getTitle());
            cardTitle.setBackgroundColor(getResources().getColor(cardType.getColorResId()));

            ImageView cardImage = (ImageView) addView.findViewById(R.id.daily_tutorial_select_card_image);
            cardImage.setImageResource(cardType.getImageResId());

            addViewLayout.addView(addView, viewIndex);
            viewIndex += 1;
        }

        Button backButton = (Button) rootView.findViewById(R.id.daily_tutorial_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage();
            }
        });

        Button nextButton = (Button) rootView.findViewById(R.id.daily_tutorial_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four keys exist (see initCardChecks), so these unboxing reads get a value
                // even for cards that were not shown.
                boolean isWeatherChecked = cardCheckedMap.get(DailyCardType.Weather);
                boolean isTimetableChecked = cardCheckedMap.get(DailyCardType.TimeTable);
                boolean isRailinfoChecked = cardCheckedMap.get(DailyCardType.RailInfo);
                boolean isMyrouteChecked = cardCheckedMap.get(DailyCardType.MyRoute);

                // When nothing is checked, the screen stays as it is and nothing is saved.
                if (!isWeatherChecked && !isTimetableChecked && !isRailinfoChecked && !isMyrouteChecked) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.daily_tutorial_card_select_error), Toast.LENGTH_SHORT).show();
                } else {
                    startResultActivity(isWeatherChecked, isTimetableChecked, isRailinfoChecked, isMyrouteChecked);
                }
            }
        });
    }
}
