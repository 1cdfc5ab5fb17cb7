/*
 * Runs the transfer search top screen: each static factory packs a fresh TransferTopState plus
 * optional extras into the argument Bundle, and onCreate turns those extras into the screen's
 * starting input. The extras are a re-search condition, a keyword to analyse, a preset station
 * input, a detour rail list and a specified train. The TransferTopState is the shared screen
 * state; start, goal and via stations and cached ad parameters written into it stay with the
 * fragment's arguments. On every resume the fragment refreshes the navigation button, loads the ad
 * banner (cached SDK parameters, a fetched ad config, or a fixed banner as fallback) and, if the
 * input is valid and its start or goal differs from the last history entry, starts a background
 * preload of the route search.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.history.SearchHistory;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.BeforehandSearchService;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railmap.StationSelectRailMapFragment;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearcher;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout;
import com.sysazo.ui.widget.AdBannerLayout;
import com.sysazo.util.DateUtil;
import com.sysazo.util.NavigationItems;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乗換Topフラグメント
 */
public class TransferTopFragment extends TransferTopBaseFragment implements TransferTopContract.TransferTopListener,
        AdBannerBaseFrameLayout.AdBannerHost {

    /**
     * Argument keys for the optional extras; the newInstance... factories write them and onCreate
     * reads them back.
     */
    private static final String BUNDLE_KEY_TEXT_KEYWORD = "TransferTopFragment.BUNDLE_KEY_TEXT_KEYWORD";

    private static final String BUNDLE_KEY_DETOUR_RAIL_LIST = "TransferTopFragment.BUNDLE_KEY_DETOUR_RAIL_LIST";

    private static final String BUNDLE_KEY_RESEARCH_DATE = "TransferTopFragment.BUNDLE_KEY_RESEARCH_DATE";

    private static final String BUNDLE_KEY_STATION_INFO = "TransferTopFragment.BUNDLE_KEY_STATION_INFO";

    private static final String BUNDLE_KEY_SPECIFIED_TRAIN = "TransferTopFragment.BUNDLE_KEY_SPECIFIED_TRAIN";

    /**
     * Created in initView, so it is null until the view exists; lifecycle methods check for that
     * before forwarding.
     */
    private AdBannerLayout adBannerLayout;

    /**
     * Parsed from the state's cached string on resume; an empty object is used if that string does
     * not parse.
     */
    private JSONObject adParams;

    /** 再検索の条件を反映した */
    private boolean searchConditionsApplied;

    /**
     * 画面の状態. 基底の引数と同じオブジェクト.
     */
    private TransferTopState getTopState() {
        return (TransferTopState) getArgs();
    }

    /**
     * The class name serves as the page tag, so all instances of this fragment share one tag.
     */
    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base setup runs first because getTopState depends on the arguments the base class
        // exposes.
        super.onCreate(savedInstanceState);

        // Guarantees a station input object exists before applySearchConditions and the keyword
        // listener write into it.
        if (getTopState().searchData == null) {
            getTopState().searchData = new TransferStationInfo();
        }

        // 再検索の場合は設定データを反映させる。
        TransferSearchData researchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_RESEARCH_DATE);
        // Re-search data goes into the inherited searchData field, which is a separate object from
        // the state's TransferStationInfo; applySearchConditions copies it across.
        if (researchData != null) {
            searchData = researchData;
            applySearchConditions();
        }

        // キーワードがあればプログレスダイアログを表示し、キーワードを解析する。
        String keyword = getArguments().getString(BUNDLE_KEY_TEXT_KEYWORD);
        // Keyword analysis starts here, after any re-search conditions; its listener later
        // overwrites start and goal with the parsed stations.
        if (!TextUtils.isEmpty(keyword)) {
            // キーワード検索
            startKeywordSearch(keyword);
        }

        // 駅情報があれば駅入力に反映させる
        Serializable stationInfo = getArguments().getSerializable(BUNDLE_KEY_STATION_INFO);
        // A passed station input replaces the state's whole input object, not single stations; the
        // factories never combine it with a keyword or re-search data.
        if (stationInfo != null) {
            getTopState().searchData = (TransferStationInfo) stationInfo;
        }

        // 迂回路線情報
        railInfoList = (List<RailInfoDetailData>) getArguments().getSerializable(BUNDLE_KEY_DETOUR_RAIL_LIST);

        // 指定列車情報
        specifiedTrain = (SpecifiedTrainData) getArguments().getSerializable(BUNDLE_KEY_SPECIFIED_TRAIN);
    }

    /**
     * 再検索の設定を反映する。
     */
    private void applySearchConditions() {
        // Set only when today's date is strictly after the search date.
        boolean dateOver;

        // Formatting now as yyyyMMdd and parsing it back drops the time, so the comparison is by
        // calendar day only.
        Calendar today = DateUtil.parseCalendar(
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd),
                DateUtil.DateFormatType.DATETIME_yyyyMMdd.getPattern());
        // The stored yyyyMMddHHmm value is reduced to yyyyMMdd the same way, so an earlier hour
        // today is not treated as past.
        Calendar resultSearchDate = DateUtil.parseCalendar(
                DateUtil.convert(
                        searchData.getDateTime(),
                        DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm,
                        DateUtil.DateFormatType.DATETIME_yyyyMMdd),
                DateUtil.DateFormatType.DATETIME_yyyyMMdd.getPattern());

        // If either date fails to parse, the stored date-time is kept unchanged.
        if (resultSearchDate != null && today != null) {
            dateOver = today.after(resultSearchDate);
        } else {
            dateOver = false;
        }

        // Example: a search saved on the previous day is moved to the current date-time, while one
        // saved for any time today keeps its original value.
        if (dateOver) {
            // 検索日時が経過している場合、現在日時で制約条件を作成し直す
            searchData.setDateTime(DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm));
        }
        // The condition is rebuilt after any date correction so it carries the final date-time
        // with the saved basis type.
        dateTimeCondition = new DateTimeCondition(searchData.getDateTime(), BasisType.fromValue(searchData.getBasisType()));
        dateTimeSpecified = true;
        searchConditionsApplied = true;
        getTopState().searchData.setStartStation(searchData.getStartNode());
        getTopState().searchData.setGoalStation(searchData.getGoalNode());
        // All via slots are cleared first so via stations left in the state from earlier input do
        // not remain when the re-search has fewer.
        getTopState().searchData.setVia1Station(null);
        getTopState().searchData.setVia2Station(null);
        getTopState().searchData.setVia3Station(null);
        List<NodeData> nodeList = searchData.getViaNodes();
        if (nodeList != null) {
            // Only the first three via nodes map to slots; the default branch ignores the rest,
            // and an empty list leaves all three cleared.
            for (int i = 0; i < nodeList.size(); i++) {
                switch (i) {
                    case 0:
                        getTopState().searchData.setVia1Station(nodeList.get(i));
                        break;
                    case 1:
                        getTopState().searchData.setVia2Station(nodeList.get(i));
                        break;
                    case 2:
                        getTopState().searchData.setVia3Station(nodeList.get(i));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_transfer_top, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The action bar title is set before inflating, and initView binds the base views and
        // creates the banner.
        setupActionBar(R.string.navigation_item_transfer);

        View layout = inflater.inflate(R.layout.fragment_transfer_top, container, false);

        initView(layout);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Forwarded only if onCreateView ran, since the banner is created there.
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adBannerLayout != null) {
            adBannerLayout.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // ナビゲーションボタンの更新
        FragmentActivity activity = getActivity();
        // The navigation button is highlighted only when the host is TopActivity; other hosts are
        // left alone.
        if (activity instanceof TopActivity) {
            ((TopActivity) activity).setNavigationButton(NavigationItems.NavigationItem.TRANSFER);
        }
        // Runs on every resume; after the first successful SDK response the cached parameters
        // avoid another network request.
        loadAdBanner();

        // 条件更新
        if (getView() != null) {
            // Condition icons are rebound on each resume so changes made on other screens show up.
            bindConditionIcons(getView().findViewById(R.id.trn_top_setcond));
        }

        // 経路検索のプリロードを行う
        if (getTopState().searchData.validate() == TransferStationInfo.InputErrorType.NO_ERROR) {
            // バックグラウンド検索
            BeforehandSearchService beforehandSearchService = getPageActivity().getBeforehandSearchService();
            // Preloading is skipped without the service; buildSearchData then replaces the
            // inherited searchData, including any re-search data copied in onCreate.
            if (beforehandSearchService != null) {
                searchData = buildSearchData();
                String newStartNodeId = searchData.getStartNode().getNodeId();
                String newGoalNodeId = searchData.getGoalNode().getNodeId();
                String beforeStartNodeId = SearchHistory.getLastStartNodeId(getActivity());
                String beforeGoalNodeId = SearchHistory.getLastGoalNodeId(getActivity());
                // TextUtils.equals treats two nulls as equal, so a missing history only triggers a
                // preload when the new id is non-null. A preload starts when either the start or
                // the goal differs from the last search.
                if (!TextUtils.equals(newStartNodeId, beforeStartNodeId) || !TextUtils.equals(newGoalNodeId, beforeGoalNodeId)) {
                    // プリロード開始
                    beforehandSearchService.startSearch(searchData, specifiedTrain, AppProperty.isAdRemoved(getContext()));
                }
            }
        }
    }

    private void loadAdBanner() {
        // Stops early when the base class reports the fragment unusable, before any view or
        // network work.
        if (isInvalidityFragment()) {
            return;
        }

        if (!shouldShowAd()) {
            // Ads disabled or removed hides the banner, and no request is made.
            adBannerLayout.setVisibility(View.GONE);
            return;
        }

        // Parameters cached by an earlier SDK response go straight to requestAd with no network
        // call.
        if (hasCachedAdParams()) {
            try {
                adParams = new JSONObject(getTopState().cachedAdParams);
            } catch (JSONException e) {
                // A cached string that does not parse still yields an ad request, with empty
                // parameters.
                adParams = new JSONObject();
            }
            adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_TOP, adParams);
        } else {
            ContentsSearcher contentsSearcher = new ContentsSearcher();
            contentsSearcher.setCallback(createSearchCallback());

            URL adBannerUrl;
            try {
                BasePageActivity activity = getPageActivity();
                // Index 0 is the tile X and index 1 the tile Y of the activity's location.
                int[] tileXY = activity.getLocationTileXY();
                int tileX = tileXY[0];
                int tileY = tileXY[1];
                String searchKey = activity.getTransferApplication().getAccessKey();
                boolean isRouteBlur = activity.getTransferApplication().isRouteBlur();
                adBannerUrl = new URL(UrlBuilder.buildAdUrl(searchKey, tileX, tileY, isRouteBlur));
                if (adBannerUrl != null) {
                    contentsSearcher.search(getActivity(), adBannerUrl);
                }
            } catch (MalformedURLException e) {
                // A URL that cannot be built falls back to the fixed banner, the same as a failed
                // request.
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }
        }
    }

    private SearchCallback createSearchCallback() {
        return new SearchCallback() {
            @Override
            public void onBackgroundParseContents(SearchResult contentsResult) {

            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                // Content errors and transport failures both show the fixed banner, so the slot is
                // never left empty.
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchFinish(SearchResult contentsResult) {
                // Only a successful result with type "sdk" and an adParams object gets an SDK ad;
                // anything else reaches the fixed banner below.
                if (contentsResult.isSuccess()) {
                    JSONObject jsonObject = contentsResult.getJson();
                    // The type of Json is SDK.
                    if (jsonObject.optString("type").equals("sdk") && jsonObject.optJSONObject("adParams") != null) {
                        JSONObject adParams = jsonObject.optJSONObject("adParams");
                        adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_TOP, adParams);
                        // Caching the parameters in the screen state lets later resumes take the
                        // hasCachedAdParams path.
                        getTopState().cachedAdParams = adParams.toString();
                        return;
                    }
                }
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchStart() {
            }
        };
    }

    private boolean hasCachedAdParams() {
        // Any non-null string counts as cached, an empty one included; its parsing is left to
        // loadAdBanner.
        return getTopState().cachedAdParams != null;
    }

    private boolean shouldShowAd() {
        // Both conditions must hold: ads enabled in the app and not removed by the user.
        return AppProperty.isAdEnabled(getActivity()) && !AppProperty.isAdRemoved(getActivity());
    }

    public static TransferTopFragment newInstance() {

        Bundle args = new Bundle();
        // Every factory stores a fresh TransferTopState under this key, and getTopState casts the
        // base arguments to that type.
        args.putSerializable("TransferTopBaseFragment.BUNDLE_KEY_VALUE", new TransferTopState());

        TransferTopFragment fragment = new TransferTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The dialog passed in is the one startKeywordSearch showed, and each callback dismisses it
     * before updating the screen.
     */
    private TransferSearcher.SearchListener createRouteSearchListener(final ProgressDialogFragment progressDialog) {
        return new TransferSearcher.SearchListener() {

            @Override
            public void onInputError() {
                // エラーダイアログ表示
                progressDialog.dismiss();
                ErrorDialogFragment dialog = ErrorDialogFragment.create(R.string.input_error_dialog_title, R.string.sugumoji_error_text, R.string.common_ok, -1);
                showDialogFragment(dialog, DialogType.ERROR.getRequestCode());
            }

            @Override
            public void onAnalyzeError() {
                // エラーダイアログ表示
                progressDialog.dismiss();
                AlertDialogFragment dialog = AlertDialogFragment.create(null, getString(R.string.analyze_err_message), R.string.common_ok, -1);
                showDialogFragment(dialog, DialogType.ERROR.getRequestCode());
            }

            @Override
            public void onSearchResult(NodeData startStation, NodeData goalStation, DateTimeCondition dateTime, boolean isStationParseError) {
                // プログレスダイアログを消して検索画面に反映
                progressDialog.dismiss();
                // Both parsed stations replace the current input, even if the keyword named only
                // one of them.
                getTopState().searchData.setStartStation(startStation);
                getTopState().searchData.setGoalStation(goalStation);
                // Without a date-time in the keyword the previous condition stays.
                if (dateTime != null) {
                    TransferTopFragment.this.dateTimeCondition = dateTime;
                    TransferTopFragment.this.dateTimeSpecified = true;
                }
                // Views are refreshed from the updated state before the date-time text is rebuilt
                // from the possibly new condition.
                contract.setupViews();
                dateTimeView.setText(buildDateTimeText());

                // Stations parsed so far stay applied; the alert only tells the user the station
                // part failed.
                if (isStationParseError) {
                    // 駅の解析に失敗した場合はアラートを表示する
                    AlertDialogFragment dialog = AlertDialogFragment.create(null, getString(R.string.analyze_station_err_message), R.string.common_ok, -1);
                    showDialogFragment(dialog, DialogType.ERROR.getRequestCode());
                }
            }
        };
    }

    /**
     * 再検索用のインスタンスを取得する.
     *
     * @param searchData         再検索用のデータ
     * @param specifiedTrainData 指定列車情報
     * @param detourRailList     迂回路線情報
     */
    public static BasePageFragment newInstanceWithResearch(TransferSearchData searchData, SpecifiedTrainData specifiedTrainData,
                                                           ArrayList<RailInfoDetailData> detourRailList) {
        Bundle args = new Bundle();
        args.putSerializable("TransferTopBaseFragment.BUNDLE_KEY_VALUE", new TransferTopState());
        // The date-time of this data is checked in applySearchConditions and moved to now if its
        // day has passed.
        args.putSerializable(BUNDLE_KEY_RESEARCH_DATE, searchData);
        // Passed as an ArrayList so it can be stored as a Serializable; onCreate casts it back to
        // a List.
        args.putSerializable(BUNDLE_KEY_DETOUR_RAIL_LIST, detourRailList);
        args.putSerializable(BUNDLE_KEY_SPECIFIED_TRAIN, specifiedTrainData);

        TransferTopFragment fragment = new TransferTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 駅情報を引数に使用してフラグメントを取得する.
     *
     * @param stationInfo 設定する駅情報
     */
    public static BasePageFragment newInstanceWithStationInfo(TransferStationInfo stationInfo) {
        Bundle args = new Bundle();
        args.putSerializable("TransferTopBaseFragment.BUNDLE_KEY_VALUE", new TransferTopState());
        // Stored as the whole station input object; onCreate swaps it in for the state's input.
        args.putSerializable(BUNDLE_KEY_STATION_INFO, stationInfo);

        TransferTopFragment fragment = new TransferTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * 列車情報を引数に使用してフラグメントを取得する.
     *
     * @param specifiedTrainData 列車情報
     */
    public static BasePageFragment newInstanceWithSpecifiedTrain(SpecifiedTrainData specifiedTrainData) {
        Bundle args = new Bundle();
        args.putSerializable("TransferTopBaseFragment.BUNDLE_KEY_VALUE", new TransferTopState());
        // Only the train is set; the rail map button and the preload both read it from the
        // inherited specifiedTrain field.
        args.putSerializable(BUNDLE_KEY_SPECIFIED_TRAIN, specifiedTrainData);

        TransferTopFragment fragment = new TransferTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * キーワードでインスタンスを取得する.
     *
     * @param keyword 検索キーワード
     */
    public static BasePageFragment newInstanceWithKeyword(String keyword) {
        Bundle args = new Bundle();
        args.putSerializable("TransferTopBaseFragment.BUNDLE_KEY_VALUE", new TransferTopState());
        // onCreate starts analysis only for a non-empty keyword, so an empty string yields a plain
        // top screen.
        args.putSerializable(BUNDLE_KEY_TEXT_KEYWORD, keyword);

        TransferTopFragment fragment = new TransferTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * キーワード検索を開始する.
     */
    private void startKeywordSearch(String keyword) {
        // The progress dialog is shown before the search starts, so each listener callback has an
        // open dialog to dismiss.
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.analyze_connecting));
        showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());
        new TransferSearcher(getActivity(), createRouteSearchListener(progressDialog))
                .search(keyword);
    }

    private void initView(View view) {
        // Base views are bound first because the listeners and banner set up below depend on the
        // inflated layout.
        bindViews(view);

        // 路線図ボタン
        View railMapBtn = view.findViewById(R.id.trn_top_btn_railmap);
        railMapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 路線図
                boolean hasSpecifiedTrain = specifiedTrain != null;
                // The current station input and whether a train is specified go to the rail map
                // picker, which is started for a result with request code 1.
                startPageForResult(StationSelectRailMapFragment.newInstance(getTopState().searchData, hasSpecifiedTrain), 1);

                AnalyticsTracker.sendEvent(getActivity(), "乗換検索TOP操作", "路線図起動", null, 0L);
            }
        });

        // onCreateView can run again for the same fragment, so the previous banner is destroyed
        // before a new one replaces it.
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
        adBannerLayout = createAdBannerLayout(view, this);
    }
}
