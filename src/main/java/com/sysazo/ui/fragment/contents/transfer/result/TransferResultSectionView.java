/*
 * Builds the vertical detail view of one transfer route from a list of section values. setup
 * stores every argument in fields, then adds a station row and a ride or walk row for each section
 * in order, and finally the menu rows unless the view is read-only. The builders fill inflated
 * layouts with text, icons and tap listeners. Those listeners open further pages through the
 * hosting BasePageFragment, open browsers or other apps, and send analytics events, always reading
 * the fields at tap time, so setup must run before anything else. Taps on menu rows and clicks
 * passed back from the fare detail page both end in onMenuItemClick. showTaxiLink, setCouponData
 * and setShortUrl change that shared state after setup.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.analytics.WalkLink.WalkLinkType;
import com.sysazo.app.AppLauncher;
import com.sysazo.app.AppLauncher.LaunchSource;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoEditFragment;
import com.sysazo.ui.fragment.contents.innermap.StationInnerMapFragment;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.CrowdedGraphFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.timetable.airplane.AirplaneCompany;
import com.sysazo.ui.fragment.contents.timetable.airplane.DynamicPackageAirplaneCode;
import com.sysazo.ui.fragment.contents.transfer.SpecifiedTrainSelectTimetableFragment;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.AdditionalInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.MoveValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultRailInfoDetailData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TravelLineValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.WeatherIcon;
import com.sysazo.ui.fragment.contents.transfer.result.value.WeatherValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;
import com.sysazo.ui.widget.ImageViewListLayout;
import com.sysazo.util.AppInstallChecker;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.CongestionUtil;
import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.FareUtil;
import com.sysazo.util.KomirepoLauncher;
import com.sysazo.util.LocalSettings.WalkSpeedType;
import com.sysazo.util.WalkSpeedUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fare detail page's SectionClickListener so that onMenuItemClick can register this
 * view on the fare breakdown page and receive its menu clicks.
 */
public class TransferResultSectionView extends LinearLayout implements TransferResultFareDetailFragment.SectionClickListener {

    /** メニュー項目の種類. */
    enum MenuItem {
        /**
         * Each constant pairs a drawable with a string resource, which setView and showTaxiLink
         * read through the getters to fill one menu row.
         */
        FARE_DETAIL(R.drawable.vector_resultdetail_cost_24dp, R.string.transfer_result_detail_fare_breakdown),
        PASS(R.drawable.vector_resultdetail_commuterpass_24dp, R.string.transfer_result_detail_pass),
        RETURN_ROUTE_SEARCH(R.drawable.vector_resultdetail_search_24dp, R.string.transfer_result_detail_return_route_search),
        LINE(R.drawable.trn_resultdetail_icon_line, R.string.transfer_result_detail_line),
        FARE_MEMO(R.drawable.vector_resultdetail_farememo_24dp, R.string.transfer_result_detail_fare_memo),
        CROWD(R.drawable.app_icon_komirepo, R.string.transfer_result_detail_crowd_report),
        TAXI(R.drawable.vector_resultdetail_taxi_24dp, R.string.tmt_footer_taxi_link_text);

        private int iconRes,titleRes;

        MenuItem(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * セクションタップ処理
     */
    interface SectionActionListener {
        /**
         * Called by taps on start, goal and transfer station rows with the tapped section, the
         * section before it (null for the start row) and the route info of resultValue.
         */
        void onSectionClick(TransferResultSectionValue sectionValue,
                            TransferResultSectionValue prevSectionValue,
                            DetailRouteInfo detailRouteInfo);
    }

    /**
     * Obtained in setup, and every create/add method inflates through it, so none of them can run
     * before setup.
     */
    private LayoutInflater mInflater;

    /**
     * Position of this route in the result list; it selects the BeforeAfterItem in
     * addBeforeAfterField and is passed to the commuter pass fare page.
     */
    private int mRouteIndex;

    private TransferResultValue resultValue;

    private TransferSearchData transferCondition;

    private TransferResultDetailValue mDetailValue;

    private SpecifiedTrainData stopStationValue;

    /**
     * Passed on as a raw ArrayList to the detour pages and to the return route intent.
     */
    private List<RailInfoDetailData> railInfoList;

    private ArrayList<TransferResultSectionValue> mSectionList;

    /**
     * Stays null until addMenuView runs, so in read-only mode it stays null and showTaxiLink adds
     * nothing.
     */
    private LinearLayout menuLayout;

    private BasePageFragment pageFragment;

    /**
     * Filled only when the goal row is built outside read-only mode, and read by the before/after
     * tap listeners when they fire.
     */
    private ArrayList<BeforeAfterItem> routeValueList;

    private UrlBuilder.SearchType searchType;

    private SectionActionListener sectionListener;

    private MediaCouponInfeedAdDataList couponData;

    /**
     * Null until setShortUrl is called. The LINE menu branch uses it to choose between passing the
     * original URL and sharing with the stored short one.
     */
    private String shortUrl;

    // タクシーリンク機能を提供するか
    private boolean taxiLinkEnabled = false;

    // タクシーリンクのサブテキストを表示済みか
    private boolean taxiSubTextShown = false;

    /**
     * When true, setup adds no menu and no section listener, and the builders skip most tap
     * listeners and links, which leaves a display-only route.
     */
    private boolean readOnly;

    /**
     * Only the XML inflation constructor exists, and the view stays empty until setup fills it.
     */
    public TransferResultSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //-------------------------------------------------------------------
    // セットアップ
    //-------------------------------------------------------------------

    void setup(BasePageFragment pageFragment,
               int index, TransferSearchData transferCondition,
               SpecifiedTrainData stopStationValue,
               TransferResultValue resultValue,
               TransferResultDetailValue detailValue,
               List<RailInfoDetailData> railInfoList,
               ArrayList<TransferResultSectionValue> sectionList,
               WeatherValue weatherValue,
               SectionActionListener sectionActionListener,
               MediaCouponInfeedAdDataList couponData,
               boolean taxiLinkEnabled,
               UrlBuilder.SearchType searchType,
               boolean readOnly) {
        // データ保持
        this.pageFragment = pageFragment;
        // All arguments go into fields before any row is built, because the builders and their
        // listeners read them later. Nothing removes existing children, so a second call would
        // append a second copy of every row.
        mRouteIndex = index;
        this.transferCondition = transferCondition;
        this.stopStationValue = stopStationValue;
        this.resultValue = resultValue;
        mDetailValue = detailValue;
        this.railInfoList = railInfoList;
        mSectionList = sectionList;
        this.couponData = couponData;

        // 構築開始
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // タクシーリンク機能提供設定
        this.taxiLinkEnabled = taxiLinkEnabled;
        this.searchType = searchType;

        this.readOnly = readOnly;

        // セクションリストから経路作成
        for (int i = 0; i < mSectionList.size(); ++i) {
            // For index i, the station row for section i is added with section i-1 as its previous
            // section (null at i = 0), then its row with section i+1 as next (null for the last).
            // For sections A, B, C the order is station(A), row(A,B), station(B), row(B,C),
            // station(C), row(C,null).
            final TransferResultSectionValue sectionValue = mSectionList.get(i);

            // 次のセクションを取得
            TransferResultSectionValue nextValue = null;
            if (i < mSectionList.size() - 1) {
                nextValue = mSectionList.get(i + 1);
            }

            // セクションを追加
            if (i > 0) {
                addSectionViews(mSectionList.get(i - 1), sectionValue, weatherValue);
            } else {
                addSectionViews(null, sectionValue, weatherValue);
            }
            addSectionRow(sectionValue, nextValue);
        }

        // The listener is assigned after the loop. This still works because the station listeners
        // built in the loop read sectionListener only when tapped. In read-only mode it stays
        // null, and no station row gets a listener in that mode.
        if (!this.readOnly) {
            // その他のメニューを追加
            addMenuView();

            // リスナーを設定
            this.sectionListener = sectionActionListener;
        }
    }

    /**
     * Picks one station row per section: start gets a departure row, goal a goal row with its
     * previous section, a passthrough gets a pass-through row, and anything else a transfer
     * station row. A section flagged as both start and goal adds nothing. After a goal row,
     * outside read-only mode, the walk link and the before/after field follow.
     */
    private void addSectionViews(final TransferResultSectionValue prevSectionValue, final TransferResultSectionValue sectionValue,
                                 WeatherValue weatherValue) {
        if (!sectionValue.isStart() || !sectionValue.isGoal()) {
            if (sectionValue.isStart() && !sectionValue.isGoal()) {
                addView(createStationView(null, sectionValue, weatherValue, true));
            } else if (!sectionValue.isStart() && sectionValue.isGoal()) {
                addView(createStationView(prevSectionValue, sectionValue, weatherValue, false));
            } else if (sectionValue.isPassthrough()) {
                // 非停車駅
                String prePassthroughColor =
                        prevSectionValue != null ? prevSectionValue.getRealLineColor() : null;
                // For the first section the previous colour is null, and createPassThroughView
                // then leaves the previous colour strip untouched.
                addView(createPassThroughView(prePassthroughColor,
                        sectionValue.getRealLineColor(), sectionValue.getPositionName()));
            } else {
                addView(createTransferStationView(prevSectionValue, sectionValue));
            }

            // getChildCount() is taken right after the goal row was added, so the walk link is
            // inserted directly below it.
            if (!this.readOnly && !sectionValue.isStart() && sectionValue.isGoal()) {
                // 徒歩リンク表示
                if (AppProperty.isMember(getContext())) {
                    // リンクボタンを表示
                    addWalkLink(getChildCount(), sectionValue);
                }

                // routeValueList is refreshed here from the result's before/after data, and the
                // field is added only when that list has at least one item.
                if (resultValue != null && resultValue.getBeforeAfter() != null) {
                    routeValueList = resultValue.getBeforeAfter().getValueList();
                    if (routeValueList != null && routeValueList.size() > 0) {
                        addBeforeAfterField();
                    }
                }
            }
        }
    }

    private void addBeforeAfterField() {
        // The route index must fall inside the before/after list. With index 2 and a list of size
        // 2 nothing is added.
        if (routeValueList.size() > mRouteIndex) {
            // Only normal searches get the field. Results that were themselves reached through a
            // before or after search do not.
            if (this.searchType == UrlBuilder.SearchType.NORMAL_SEARCH) {
                View beforeAfterField = mInflater.inflate(R.layout.trn_result_detail_before_after_field, null);

                TextView beforeButton = (TextView) beforeAfterField.findViewById(R.id.trn_result_detail_before_button);
                TextView afterButton = (TextView) beforeAfterField.findViewById(R.id.trn_result_detail_after_button);
                BeforeAfterItem beforeAfterItem = routeValueList.get(mRouteIndex);

                // The field is added even when neither direction exists, but then as GONE so it
                // takes no space.
                if (beforeAfterItem.hasBefore() || beforeAfterItem.hasAfter()) {
                    bindBeforeAfterText(beforeButton, afterButton, beforeAfterItem, mDetailValue);
                    beforeAfterField.setVisibility(View.VISIBLE);
                } else {
                    beforeAfterField.setVisibility(View.GONE);
                }

                // setPadding takes pixels, so the 40 bottom pixels of space vary in size with
                // screen density.
                beforeAfterField.setPadding(0, 0, 0, 40);
                addView(beforeAfterField);
            }
        }
    }

    // 徒歩リンクタップリスナ作成
    private OnClickListener createWalkLinkClickListener(final FirebaseRemoteConfig remoteConfig,
                                                        final WalkLinkType walkLinkType, final TransferResultSectionValue sectionValue) {
        // Both walk link types read a URL template from Remote Config and pass it through
        // formatTotalNaviUrl. Only the key and the launch source differ. Any other type makes the
        // tap do nothing.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher appLauncher = new AppLauncher();
                if (walkLinkType.equals(WalkLinkType.NAVIWALK)) {
                    String naviWalkUrl = remoteConfig.getString("trn_ret_naviwalk_tns_url");
                    String url = formatTotalNaviUrl(naviWalkUrl, sectionValue);
                    appLauncher.launch(getContext(), LaunchSource.NaviwalkTotalnaviTop, Uri.parse(url));
                } else if (walkLinkType.equals(WalkLinkType.SYSAZO)) {
                    String sysazoUrl = remoteConfig.getString("trn_ret_sysazo_tns_url");
                    String url = formatTotalNaviUrl(sysazoUrl, sectionValue);
                    appLauncher.launch(getContext(), LaunchSource.SysazoTotalnaviTop, Uri.parse(url));
                }
            }
        };
    }

    /**
     * Fills the inflated row of a ride section and returns the same itemLayout, which
     * addSectionRow then adds to this view. Every lookup expects the ride layout's views to exist.
     */
    private View createSectionView(final TransferResultSectionValue sectionValue, View itemLayout, View line,
                                   final TransferResultSectionValue nextSection) {
        // セクション線の色を設定
        String routeColor = sectionValue.getRealLineColor();
        // parseLineColor returns -1 when the text cannot be parsed, and the line then falls back
        // to an opaque grey.
        int colorInt = parseLineColor(routeColor);
        if (colorInt == -1) {
            // 色の取得に失敗したときはグレーに
            line.setBackgroundColor(0xFF999999);
        } else {
            line.setBackgroundColor(colorInt);
        }

        // 停車駅リスト呼び出しボタン
        View stopstationButton = itemLayout.findViewById(R.id.trn_result_detail_stopstation_button);
        // INVISIBLE rather than GONE keeps the button's space, so rows with rough times keep the
        // same layout as the others.
        if (sectionValue.isRoughTime()) {
            stopstationButton.setVisibility(View.INVISIBLE);
        } else {
            stopstationButton.setVisibility(View.VISIBLE);
            stopstationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 停車駅リストを表示する
                    openStopStationList(sectionValue);
                }
            });
        }

        // 手段アイコンの設定
        ImageView result_detail_line_icon = (ImageView) itemLayout.findViewById(R.id.trn_result_detail_line_icon);
        MoveValue moveValue = sectionValue.getMoveValue();
        if (moveValue != null) {
            // The icon depends on the travel method. For a transfer method it is looked up by the
            // section's icon file name (see getMoveIconRes).
            int iconResId = getMoveIconRes(sectionValue.getLineIconName(), moveValue.getMethodValue());
            result_detail_line_icon.setImageResource(iconResId);
        }

        // 駅停車数
        TextView stopstationNumber = (TextView) itemLayout.findViewById(R.id.trn_result_detail_stopstation_number);
        // The stop count is formatted into a localized string, so a count of 5 becomes the string
        // resource with "5" substituted.
        stopstationNumber.setText(pageFragment.getString(R.string.transfer_result_detail_stop_staion_number, String.valueOf(sectionValue.getStopStationNumber())));
        // 運行情報リンク
        ArrayList<TransferResultRailInfoDetailData> railInfoDetailList = mDetailValue.getRailInfoDetailList();
        if (railInfoDetailList != null) {
            for (final TransferResultRailInfoDetailData railInfo : railInfoDetailList) {
                // An entry matches when both the section's start and goal node ids equal the
                // entry's from and to node ids. Outside read-only mode the first match gets the
                // listener and ends the loop. In read-only mode the label is only made visible and
                // the loop goes on.
                if (sectionValue.getStartNodeId().equals(railInfo.getFromNode().getNodeId())
                        && sectionValue.getGoalNodeId().equals(railInfo.getToNode().getNodeId())) {
                    // 運行情報表示
                    View transferResultDetailCrowded = itemLayout.findViewById(R.id.transfer_result_detail_rail_info_text);
                    transferResultDetailCrowded.setVisibility(View.VISIBLE);
                    if(!readOnly){
                        transferResultDetailCrowded.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "運行情報(セクション内)", null, 0);

                                // If the matched entry has its own detail list it is passed on.
                                // Otherwise a one-element list holding the section's real line id
                                // is sent instead.
                                if (!railInfo.getRailinfoDetailList().isEmpty()) {
                                    BasePageFragment nextPage = RailInfoDetourFragment.newInstance(transferCondition, stopStationValue, (ArrayList) railInfoList, railInfo.getRailinfoDetailList(), false, true);
                                    pageFragment.startPage(nextPage, false);

                                } else {
                                    ArrayList<String> lineIds = new ArrayList<>();
                                    String lineId = sectionValue.getRealLineId();
                                    lineIds.add(lineId);
                                    BasePageFragment nextPage = RailInfoDetourFragment.newInstance(transferCondition, stopStationValue, (ArrayList) railInfoList, lineIds, false);
                                    pageFragment.startPage(nextPage, false);

                                }
                            }
                        });
                        break;
                    }
                }
            }
        }

        // 混雑グラフ
        View crowdedGraphText = itemLayout.findViewById(R.id.transfer_result_detail_crowded_graph_text);
        // The listener is attached whether or not the label is later made visible, so visibility
        // alone decides whether it can be tapped.
        crowdedGraphText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop search flag is true only when this page was given a stopStationValue.
                boolean isTransferCondition = false;
                if (stopStationValue != null) {
                    isTransferCondition = true;
                }
                // The search uses the train id, both node ids and only the date part of the start
                // time. The toolbar label below is built from its hour and minute.
                StopSearchData searchData = new StopSearchData(sectionValue.getTrainId(),
                        sectionValue.getStartNodeId(),
                        sectionValue.getGoalNodeId(),
                        DateUtil.convert(sectionValue.getStartDateTime(),
                                DateFormatType.DATETIME_yyyyMMddHHmmss,
                                DateFormatType.DATETIME_DATE),
                        isTransferCondition);
                String hh = DateUtil.convert(sectionValue.getStartDateTime(),
                        DateFormatType.DATETIME_yyyyMMddHHmmss,
                        DateFormatType.DATETIME_HH);
                String mm = DateUtil.convert(sectionValue.getStartDateTime(),
                        DateFormatType.DATETIME_yyyyMMddHHmmss,
                        DateFormatType.DATETIME_mm);
                String toolBarTimeTxt = pageFragment.getString(R.string.stop_station_time,
                        hh,
                        mm);
                CrowdedGraphFragment nextFragment =
                        CrowdedGraphFragment.newInstance(searchData, toolBarTimeTxt);
                pageFragment.startPage(nextFragment, false);

                AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                        "乗換検索結果詳細操作",
                        "混雑グラフ", null, 0);
            }

        });
        // isRail becomes true when a rail info entry matches this section. The crowded graph is
        // then not made visible and bindCongestion hides the forecast, so rail info takes
        // precedence. For example, with a non-empty rate and no rail info list the graph is shown.
        boolean isRail = false;
        if (sectionValue.getCongestionRate() != null && !TextUtils.isEmpty(sectionValue.getCongestionRate())) {
            if (railInfoDetailList != null) {
                for (final TransferResultRailInfoDetailData railInfo : railInfoDetailList) {
                    if (sectionValue.getStartNodeId().equals(railInfo.getFromNode().getNodeId())
                            && sectionValue.getGoalNodeId().equals(railInfo.getToNode().getNodeId())) {
                        isRail = true;
                        break;
                    }
                }
                if (!isRail) {
                    crowdedGraphText.setVisibility(View.VISIBLE);
                }
            } else {
                crowdedGraphText.setVisibility(View.VISIBLE);
            }
        }

        // 混雑予報
        bindCongestion(itemLayout, sectionValue.getCongestionRate(), isRail);

        // 鉄道・バス系路線名
        TextView result_detail_line_name = (TextView) itemLayout.findViewById(R.id.trn_result_detail_line_name);
        // When the real line name is not to be shown, the text view keeps whatever visibility its
        // layout gives it.
        if (sectionValue.isShowRealLineName()) {
            // 表示
            setTextOrHide(result_detail_line_name, sectionValue.getRealLineName());
        }

        if (moveValue != null) {
            // 列車種別
            TextView trainName = (TextView) itemLayout.findViewById(R.id.trn_result_detail_train_name);
            // getTrainName prefers the train's own name, then the travel line name, and otherwise
            // returns an empty string that hides the view.
            setTextOrHide(trainName, getTrainName(moveValue.getTrainValue(), moveValue.getTravelLine()));
        }

        // 方面
        TextView direction = (TextView) itemLayout.findViewById(R.id.trn_result_detail_direction);
        setTextOrHide(direction, sectionValue.getDirection());

        // 始発
        TextView first = (TextView) itemLayout.findViewById(R.id.trn_result_detail_first);
        setTextOrHide(first, sectionValue.getFirst());

        // 所用時間
        TextView time = (TextView) itemLayout.findViewById(R.id.trn_result_detail_time);
        setTextOrHide(time, sectionValue.getSectionTime());

        // Pass-through sections skip platforms and exit info entirely.
        if (!sectionValue.isPassthrough()) {
            TextView startPlatformText = (TextView) itemLayout.findViewById(R.id.trn_result_detail_start_platform);
            TextView goalPlatformText = (TextView) itemLayout.findViewById(R.id.trn_result_detail_goal_platform);

            // 着駅のホーム
            if (nextSection != null) {
                // 非停車駅の時のホームの表記を変更する
                if (!TextUtils.isEmpty(sectionValue.getStartPlatform())) {
                    // 非停車駅
                    if (nextSection.isPassthrough()) {
                        setTextVisible(startPlatformText,
                                getResources().getString(R.string.transfer_result_detail_departure_platform,
                                        sectionValue.getStartPlatform()));
                    } else {
                        setTextVisible(startPlatformText,
                                getResources().getString(R.string.transfer_result_detail_departure_platform,
                                        sectionValue.getStartPlatform()));
                        setTextVisible(goalPlatformText,
                                getResources().getString(R.string.transfer_result_detail_arrival_platform,
                                        sectionValue.getGoalPlatform()));
                    }
                }
            } else if (!TextUtils.isEmpty(sectionValue.getStartPlatform())) {
                // 最後の駅のとき
                setTextVisible(startPlatformText,
                        getResources().getString(R.string.transfer_result_detail_departure_platform,
                                sectionValue.getStartPlatform()));
                setTextVisible(goalPlatformText,
                        getResources().getString(R.string.transfer_result_detail_arrival_platform,
                                sectionValue.getGoalPlatform()));
            }

            // 改札情報
            TextView getoff = (TextView) itemLayout.findViewById(R.id.trn_result_detail_getoff);
            // The exit text for this section is hidden when empty.
            setTextOrHide(getoff, sectionValue.getGetoff());
        }

        // 運賃
        TextView fareText = (TextView) itemLayout.findViewById(R.id.trn_result_detail_fare);
        ImageView icIcon = (ImageView) itemLayout.findViewById(R.id.trn_result_detail_icon_ic);
        // bindFare decides between the IC fare with its icon and the plain fare, or hides both.
        bindFare(icIcon, fareText, sectionValue.getFare(), sectionValue.getIcFare());

        // 列車指定・便指定
        TextView specifiedTrainButton = (TextView) itemLayout.findViewById(R.id.trn_result_detail_specified_train);
        // bindSpecifiedTrain shows the button only for super express and flight sections.
        bindSpecifiedTrain(specifiedTrainButton, sectionValue);

        // 時刻の注意・フェリーの注意
        View trainInfoButton = itemLayout.findViewById(R.id.trn_result_detail_train_info);
        // Rough time takes precedence over the ferry caution when both flags are set.
        bindTrainInfo(trainInfoButton, sectionValue.isRoughTime(), sectionValue.isCautionFerry());

        // アフィリエイトリンク
        bindAffiliateLinks(itemLayout, sectionValue);

        // 航空会社リンク
        bindAirplaneLinks(itemLayout, sectionValue);

        //JAPAN TRAVEL リンク
        bindJapanTravel(itemLayout, sectionValue);

        // 付加情報
        bindAdditionalInfo(itemLayout, sectionValue.getAdditionalInfo());

        // The timetable button needs both an editable view and exact times, because openTimetable
        // works from the section's scheduled times.
        if (!readOnly) {
            // 時刻表
            View timetableButton = itemLayout.findViewById(R.id.trn_result_detail_timetable);
            if (!sectionValue.isRoughTime()) {
                timetableButton.setVisibility(VISIBLE);
                timetableButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTimetable(sectionValue);
                    }
                });
            }
        }
        return itemLayout;
    }

    /**
     * Builds the row for a station between two sections. The arrival and departure times both come
     * from the same section value, its goal time and its start time, reformatted from
     * yyyyMMddHHmmss to HH:mm.
     */
    private View createTransferStationView(final TransferResultSectionValue prevSectionValue, final TransferResultSectionValue sectionValue) {
        View stationView = mInflater.inflate(R.layout.trn_result_detail_transfer_station_field, null);

        // 構内図アイコン
        bindInnerMap(stationView, sectionValue.getBarrierFreeMessage(), sectionValue.getInnerValue());

        // --- 乗換駅名 ---
        TextView stationNameText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_station_name);
        stationNameText.setText(sectionValue.getPositionName());

        // --- 乗換駅到着と出発 ---
        // 乗換駅到着時刻
        TextView goalTimeText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_prev_goal_time);
        TextView transferGoalText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_prev_basis);
        // 乗換駅出発時刻
        TextView startTimeText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_next_start_time);
        TextView nextStartText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_next_basis);

        goalTimeText.setText(DateUtil.convert(sectionValue.getGoalDateTime(),
                DateFormatType.DATETIME_yyyyMMddHHmmss,
                DateFormatType.DATETIME_HH_mm));
        transferGoalText.setText(getContext().getString(R.string.common_arrival_suffix));
        startTimeText.setText(DateUtil.convert(sectionValue.getStartDateTime(),
                DateFormatType.DATETIME_yyyyMMddHHmmss,
                DateFormatType.DATETIME_HH_mm));
        nextStartText.setText(getContext().getString(R.string.common_depature_suffix));

        // この駅での降車情報
        TextView getoffView
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_exit);

        // The exit text and this station's walk direction are joined with no separator. When both
        // are empty the exit view is hidden.
        StringBuilder sb = new StringBuilder();
        // 降車情報
        String exit = sectionValue.getExit();
        if (!TextUtils.isEmpty(exit)) {
            sb.append(exit);
        }
        // この駅からの歩行情報
        if (sectionValue.getMoveValue() != null) {
            MoveValue moveValue = sectionValue.getMoveValue();
            String walkDirection = moveValue.getWalkDirection();
            if (!TextUtils.isEmpty(walkDirection)) {
                sb.append(walkDirection);
            }
        }

        // The null checks allow a layout variant without the exit view.
        if (getoffView != null && !TextUtils.isEmpty(sb.toString())) {
            getoffView.setText(sb.toString());
            getoffView.setVisibility(View.VISIBLE);
        } else if (getoffView != null) {
            getoffView.setVisibility(View.GONE);
        }

        if (!readOnly) {
            // セクションタップリスナ設定
            stationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // prevSectionValue is kept by the listener so the host can tell which section
                    // arrived at this station.
                    sectionListener.onSectionClick(sectionValue, prevSectionValue, resultValue.getRouteInfo());
                }
            });
        }

        return stationView;
    }

    /**
     * Start rows show the start time with the departure suffix. Goal rows show the goal time with
     * the arrival suffix and may add the station map. weatherValue must be non-null, because both
     * branches read it.
     */
    private View createStationView(final TransferResultSectionValue prevSectionValue, final TransferResultSectionValue sectionValue,
                                   WeatherValue weatherValue, final boolean isStart) {
        View itemLayout;
        if (isStart) {
            itemLayout = mInflater.inflate(R.layout.trn_result_detail_start_station_field, null);
        } else {
            itemLayout = mInflater.inflate(R.layout.trn_result_detail_goal_station_field, null);
        }

        // 駅名
        TextView result_detail_station_name = (TextView) itemLayout.findViewById(R.id.transfer_result_detail_station_name);
        result_detail_station_name.setText(sectionValue.getPositionName());

        ImageView weatherIcon = (ImageView) itemLayout.findViewById(R.id.transfer_result_detail_weather_icon);
        TextView timeText = (TextView) itemLayout.findViewById(R.id.transfer_result_detail_time);
        TextView basisText = (TextView) itemLayout.findViewById(R.id.transfer_result_detail_basis);


        if (isStart) {
            timeText.setText(DateUtil.convert(sectionValue.getStartDateTime(),
                    DateFormatType.DATETIME_yyyyMMddHHmmss,
                    DateFormatType.DATETIME_HH_mm));
            basisText.setText(getContext().getString(R.string.common_depature_suffix));

            // getWeatherIconRes returns -1 when no WeatherIcon type matches, and the icon keeps
            // its layout image.
            int resId = getWeatherIconRes(weatherValue.getStartWeather());

            if (resId != -1) {
                weatherIcon.setImageResource(resId);
            }
            // Returning here in read-only mode skips the tap listener, so start rows cannot be
            // tapped.
            if (readOnly) {
                return itemLayout;
            }
        } else {
            timeText.setText(DateUtil.convert(sectionValue.getGoalDateTime(),
                    DateFormatType.DATETIME_yyyyMMddHHmmss,
                    DateFormatType.DATETIME_HH_mm));

            basisText.setText(getContext().getString(R.string.common_arrival_suffix));

            // 到着側駅の天気アイコン
            int resId = getWeatherIconRes(weatherValue.getGoalWeather());
            if (resId != -1) {
                weatherIcon.setImageResource(resId);
            }

            // The goal row in read-only mode also skips the station map link along with the tap
            // listener.
            if (readOnly) {
                return itemLayout;
            }
            // 到着駅周辺の地図
            bindStationMap(sectionValue, itemLayout);
        }

        // セクションタップリスナ設定
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Station rows forward taps to the listener set in setup.
                sectionListener.onSectionClick(sectionValue, prevSectionValue, resultValue.getRouteInfo());
            }
        });

        return itemLayout;
    }

    /**
     * Builds the row for a station the train passes without stopping. Both colour strips are drawn
     * as partly transparent versions of the line colours, and the row is disabled.
     */
    private View createPassThroughView(String preColor, String nowColor, String positionName) {
        View stationView = mInflater.inflate(R.layout.trn_result_detail_pass_through_station_field, null);

        // 色の設定
        ImageView preColorView
                = (ImageView) stationView.findViewById(R.id.trn_result_detail_pass_through_line_color_prev);
        ImageView nowColorView = (ImageView) stationView.findViewById(R.id.trn_result_detail_pass_through_line_color_next);
        if (!TextUtils.isEmpty(preColor)) {
            // 非停車駅の色の設定
            String passthroughPreColor = "#50" + preColor.substring(3);
            // The colour is applied only when it parses. Otherwise the strip keeps its layout
            // background.
            if (parseLineColor(passthroughPreColor) != -1) {
                preColorView.setBackgroundColor(parseLineColor(passthroughPreColor));
            }
        }

        // 非停車駅の色の設定
        String passthroughNowColor = "#50" + nowColor.substring(3);
        if (parseLineColor(passthroughNowColor) != -1) {
            nowColorView.setBackgroundColor(parseLineColor(passthroughNowColor));
        }

        // 乗換駅名
        TextView stationNameText
                = (TextView) stationView.findViewById(R.id.transfer_result_detail_transfer_station_name);
        stationNameText.setText(
                getContext().getString(R.string.transfer_result_detail_pass_through, positionName));

        // Disabling the row marks it as not interactive, and no listener is attached to it.
        stationView.setEnabled(false);

        return stationView;
    }

    /**
     * Adds the row for one section: a walk row when the method is walking, otherwise a ride row
     * built by createSectionView. Nothing is added when the section has no move value or no
     * method.
     */
    private void addSectionRow(TransferResultSectionValue sectionValue,
                               TransferResultSectionValue nextSectionValue) {
        View sectionLayout = mInflater.inflate(R.layout.trn_result_detail_section_field, null);

        View fareTimeLayout = sectionLayout.findViewById(R.id.trn_result_detail_time_fare);

        // 線色画像
        View line = sectionLayout.findViewById(R.id.trn_result_detail_line);
        if (sectionValue.getMoveValue() != null) {
            MoveValue.MethodValue methodValue = sectionValue.getMoveValue().getMethodValue();
            if (methodValue != null) {
                if (methodValue.isWalk()) {
                    ImageView walkerIcon
                            = (ImageView) sectionLayout.findViewById(R.id.trn_result_detail_line_icon_walk);
                    addView(createWalkView(sectionValue, sectionLayout, line, walkerIcon));
                    // Walk rows hide the fare and time block. Ride rows show it.
                    fareTimeLayout.setVisibility(GONE);
                } else {
                    addView(createSectionView(sectionValue, sectionLayout, line, nextSectionValue));
                    fareTimeLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Members go to the host's stop station change when the host is a
     * TransferResultDetailFragment. Non-members get the membership inducement page. The member
     * event is sent even when the host is another fragment type.
     */
    private void openStopStationList(TransferResultSectionValue sectionValue) {
        // ログイン／非ログインで遷移先を変える
        boolean isLogin= AppProperty.isMember(pageFragment.getActivity());
        if (isLogin) {
            if (pageFragment instanceof TransferResultDetailFragment) {
                ((TransferResultDetailFragment) pageFragment).forwardSectionChange(sectionValue);
            }
            AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                    "乗換検索結果詳細操作",
                    "停車駅一覧選択(セクション内)",
                    "会員(時刻表起動)", 0);
        } else {
            pageFragment.startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.STOP_STATION), false);
            AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                    "乗換検索結果詳細操作",
                    "停車駅一覧選択(セクション内)",
                    "非会員(会員誘導)", 0);
        }
    }

    /**
     * Does nothing, and sends no event, unless the host is a TransferResultDetailFragment. The
     * event label only records whether the user is a member.
     */
    private void openTimetable(TransferResultSectionValue sectionValue) {
        if (pageFragment instanceof TransferResultDetailFragment) {
            ((TransferResultDetailFragment) pageFragment).forwardSectionOpen(sectionValue);
            // ログイン／非ログインで送信ラベルを変える
            boolean isLogin= AppProperty.isMember(pageFragment.getActivity());
            if (isLogin) {
                AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                        "乗換検索結果詳細操作",
                        "時刻表選択(セクション内)",
                        "会員(時刻表起動)", 0);
            } else {
                AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                        "乗換検索結果詳細操作",
                        "時刻表選択(セクション内)",
                        "非会員(会員誘導)", 0);
            }
        }
    }

    /**
     * 徒歩セクション生成.
     */
    private View createWalkView(final TransferResultSectionValue sectionValue, View itemLayout,
                                View line, ImageView walkerIcon) {
        // セクション線の色を設定
        line.setBackgroundColor(getContext().getResources().getColor(R.color.transfer_result_detail_section_walk_line));

        // The walk icon slot is separate from the ride line icon, so walk rows show this icon
        // instead.
        walkerIcon.setImageResource(R.drawable.cmn_icon_walk);
        walkerIcon.setVisibility(View.VISIBLE);

        // 歩行部分
        TextView result_detail_walk = (TextView) itemLayout.findViewById(R.id.trn_result_detail_walk);
        result_detail_walk.setVisibility(View.VISIBLE);

        // 距離
        TextView walkDistance = (TextView) itemLayout.findViewById(R.id.trn_result_detail_walk_distance);
        // The walk distance is hidden when empty.
        setTextOrHide(walkDistance, sectionValue.getWalkDistance());

        // 歩行経路表示リンク
        if (!readOnly && (AppProperty.isMember(getContext()) || AppProperty.isPremiumMember(getContext()))) {
            View walkRouteLinkView = itemLayout.findViewById(R.id.confirm_walk_route);
            walkRouteLinkView.setVisibility(VISIBLE);

            walkRouteLinkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher appLauncher = new AppLauncher();
                    WalkSpeedType speed = WalkSpeedType.from(getContext(), transferCondition.getWalkSpeed());
                    appLauncher.launch(getContext(), LaunchSource.SysazoRouteMap,
                            Uri.parse(UrlBuilder.buildWalkRouteUrl(sectionValue, WalkSpeedUtil.toSpeedParam(speed))));
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "徒歩ルート地図を見る", null, 0);
                }
            });
        }
        return itemLayout;
    }

    /**
     * 徒歩リンクボタンを追加する.
     */
    private void addWalkLink(int childIndex, final TransferResultSectionValue sectionValue) {
        // Remote Config is read at build time for the flags and at tap time for the URL template.
        // A value fetched between those moments can therefore make the tap differ from what was
        // shown.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        View walkLinkLayout = mInflater.inflate(R.layout.trn_result_detail_walk_link, null);

        ImageView button = (ImageView) walkLinkLayout.findViewById(R.id.transfer_result_detail_walk_link_button);
        // NaviWalk wins when the carrier is supported and its flag is on. Otherwise the SYSAZO
        // flag is tried, and with neither flag on nothing is added. The display event is sent when
        // the button is added, not when it is tapped.
        if (CarrierUtils.isCarrierSupported(getContext())
                && remoteConfig.getBoolean("trn_ret_is_show_naviwalk_btn")) {
            button.setOnClickListener(createWalkLinkClickListener(remoteConfig, WalkLinkType.NAVIWALK, sectionValue));
            AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                    "乗換徒歩連携",
                    "リンクボタン表示",
                    "ナビウォーク", 0);
        } else if (remoteConfig.getBoolean("trn_ret_is_show_sysazo_btn")) {
            button.setOnClickListener(createWalkLinkClickListener(remoteConfig, WalkLinkType.SYSAZO, sectionValue));
            AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                    "乗換徒歩連携",
                    "リンクボタン表示",
                    "公式徒歩", 0);
        } else {
            return;
        }

        // The image is set only after a listener was chosen, so a hidden walk link never reaches
        // this line.
        button.setImageResource(R.drawable.walk_link_image);

        // The index given by addSectionViews places the link directly under the goal row rather
        // than at the end.
        addView(walkLinkLayout, childIndex);
    }

    private void addMenuView() {
        // Each menu row goes into menuLayout, which is added as one child after all section rows.
        menuLayout = (LinearLayout) mInflater.inflate(R.layout.trn_result_detail_menu_item_layout, null);

        // Rows follow the declaration order of MenuItem, so reordering the constants reorders the
        // menu.
        for (final MenuItem menuItem : MenuItem.values()) {
            setView(menuItem);
        }

        addView(menuLayout);
    }

    /**
     * A single-line item is inflated first, and the early returns below discard it. FARE_DETAIL is
     * dropped when both totals are zero, and TAXI switches to a two- or three-line layout.
     */
    private void setView(final MenuItem menuItem) {
        View itemView = mInflater.inflate(R.layout.cmn_list_item_single_line, null);

        if (menuItem == MenuItem.FARE_DETAIL) {
            if (isFareZero()) {
                // 運賃が0のときは運賃内訳の項目を表示しない
                return;
            }
        } else if (menuItem == MenuItem.FARE_MEMO){
            return;
        } else if (menuItem == MenuItem.TAXI) {
            // Premium members get the three-line taxi layout. The 10-pixel bottom margin is set on
            // menuLayout before the checks below, so it applies whether or not the taxi row is
            // added.
            if (AppProperty.isPremiumMember(pageFragment.getPageActivity())) {
                itemView = mInflater.inflate(R.layout.cmn_list_item_three_line, null);
            } else {
                itemView = mInflater.inflate(R.layout.cmn_list_item_two_line, null);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            menuLayout.setLayoutParams(params);
        }
        int iconId = menuItem.getIconRes();
        ImageView icon = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon);
        if (iconId == -1) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }

        // CROWD and TAXI get an exit icon on the right because their taps leave the app's own
        // pages.
        if (menuItem == MenuItem.CROWD || menuItem == MenuItem.TAXI) {
            ImageView rightIcon = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon_right);
            rightIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
            rightIcon.setVisibility(View.VISIBLE);
        }

        TextView menuTextView = (TextView) itemView.findViewById(R.id.cmn_list_item_text);

        // LINE is dropped for free users, and CROWD for free and limited users. TAXI needs a
        // member or premium user and taxiLinkEnabled.
        if (menuItem == MenuItem.LINE) {
            // フリーユーザーは利用できない
            if (AppProperty.isFreeUser(getContext())) {
                return;
            }
        } else if (menuItem == MenuItem.CROWD) {
            // フリーユーザー・制限ユーザーは利用できない
            if (AppProperty.isFreeUser(getContext()) || AppProperty.isLimitedUser(getContext())) {
                return;
            }
        } else if (menuItem == MenuItem.TAXI) {
            // メンバー、プレミアムユーザーでない場合、またはタクシーリンク機能が無効の場合はタクシーリンクメニューを表示しない
            if ((!AppProperty.isMember(pageFragment.getActivity()) && !AppProperty.isPremiumMember(pageFragment.getActivity())) || !taxiLinkEnabled) {
                return;
            }
            // taxiSubTextShown records that a taxi row exists, so showTaxiLink does not add a
            // second one.
            if (!taxiSubTextShown) {
                TextView subTextView = (TextView) itemView.findViewById(R.id.cmn_list_item_sub_text);
                subTextView.setText(R.string.transfer_result_detail_taxi_link_sub_text);
                subTextView.setVisibility(View.VISIBLE);
                taxiSubTextShown = true;
            }
        }

        menuTextView.setText(menuItem.getTitleRes());
        menuLayout.addView(itemView);

        // Every added row forwards its tap to onMenuItemClick with its own constant.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(menuItem);
            }
        });
    }

    /**
     * Clicks from the fare breakdown page run through the same handler as menu taps.
     */
    @Override
    public void onSectionClick(MenuItem item) {
        onMenuItemClick(item);
    }


    // 合計運賃・IC合計運賃がともに0か
    private boolean isFareZero() {
        // Both totals must be zero. A total of 0 with an IC total of 160 returns false, so the
        // fare breakdown row is shown.
        return mDetailValue.getTotalFare() == 0 && mDetailValue.getIcTotalFare() == 0;
    }


    /**
     * At most one affiliate link is shown per section: SkyLiner first, then the romance car URL,
     * then the highway bus URL. The layout is styled before the user checks, so a check that
     * returns early leaves it styled but not made visible.
     */
    private void bindAffiliateLinks(View itemLayout, final TransferResultSectionValue sectionValue) {
        MoveValue moveValue = sectionValue.getMoveValue();
        if (moveValue == null || moveValue.getTravelLine() == null) {
            return;
        }
        final boolean isSkyLiner = sectionValue.isSkyLiner();
        final boolean odakyuEnabled = !TextUtils.isEmpty(sectionValue.getOdakyuRomanceCarUrl());
        final boolean highwayBusEnabled = !TextUtils.isEmpty(sectionValue.getHighwayBusReserveUrl());
        if (isSkyLiner || odakyuEnabled || highwayBusEnabled) {
            View affiliateLayout = itemLayout.findViewById(R.id.trn_result_detail_affiliate);
            affiliateLayout.setBackgroundResource(R.drawable.btn_affiliate_selector);
            ImageView icon = (ImageView) affiliateLayout.findViewById(R.id.transfer_result_detail_train_info_icon);
            TextView text = (TextView) affiliateLayout.findViewById(R.id.transfer_result_detail_train_info_text);
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.transfer_result_detail_affiliate_text_color));
            View smartpassExternal = itemLayout.findViewById(R.id.trn_result_detail_affiliate_smartpass_external);
            // The SkyLiner link is hidden for free and limited users. Its external marker is
            // visible only for premium members.
            if (isSkyLiner) {
                // 以下操作はフリーユーザと制限ユーザは見えなくなる
                if (AppProperty.isFreeUser(getContext()) || AppProperty.isLimitedUser(getContext())) {
                    return;
                }
                icon.setImageResource(R.drawable.trn_resultdetail_icon_keisei);
                text.setText(R.string.transfer_result_detail_skyLiner_btn_text);
                if (AppProperty.isPremiumMember(getContext())) {
                    smartpassExternal.setVisibility(View.VISIBLE);
                } else {
                    smartpassExternal.setVisibility(View.GONE);
                }
            } else if (odakyuEnabled) {
                // 以下操作はメンバのみ見える
                if (!AppProperty.isMember(getContext())) {
                    return;
                }
                icon.setImageResource(R.drawable.trn_resultdetail_icon_odakyu);
                text.setText(R.string.transfer_result_detail_romancecar_btn_text);
                smartpassExternal.setVisibility(View.GONE);
            } else if (highwayBusEnabled) {
                // 以下操作はメンバのみ見える
                if (!AppProperty.isMember(getContext())) {
                    return;
                }
                icon.setImageResource(R.drawable.timetable_bus);
                text.setText(R.string.transfer_result_detail_highway_bus_btn_text);
                smartpassExternal.setVisibility(View.GONE);
            }
            affiliateLayout.setVisibility(View.VISIBLE);

            // The listener reuses the booleans captured at build time, so a tap opens the same
            // kind of link that was shown.
            if (!readOnly) {
                affiliateLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAffiliateLink(isSkyLiner, odakyuEnabled, highwayBusEnabled, sectionValue);
                        if (isSkyLiner) {
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "京成スカイライナー予約", null, 0);
                        } else if (odakyuEnabled) {
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "小田急ロマンスカー予約", null, 0);
                        } else {
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "航空券予約", null, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks the URL with the same order as bindAffiliateLinks. The SkyLiner URL is built from the
     * route detail and this section, and the others come straight from the section. The link opens
     * through a chooser limited to browsable handlers.
     */
    private void openAffiliateLink(boolean isSkyLiner, boolean odakyuEnabled, boolean highwayBusEnabled, TransferResultSectionValue sectionValue) {
        String url = null;
        if (isSkyLiner) {
            url = UrlBuilder.buildRouteUrl(resultValue.getRouteDetail(), sectionValue);
        } else if (odakyuEnabled) {
            url = sectionValue.getOdakyuRomanceCarUrl();
        } else if (highwayBusEnabled){
            url = sectionValue.getHighwayBusReserveUrl();
        }
        // An empty or null URL makes the tap do nothing.
        if (!TextUtils.isEmpty(url)) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            pageFragment.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Shown to members only. The ticket link and the package link are independent, each appearing
     * when its URL is non-empty.
     */
    private void bindAirplaneLinks(View itemLayout, final TransferResultSectionValue sectionValue) {
        // 登録ユーザのみ見える
        if (!AppProperty.isMember(getContext())) {
            return;
        }
        final String reserveUrl = sectionValue.getAirplaneReserveUrl();
        final String dynamicPackageUrl = sectionValue.getDynamicPackageReserveUrl();
        String airplaneCode = sectionValue.getAirplaneLetterCode();
        String dynamicPackageCode = sectionValue.getDynamicPackageLetterCode();
        // Logos appear only when the letter code maps to a known company or package code.
        // Otherwise the link is shown without a logo.
        AirplaneCompany company = AirplaneCompany.getAirplaneCompany(airplaneCode);
        DynamicPackageAirplaneCode dcCode = DynamicPackageAirplaneCode.getDynamicPackageCode(dynamicPackageCode);
        boolean existDynamicPackageUrl = !TextUtils.isEmpty(dynamicPackageUrl);
        boolean existReserveUrl = !TextUtils.isEmpty(reserveUrl);
        if (existReserveUrl) {
            View airplaneLayout = itemLayout.findViewById(R.id.trn_result_detail_affiliate_airplane_ticket);
            airplaneLayout.setVisibility(VISIBLE);
            airplaneLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reserveUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    pageFragment.startActivity(Intent.createChooser(intent, null));
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "航空券予約", null, 0);
                }
            });
            if (company != null) {
                ImageView image = (ImageView) itemLayout.findViewById(R.id.affiliate_logo_airplane_ticket);
                image.setVisibility(VISIBLE);
                image.setImageResource(company.getResId());
            }
        }

        if (existDynamicPackageUrl) {
            View dynamicPackageLayout = itemLayout.findViewById(R.id.trn_result_detail_affiliate_airplane_dynamicpackage);
            dynamicPackageLayout.setVisibility(VISIBLE);
            dynamicPackageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dynamicPackageUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    pageFragment.startActivity(Intent.createChooser(intent, null));
                }
            });
            if (dcCode != null) {
                ImageView image = (ImageView) itemLayout.findViewById(R.id.affiliate_logo_airplane_dynamicpackage);
                image.setVisibility(VISIBLE);
                image.setImageResource(dcCode.getResId());
            }
        }
    }

    /**
     * Shown to members only, and only when the section has a package URL. The tap opens it through
     * a browsable chooser.
     */
    private void bindJapanTravel(View itemLayout, final TransferResultSectionValue sectionValue) {
        // 登録ユーザのみ見える
        if (!AppProperty.isMember(getContext())) {
            return;
        }
        final String japanTravelUrl = sectionValue.getJapanTravelPackageReserveUrl();
        if (!TextUtils.isEmpty(japanTravelUrl)) {
            View japantravelLayout = itemLayout.findViewById(R.id.trn_result_detail_japan_travel);
            japantravelLayout.setVisibility(VISIBLE);
            japantravelLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(japanTravelUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    pageFragment.startActivity(Intent.createChooser(intent, null));
                }
            });
        }
    }

    /**
     * Shown when the message is non-empty. A tap opens the URL in the in-app web view only when
     * the URL is non-empty, and the event label is the message text.
     */
    private void bindAdditionalInfo(View itemLayout, AdditionalInfo additionalInfo) {
        if (additionalInfo != null && !TextUtils.isEmpty(additionalInfo.getMessage())) {
            final String additionalInfoTitle = additionalInfo.getMessage();
            final String url = additionalInfo.getUrl();
            View infoLayout = itemLayout.findViewById(R.id.trn_result_detail_additional_info);
            infoLayout.setBackgroundResource(R.drawable.btn_light_gray_selector);
            TextView text = (TextView) infoLayout.findViewById(R.id.transfer_result_detail_train_info_text);
            text.setText(additionalInfoTitle);
            infoLayout.setVisibility(View.VISIBLE);
            if (!readOnly) {
                infoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(url)) {
                            pageFragment.startPage(WebViewFragment.newInstance(url, null), false);
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "付加情報", additionalInfoTitle, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * 構内図の場所とタップリスナを設定する.
     */
    private void bindInnerMap(View itemLayout, String barrierFreeMessage, final TransferResultSectionValue.InnerMapValue innerMapValue) {
        // The inner map icon is visible only when a map exists and the view is editable.
        // openInnerMap then sends non-members to the inducement page.
        View disabled = itemLayout.findViewById(R.id.transfer_result_detail_inner_map);

        if (innerMapValue.hasInnerMap() && !readOnly) {
            disabled.setVisibility(VISIBLE);
        } else {
            disabled.setVisibility(GONE);
        }
        if (!readOnly) {
            disabled.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 構内図表示
                    openInnerMap(innerMapValue);
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "構内図選択", null, 0);
                }
            });
        }

        // When the barrier-free message is empty, the icon list keeps its layout visibility.
        // Otherwise it shows the matching icons or is hidden when none match.
        if (!TextUtils.isEmpty(barrierFreeMessage)) {
            ImageViewListLayout barrierFreeLayout
                    = (ImageViewListLayout) itemLayout.findViewById(R.id.transfer_result_detail_barrierfree_icons);
            List<Integer> iconImageId = getBarrierFreeIcons(barrierFreeMessage);
            if (iconImageId != null && iconImageId.size() > 0) {
                barrierFreeLayout.setIconViews(iconImageId);
                barrierFreeLayout.setVisibility(View.VISIBLE);
            } else {
                barrierFreeLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Hidden when the rate is empty, when rail info took the slot, or when CongestionUtil returns
     * 0 for an unknown rate. Otherwise the forecast icon is drawn at the end of the text.
     */
    private void bindCongestion(View itemLayout, String congestion, boolean isRail) {
        TextView congestionText = (TextView) itemLayout.findViewById(R.id.trn_result_detail_congestion);
        if (!TextUtils.isEmpty(congestion) && !isRail) {
            int forecastResId = CongestionUtil.getIconResource(getContext(), congestion, CongestionUtil.ForecastSize.MEDIUM);
            if (forecastResId == 0) {
                congestionText.setVisibility(View.GONE);
            } else {
                congestionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, forecastResId, 0);
                congestionText.setVisibility(View.VISIBLE);
            }
        } else {
            congestionText.setVisibility(View.GONE);
        }
    }

    /**
     * Styles the caution row with the caution icon. A rough time section links to the rough time
     * page, a ferry caution to the ferry page, and anything else hides the row.
     */
    private void bindTrainInfo(View textView, boolean roughTimeVisible, boolean cautionFerryVisible) {
        textView.setBackgroundResource(R.drawable.btn_light_gray_selector);

        ImageView icon = (ImageView) textView.findViewById(R.id.transfer_result_detail_train_info_icon);
        icon.setImageResource(R.drawable.rail_info_caution);

        TextView text = (TextView) textView.findViewById(R.id.transfer_result_detail_train_info_text);
        if (roughTimeVisible) {
            textView.setVisibility(View.VISIBLE);
            text.setText(R.string.transfer_result_detail_roughtime);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = UrlBuilder.buildUrl(UrlBuilder.UrlKey.ROUGH_TIME, getContext());
                    pageFragment.startPage(WebViewFragment.newInstance(url, null), false);
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "時刻に注意", null, 0);
                }
            });
        } else if (cautionFerryVisible) {
            textView.setVisibility(View.VISIBLE);
            text.setText(R.string.transfer_result_detail_attention_ferry);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = UrlBuilder.buildUrl(UrlBuilder.UrlKey.CAUTION_FERRY, getContext());
                    pageFragment.startPage(WebViewFragment.newInstance(url, null), false);
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "ご注意（フェリー）", null, 0);
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A valid IC fare of "0" hides the IC icon and, below, the fare text. A valid "160" shows the
     * icon and the formatted amount. An invalid IC fare falls back to the plain fare without the
     * icon, and an empty or "0" fare hides the text.
     */
    private void bindFare(ImageView icIcon, TextView fareText, String fare, String icFare) {
        if (FareUtil.isValidFare(getContext(), icFare)) {
            if (TextUtils.equals(icFare, "0")) {
                icIcon.setVisibility(View.GONE);
            } else {
                icIcon.setImageResource(R.drawable.icon_ic);
                icIcon.setVisibility(View.VISIBLE);
            }
        } else {
            icIcon.setImageDrawable(null);
            icIcon.setVisibility(View.GONE);
            icFare = fare;
        }

        if (TextUtils.isEmpty(icFare) || TextUtils.equals(icFare, "0")) {
            fareText.setVisibility(View.GONE);
        } else {
            // FareUtil.formatFare may return an empty string, and the text is then hidden instead
            // of showing a bare currency label.
            icFare = FareUtil.formatFare(icFare);
            if (!TextUtils.isEmpty(icFare)) {
                fareText.setText(getContext().getString(R.string.common_yen, icFare));
                fareText.setVisibility(View.VISIBLE);
            } else {
                fareText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only NORMAL_SEARCH binds the buttons, matching the check in addBeforeAfterField. Other types
     * leave them as inflated.
     */
    private void bindBeforeAfterText(TextView beforeButton, TextView afterButton,
                                     BeforeAfterItem item, TransferResultDetailValue detailValue) {
        switch (this.searchType) {
            case NORMAL_SEARCH:
                if (item.hasBefore()) {
                    beforeButton.setVisibility(View.VISIBLE);
                    beforeButton.setText(pageFragment.getString(R.string.transfer_result_detail_before3));
                    bindResultSearchClick(beforeButton, detailValue, false);
                } else {
                    beforeButton.setVisibility(View.GONE);
                }
                if (item.hasAfter()) {
                    afterButton.setVisibility(View.VISIBLE);
                    afterButton.setText(pageFragment.getString(R.string.transfer_result_detail_after3));
                    bindResultSearchClick(afterButton, detailValue, true);
                } else {
                    afterButton.setVisibility(View.GONE);
                }
                break;
            default:
        }
    }

    /**
     * A tap opens a new result page for the previous or next departure. It passes the whole
     * routeValueList, the current coupon data and the search type from getSearchType, and sends
     * the matching event.
     */
    private void bindResultSearchClick(View button, final TransferResultDetailValue detailValue, final boolean isAfter) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferResultFragment nextFragment
                        = TransferResultFragment.newInstanceFromBeforeAfter(
                        transferCondition,
                        routeValueList,
                        detailValue,
                        couponData,
                        null,
                        getSearchType(isAfter),
                        false,
                        null);
                pageFragment.startPage(nextFragment, false);

                if (isAfter) {
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "1本後検索", null, 0);
                } else {
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "1本前検索", null, 0);
                }
            }
        });
    }

    /**
     * Maps the after flag to the search type sent with the before/after result request.
     */
    private UrlBuilder.SearchType getSearchType(boolean isAfter) {
        return isAfter ? UrlBuilder.SearchType.AFTER_SEARCH : UrlBuilder.SearchType.BEFORE_SEARCH;
    }

    private void bindSpecifiedTrain(TextView specifiedButton, final TransferResultSectionValue sectionValue) {
        MoveValue moveValue = sectionValue.getMoveValue();
        MoveValue.MethodValue methodValue = null;
        if (moveValue != null) {
            methodValue = moveValue.getMethodValue();
        }

        if (methodValue != null) {
            // Super express sections get the train label and flight sections the flight label.
            // When both flags hold, the flight label is set last and wins. Other methods return
            // before the button is shown.
            if (methodValue.isSuperExpress() || methodValue.isFlight()) {
                if (methodValue.isSuperExpress()) {
                    specifiedButton.setText(R.string.transfer_result_detail_specified_train);
                }
                if (methodValue.isFlight()) {
                    specifiedButton.setText(R.string.transfer_result_detail_specified_plain);
                }
            } else {
                return;
            }
        }
        specifiedButton.setVisibility(View.VISIBLE);
        if (!readOnly) {
            specifiedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-members are sent to the inducement page and members to train selection.
                    // The event label is the string "true" or "false".
                    boolean isLogin=AppProperty.isMember(pageFragment.getActivity());
                    if (!isLogin) {
                        pageFragment.startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.
                                ClientType.SPECIFIED_TRAIN), false);
                    } else {
                        SpecifiedTrainSelectTimetableFragment nextFragment
                                = SpecifiedTrainSelectTimetableFragment.newInstance(sectionValue, transferCondition);
                        pageFragment.startPage(nextFragment, false);
                    }
                    AnalyticsTracker.sendEvent(pageFragment.getActivity(),
                            "乗換検索結果詳細操作",
                            "列車・便を指定", String.valueOf(isLogin), 0);

                }
            });
        }
    }

    /**
     * Null and empty strings both hide the view, so callers can pass unchecked values.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);

        }
    }

    /**
     * Returns the train detail name when present, else the travel line name, else "". The empty
     * result hides the train name view.
     */
    private String getTrainName(TravelLineValue.TravelLineDetailValue value,
                                TravelLineValue travelLineValue) {
        if (value != null && !TextUtils.isEmpty(value.getName())) {
            return value.getName();
        } else if (travelLineValue != null && !TextUtils.isEmpty(travelLineValue.getTravelLineName())) {
            return travelLineValue.getTravelLineName();
        } else {
            return "";
        }
    }

    /**
     * Free and limited users get no map link. The link uses the section's start location and start
     * node name, and the tap opens the map only when the host is a TransferResultDetailFragment.
     */
    private void bindStationMap(final TransferResultSectionValue sectionValue, final View itemLayout) {
        TransferResultSectionValue.CoordinateValue coordinateValue = null;

        if (AppProperty.isFreeUser(getContext()) || AppProperty.isLimitedUser(getContext())) {
            return;
        }

        coordinateValue = sectionValue.getStartLocationValue();
        if (coordinateValue != null) {
            final TransferResultSectionValue.CoordinateValue coordinate = coordinateValue;
            View stationMapView = itemLayout.findViewById(R.id.transfer_result_detail_goal_station_map);
            stationMapView.setVisibility(View.VISIBLE);
            stationMapView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageFragment instanceof TransferResultDetailFragment) {
                        BasePageActivity activity = pageFragment.getPageActivity();
                        activity.openMapAroundStation(activity, sectionValue.getStartNodeName(), String.valueOf(coordinate.getLatitude()), String.valueOf(coordinate.getLongitude()));
                        AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(到着駅/駅セクション内)", 0);
                    }
                }
            });
        }
    }




    /**
     * Unlike setTextOrHide, this always shows the view, even for an empty string.
     */
    private void setTextVisible(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(VISIBLE);
    }

    /**
     * Compares only the parsed host. A template without an authority has a null host and returns
     * false.
     */
    private boolean isTotalNaviUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return TextUtils.equals(host, "totalnavisearch");
    }

    /**
     * A template whose host matches is filled with the goal node name, the goal node id and the
     * goal time cut to minutes (yyyyMMddHHmm), in that order. Any other template is returned
     * unchanged.
     */
    private String formatTotalNaviUrl(String urlFormat, TransferResultSectionValue sectionValue) {
        if (isTotalNaviUrl(urlFormat)) {
            return String.format(urlFormat,
                    sectionValue.getGoalNodeName(),
                    sectionValue.getGoalNodeId(),
                    DateUtil.convert(sectionValue.getGoalDateTime(),
                            DateFormatType.DATETIME_yyyyMMddHHmmss,
                            DateFormatType.DATETIME_yyyyMMddHHmm)
            );
        }
        return urlFormat;
    }

    /**
     * Color.parseColor throws for text it cannot parse, and the catch turns that, or a null
     * argument, into -1, which the callers check.
     */
    private int parseLineColor(String colorText) {
        int colorInt;
        try {
            colorInt = Color.parseColor(colorText);
        } catch (Exception e) {
            colorInt = -1;
        }
        return colorInt;
    }

    /**
     * Walk, flight, ferry, bus and car use fixed drawables, checked in that order. A transfer
     * method looks up a drawable named after the icon name without its last four characters, so
     * "line_icon.png" becomes "line_icon". A name of four characters or fewer gives -1.
     */
    private int getMoveIconRes(String iconName, MoveValue.MethodValue methodValue) {
        int resId = -1;
        if (methodValue != null) {
            if (methodValue.isWalk()) {
                resId = R.drawable.cmn_icon_walk;
            } else if (methodValue.isFlight()) {
                resId = R.drawable.cmn_icon_airplane;
            } else if (methodValue.isFerry()) {
                resId = R.drawable.cmn_icon_ferry;
            } else if (methodValue.isBus()) {
                resId = R.drawable.cmn_icon_bus;
            } else if (methodValue.isCar()) {
                resId = R.drawable.cmn_icon_car;
            } else if (methodValue.isTransfer() && !TextUtils.isEmpty(iconName) && iconName.length() > 4) {
                String subStr = iconName.substring(0, iconName.length() - 4);
                // getIdentifier returns 0 when no drawable of that name exists.
                resId = getResources().getIdentifier(subStr, "drawable", getContext().getPackageName());
            }
        }
        return resId;
    }

    /**
     * Returns the drawable of the first WeatherIcon whose type equals the status type, or -1 when
     * none matches. value must be non-null.
     */
    private int getWeatherIconRes(WeatherValue.WeatherStatusValue value) {
        WeatherIcon[] icons = WeatherIcon.values();
        int resId = -1;
        for (WeatherIcon icon : icons) {
            if (TextUtils.equals(value.getWeatherType(), icon.getType())) {
                resId = icon.getResId();
                break;
            }
        }
        return resId;
    }

    /**
     * Each keyword adds its icon at most once, always in the order elevator, escalator, stairs. A
     * message naming none of them gives an empty list, and the caller then hides the icon row.
     */
    private List<Integer> getBarrierFreeIcons(String message) {
        List<Integer> resIdList = new ArrayList<>();
        if (message.indexOf("エレベータ") != -1) {
            resIdList.add(R.drawable.trn_resultdetail_icon_elv_normal);
        }

        if (message.indexOf("エスカレータ") != -1) {
            resIdList.add(R.drawable.trn_resultdetail_icon_esc_normal);
        }

        if (message.indexOf("階段") != -1) {
            resIdList.add(R.drawable.trn_resultdetail_icon_sta_normal);
        }
        return resIdList;
    }

    /**
     * Members get the inner map page and non-members the inducement page for inner images.
     */
    private void openInnerMap(TransferResultSectionValue.InnerMapValue innerMapValue) {
        // ログインユーザのみ見える
        if (AppProperty.isMember(pageFragment.getActivity())) {
            pageFragment.startPage(StationInnerMapFragment.newInstance(innerMapValue), false);
        } else {
            pageFragment.startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.INNER_IMAGE), false);
        }
    }

    /**
     * Runs the action of one menu item, for taps on menu rows and for clicks from the fare
     * breakdown page. Each case opens a page, app or browser and sends its event.
     */
    void onMenuItemClick(MenuItem item) {
        switch (item) {
            case FARE_DETAIL:
                TransferResultFareDetailFragment fragment = TransferResultFareDetailFragment.newInstance(mSectionList, mDetailValue.getFareDetailList());
                // The fare breakdown page gets this view as its listener, so its menu clicks come
                // back to this method.
                fragment.setSectionClickListener(this);
                // 遷移
                pageFragment.startPage(fragment, false);
                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "運賃・料金内訳", null, 0);
                break;
            case FARE_MEMO:
            	pageFragment.startPage(FareMemoEditFragment.newInstance(mDetailValue , resultValue.getFareMemoInfo()), false);
            	AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "交通費メモ", null, 0);
            	break;
            case LINE:
                // LINEアプリがインストールされているか確認
                if (pageFragment != null && pageFragment.getActivity() != null) {
                    // When the app is missing, a toast is shown and nothing is shared. Otherwise
                    // only a TransferResultDetailFragment host can share.
                    if (pageFragment.getActivity() != null && !AppInstallChecker.isLineInstalled(pageFragment.getActivity())) {
                        Toast.makeText(pageFragment.getActivity(), pageFragment.getActivity().getString(R.string.transfer_result_detail_share_line_not_installed), Toast.LENGTH_SHORT).show();
                        AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "LINEで送る", "LINE未インストール", 0);
                    } else if (pageFragment instanceof TransferResultDetailFragment) {
                        TransferResultDetailFragment detailFragment = (TransferResultDetailFragment) pageFragment;
                        // Before setShortUrl is called, the host gets the original URL from the
                        // SNS info through shareTransferUrl. Afterwards the stored short URL is
                        // shared with the route.
                        if (shortUrl == null) {
                            detailFragment.shareTransferUrl(RouteShareTarget.LINE, mDetailValue, mDetailValue.getSNSInfoValue().getOriginalUrl(), pageFragment.getActivity());
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "LINEで送る", "shorturl作成", 0);
                        } else {
                            detailFragment.shareTransferResult(RouteShareTarget.LINE, resultValue, mDetailValue, shortUrl);
                            AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "LINEで送る", "LINE起動", 0);
                        }
                    }
                }
                break;
            case PASS:
                // mRouteIndex tells the pass fare page which route's pass info to use.
                pageFragment.startPage(TransferPassFareFragment.newInstance(transferCondition, resultValue.getPassInfo(), mRouteIndex), false);
                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "定期券運賃を調べる", null, 0);
                break;
            case CROWD:
                // Premium members launch the app, and others get its web page.
                if (AppProperty.isPremiumMember(pageFragment.getActivity())) {
                    new KomirepoLauncher().launchApp(pageFragment.getActivity(), true, true);
                } else {
                    new KomirepoLauncher().openWebPage(pageFragment.getActivity(), true);
                }
                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "こみれぽリンク", null, 0);
                break;
            case RETURN_ROUTE_SEARCH:
                ActivityIntentBuilder returnRouteIntentBuilder = new ActivityIntentBuilder(pageFragment.getActivity());
                // The return search uses the reversed search conditions and the current detour
                // list. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity
                // to the top instead of stacking a new one.
                returnRouteIntentBuilder.setSearchData(transferCondition.createReversed());
                returnRouteIntentBuilder.setDetourRailInfoList((ArrayList) railInfoList);
                returnRouteIntentBuilder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pageFragment.startActivity(returnRouteIntentBuilder.createIntent());
                Toast.makeText(pageFragment.getActivity(), R.string.transfer_result_detail_reroute_toast_text, Toast.LENGTH_SHORT).show();
                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "帰り道を検索", null, 0);

                break;

            case TAXI:
                    // The taxi URL is built with the transfer detail origin and opened through a
                    // browsable chooser. Reaching the default case after it has no further effect.
                    String url = UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetail);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    pageFragment.startActivity(Intent.createChooser(intent, null));
                AnalyticsTracker.sendEvent(pageFragment.getActivity(), "乗換検索結果詳細操作", "タクシーを呼ぶ", "セクション内", 0);
            default:
                break;
        }
    }

    //タクシーリンクの表示更新
    public void showTaxiLink(final MenuItem item, boolean enabled  ) {
        // The flag is stored even when no row is added. A row is appended only when no taxi row
        // exists yet, the feature is enabled and the menu was built. The row lands after all other
        // menu rows.
        taxiLinkEnabled = enabled;
        if (!taxiSubTextShown && taxiLinkEnabled && menuLayout != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            menuLayout.setLayoutParams(params);
            View itemView;
            if (AppProperty.isPremiumMember(pageFragment.getPageActivity())) {
                itemView = mInflater.inflate(R.layout.cmn_list_item_three_line, null);
            } else {
                itemView = mInflater.inflate(R.layout.cmn_list_item_two_line, null);
            }
            // アイコン
            int iconId = item.getIconRes();
            ImageView icon = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon);
            if (iconId == -1) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(iconId);
                icon.setVisibility(View.VISIBLE);
            }

            // テキスト
            TextView menuTextView = (TextView) itemView.findViewById(R.id.cmn_list_item_text);
            menuTextView.setText(item.getTitleRes());

            // サブテキスト
            TextView subTextView = (TextView) itemView.findViewById(R.id.cmn_list_item_sub_text);
            subTextView.setText(R.string.transfer_result_detail_taxi_link_sub_text);
            subTextView.setVisibility(View.VISIBLE);

            // The right icon is made visible with whatever image its layout gives it.
            ImageView rightIcon = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon_right);
            rightIcon.setVisibility(View.VISIBLE);

            menuLayout.addView(itemView);
            taxiSubTextShown = true;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(item);
                }
            });
        }
    }

    /**
     * Replaces the coupon data that later before/after taps pass to the new result page. Rows
     * already built read it at tap time.
     */
    void setCouponData(MediaCouponInfeedAdDataList couponData) {
        this.couponData = couponData;
    }

    /**
     * Once set, the next LINE tap shares with this URL instead of passing the original URL.
     */
    void setShortUrl(String url) {
        this.shortUrl = url;
    }
}
