/*
 * Shows the result of a transfer route search as a tab pager: page 0 is a summary and each later
 * page is one route of the result. The result comes from the arguments (bookmark or notification),
 * from a finished prefetch in BeforehandSearchService, or from the fragment's own network search.
 * Each path stores it in the ResultHolder and the transferResult field, and setupResultContents
 * then runs, either from onViewCreated or from a search callback. setupResultContents builds the
 * tabs and starts side requests for taxi allocation, media coupons and the ad banner, whose
 * callbacks save values in fields and announce them by local broadcast for the banner and child
 * pages to read back. The fragment also handles station-detail dialog actions, re-search by date
 * or from a station, route sharing through a short URL, shortcuts and history saving.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.util.StringUtils;
import com.sysazo.search.condition.BasisType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.BeforehandSearchService;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.timetable.TimetableProvider;
import com.sysazo.ui.activity.BaseTransferActivity;
import com.sysazo.ui.activity.PostCongestionActivity;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.ad.FacebookAdView;
import com.sysazo.ui.fragment.contents.alarn.AlarmData;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmSettingFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkHistorySaver;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.datetime.DateTimeSettingDialogFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationData;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.BeforeAfterList;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponContentsValueParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdData;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponItem;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout;
import com.sysazo.ui.widget.AdBannerLayout;
import com.sysazo.ui.widget.ImageViewListLayout;
import com.sysazo.ui.widget.ShortcutTutorial;
import com.sysazo.util.AppInstallChecker;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.ContentsParser;
import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.util.LocalSettings;
import com.sysazo.uuid.UuidHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 乗換え検索結果画面
 */
public class TransferResultFragment extends BasePageSearchFragment implements DialogFragmentListener, DateTimeSettingDialogFragment.OnDateTimeSetListener, ResultNavigator, AdBannerBaseFrameLayout.AdBannerHost {

    /**
     * Argument keys. Each factory puts only a subset of them, and onCreate reads all of them back,
     * so a key a factory omits comes back as null, false or 0. Several strings carry a different
     * class name as prefix; only the string value is used, and changing one would stop a fragment
     * restored by the system from reading arguments saved under the old value.
     */
    private static final String BUNDLE_KEY_SEARCH_DATA = "TransitResultFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_VALUE = "TransitResultFragment.BUNDLE_KEY_VALUE";
    private static final String BUNDLE_KEY_BOOKMARK_DATA = "TransitResultFragment.BUNDLE_KEY_BOOKMARK_DATA";
    private static final String BUNDLE_KEY_INSTANCE_ID = "TransitResultFragment.BUNDLE_KEY_INSTANCE_ID";
    private static final String BUNDLE_KEY_SPECIFIED_TRAIN = "TransitResultFragment.BUNDLE_KEY_SPECIFIED_TRAIN";
    private static final String BUNDLE_KEY_DETOUR_RAILINFO_LIST = "TransitResultFragment.BUNDLE_KEY_DETOUR_RAILINFO_LIST";
    private static final String BUNDLE_KEY_RESULT = "TransitResultFragment.BUNDLE_KEY_RESULT";
    private static final String BUNDLE_KEY_RESEARCH_DATE = "TransitResultFragment.BUNDLE_KEY_RESEARCH_DATE";
    private static final String BUNDLE_KEY_IS_RESEARCH = "TransitResultFragment.BUNDLE_KEY_IS_RESEARCH";
    private final static String BUNDLE_KEY_ROUTE_PARAM = "TransitResultBeforeAfterFragment.BUNDLE_KEY_ROUTE_PARAM";
    private final static String BUNDLE_KEY_IS_FROM_NOTIFICATION = "BUNDLE_KEY_IS_FROM_NOTIFICATION";
    private static final String BUNDLE_KEY_SEARCH_TYPE = "BUNDLE_KEY_SEARCH_TYPE";
    private final static String BUNDLE_KEY_ROUTE_ID = "BUNDLE_KEY_ROUTE_ID";
    private final static String BUNDLE_KEY_BEFORE_AFTER_LIST = "BUNDLE_KEY_BEFORE_AFTER_LIST";
    private final static String BUNDLE_KEY_MEDIA_COUPON_DATA = "BUNDLE_KEY_MEDIA_COUPON_DATA";
    private final static String BUNDLE_KEY_FROM_BOOKMARK = "BUNDLE_KEY_FROM_BOOKMARK";
    private final static String BUNDLE_KEY_TRANSFER_RESULT_VALUE = "BUNDLE_KEY_TRANSFER_RESULT_VALUE";

    /**
     * Values of the resultType field of coupon and ad entries. The coupon callback and
     * onCreateView compare data.resultType with getResultType() through TextUtils.equals, so the
     * strings must match the parsed value exactly, including case.
     */
    enum AdResultType {
        GOURMET_SPOT("gourmetSpot"),
        GOURMET_COUPON("gourmetCoupon"),
        INFEED_AD("infeedAd"),
        FACEBOOK_SDK_AD("FacebookSDKAd");

        private String resultType;

        AdResultType(String type) {
            resultType = type;
        }

        public String getResultType() {
            return resultType;
        }
    }

    /**
     * Read lazily from the arguments by getResultHolder. Search callbacks and onCreate write the
     * result into it, and hasTransferResult checks it.
     */
    private ResultHolder resultHolder;
    private BroadcastReceiver resultReceiver;
    /**
     * JSON params of an SDK banner, set by the section ad callback when the response type is
     * "sdk"; passed to adBannerLayout.requestAd.
     */
    private JSONObject adParams;
    /**
     * Banner response from requestResultSummary, already decoded to a UTF-8 string in the
     * background; shown when adBannerIsSdk is false.
     */
    private SearchResult adBannerResult;
    /**
     * Chooses between the two banner sources: true means requestAd with adParams, false means the
     * fetched adBannerResult.
     */
    private boolean adBannerIsSdk;
    /**
     * Working copy of the result. Every path that sets the holder's result assigns this field
     * right after, and setupResultContents and the dialog, share and menu code read this field.
     */
    private TransferResultValue transferResult;
    // ルート詳細URLを保持しておく変数
    private String shortUrl;
    /**
     * Either supplied in the arguments by newInstanceFromBeforeAfter or filled by the coupon
     * callback; while non-null, setupResultContents does not request coupons again.
     */
    private MediaCouponInfeedAdDataList mediaCouponData;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private TransferResultPagerAdapter pagerAdapter;
    /**
     * True for a re-search; chooses the re-search menu and is handed to the pager adapter and to
     * newInstanceWithDetour in startResearchPage.
     */
    private boolean research = false;
    /**
     * Set only by newInstanceFromBookmark; makes setupResultContents take the search type saved in
     * the result instead of the argument.
     */
    private boolean fromBookmark = false;
    private TransferSearchData searchData;
    private Bookmark bookmarkData;
    private List<RailInfoDetailData> detourRailInfos;
    private SpecifiedTrainData specifiedTrain;
    // 前後の列車結果
    private ArrayList<BeforeAfterItem> beforeAfterList;
    private AppBarLayout appBar;
    private Toolbar mToolbar;
    private boolean fromNotification;
    /**
     * Route index as a string, used when the screen opens from a notification; setupTabs parses it
     * with Integer.valueOf, so a non-numeric value throws NumberFormatException there.
     */
    private String routeId;
    /**
     * Route list captured in setupResultContents; researchFromStation reads from it before falling
     * back to transferResult.
     */
    private ArrayList<TransferResultDetailValue> detailValues;
    private AdBannerLayout adBannerLayout;
    /**
     * onCreate overwrites this with SearchType.fromValue of the argument int, which reads as 0
     * when the factory did not put it; what fromValue maps 0 to is decided in UrlBuilder.
     */
    private UrlBuilder.SearchType searchType = UrlBuilder.SearchType.NORMAL_SEARCH;
    private FacebookAdView facebookAdView;
    /**
     * The route a before/after search is anchored on; buildSearchUrl passes it to
     * buildBeforeAfterSearchUrl for BEFORE_SEARCH and AFTER_SEARCH.
     */
    private TransferResultDetailValue routeParam;
    /**
     * Last section of the first route, recorded when it is the goal so the coupon callback can
     * attach it to the coupon list it receives.
     */
    private TransferResultSectionValue goalSection;
    /**
     * Set only by the taxi allocation callback from its Boolean result and read through
     * isTaxiAllocated.
     */
    private boolean taxiAllocated = false;

    /**
     * Local broadcast actions, prefixed with the simple class name. The receiver built in onCreate
     * filters only ACTION_AD_BANNER_COMPLETED; the other actions are broadcast for receivers
     * registered for them.
     */
    private static final String ACTION_AD_BANNER_COMPLETED = TransferResultFragment.class.getSimpleName() + ".ACTION_AD_BANNER_COMPLETED";
    private static final String ACTION_COUPON_COMPLETED = TransferResultFragment.class.getSimpleName() + ".ACTION_COUPON_COMPLETED";
    private static final String ACTION_SHORT_URL_COMPLETED = TransferResultFragment.class.getSimpleName() + ".ACTION_SHORT_URL_COMPLETED";
    private static final String ACTION_FACEBOOK_AD_COMPLETED = TransferResultFragment.class.getSimpleName() + ".ACTION_FACEBOOK_AD_COMPLETED";
    private static final String ACTION_FACEBOOK_AD_FAILED = TransferResultFragment.class.getSimpleName() + ".ACTION_FACEBOOK_AD_FAILED";
    private static final String ACTION_TAXI_ALLOCATION_COMPLETED = TransferResultFragment.class.getSimpleName() + ".ACTION_TAXI_ALLOCATION_COMPLETED";

    /**
     * Public no-argument constructor, which the platform needs to recreate a fragment; callers use
     * the static factories so the arguments and ResultHolder are set.
     */
    @Deprecated
    public TransferResultFragment() {
    }

    /**
     * Serializable box kept in the arguments under BUNDLE_KEY_VALUE, so the search result is
     * stored with the fragment's arguments rather than only in a field.
     */
    private static final class ResultHolder implements Serializable {
        private TransferResultValue transferResult;
    }

    /**
     * 乗換検索結果を取得しているかが分かる
     */
    private boolean hasTransferResult() {
        // Checks the holder rather than the transferResult field, so it is true as soon as a
        // callback stores a result in the holder.
        return getResultHolder().transferResult != null;
    }

    private void setupResultContents() {
        // Callers make the holder's result non-null first. A route list of size 0 means there is
        // nothing to show, and the page goes back instead of building tabs.
        if (!isInvalidityFragment() && getResultHolder().transferResult.getRouteList().getValueList().size() != 0) {
            detailValues = getResultHolder().transferResult.getRouteList().getValueList();
            if (fromBookmark) {
                // A bookmarked result carries the search type that saveTransferHistory stored, so
                // a saved before/after result reopens with before/after tabs.
                searchType = UrlBuilder.SearchType.fromValue(transferResult.getSearchTypeValue());
            }
            // Before/after results need an adapter built with that search type, so a new adapter
            // replaces the one from onCreateView; every other type reuses that adapter through
            // setupPagerAdapter.
            if (searchType == UrlBuilder.SearchType.BEFORE_SEARCH || searchType == UrlBuilder.SearchType.AFTER_SEARCH) {
                pagerAdapter = new TransferResultPagerAdapter(getActivity(), getChildFragmentManager(), research, bookmarkData, (ArrayList<RailInfoDetailData>) detourRailInfos, searchType);
                pagerAdapter.setSearchData(searchData);
                if (beforeAfterList != null) {
                    transferResult.setBeforeAfterList(new BeforeAfterList(beforeAfterList));
                }
                pagerAdapter.setTransferResult(transferResult);
                mViewPager.setAdapter(pagerAdapter);
            } else {
                setupPagerAdapter();
            }

            setupTabs(pagerAdapter, searchType);

            // The taxi allocation request runs when ads are enabled or walk navi is available, so
            // it also runs with ads off.
            if (AppProperty.isAdEnabled(getActivity())
                    || AppProperty.isWalkNaviAvailable(getActivity())) {
                startAdBannerSearch();
            }
            // Only the first route is used for the coupon and section ad requests.
            final TransferResultDetailValue result = ((TransferResultDetailValue) transferResult.getRouteList().getValueList().get(0));
            // ルートが取得できたときのみクーポン・広告の取得処理を呼び出す。
            if (result != null) {
                if(AppProperty.isAdEnabled(getActivity()) && mediaCouponData == null) {
                    final ArrayList<TransferResultSectionValue> sectionList = result.getSectionList();
                    // get(size - 1) relies on the first route having at least one section.
                    final TransferResultSectionValue lastSectionValue = sectionList.get(sectionList.size() - 1);
                    // Coupons are requested only when the last section is the goal and is not also
                    // the start.
                    if (lastSectionValue.isStart() != true && lastSectionValue.isGoal() == true) {
                        BasePageActivity pageActivity = getPageActivity();
                        requestMediaCouponSearch(
                            UrlBuilder.buildMediaCouponUrl(
                                sectionList,
                                pageActivity.getContentOffsetX(),
                                pageActivity.getContentOffsetY(),
                                pageActivity.getTransferApplication().getAccessKey()));
                        // Kept so the coupon callback can set it on the list it receives.
                        goalSection = lastSectionValue;
                    }
                }

                // Premium members and ad-disabled builds get the banner view hidden; otherwise
                // requestSectionAd decides between an SDK banner and a fetched banner.
                if (shouldShowAdBanner()) {
                    requestSectionAd(
                        ((TransferResultDetailValue) transferResult.getRouteList().getValueList().get(0)).getSectionList(),
                            transferResult.getKthRouteIdList(),
                            transferResult.getKthRouteId());
                } else {
                    adBannerLayout.setVisibility(View.GONE);
                }
            }

            // showShortcutTutorial sets the shown flag, so the tutorial appears once per install
            // of the preference.
            if(getActivity() != null && !AppPreferences.isShortcutTutorialShown(getActivity())) {
                showShortcutTutorial();
            }


        } else {
            backPage();
        }
    }

    /**
     * Page 0 is the summary and route n (0-based) is page n + 1. Does nothing before onCreateView
     * has set the pager.
     */
    void setPageIndex(int pageIndex) {
        if ( mViewPager != null ) {
            mViewPager.setCurrentItem(pageIndex);
        }
    }

    @Override
    protected String getPageFragmentTag() {
        // The tag is the class name plus the creation time string that newFragment put under
        // BUNDLE_KEY_INSTANCE_ID, so separate instances get separate tags.
        return getClass().getName() + getArguments().getString(BUNDLE_KEY_INSTANCE_ID);
    }

    @Override
    public BasePageFragment.BackKeyAction onBackKeyPressed() {
        // On a route page of a non-bookmark result, back returns to the summary page and keeps the
        // page on the stack; otherwise the base class decides.
        if (mViewPager.getCurrentItem() != 0 && bookmarkData == null) {
            setPageIndex(0);
            return BasePageFragment.BackKeyAction.STACK_SAVE;
        }
        return super.onBackKeyPressed();
    }

    private void applyTabColors() {
        // Selected and unselected tab text get the same color, so only the indicator marks the
        // current tab.
        tabLayout.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));
        tabLayout.setTabTextColors(DressUpManager.getTextColor(getContext()), DressUpManager.getTextColor(getContext()));
        tabLayout.setSelectedTabIndicatorColor(DressUpManager.getTextColor(getContext()));
    }

    /**
     * Banner is shown only when ads are enabled and the user is not a premium member.
     */
    private boolean shouldShowAdBanner() {
        return AppProperty.isAdEnabled(getActivity())
                && !AppProperty.isPremiumMember(getActivity());
    }

    // 現在地のタイル座標でタクシー配車情報を取得する
    private void startAdBannerSearch() {
        // Each call builds a new searcher whose callback parses the response into a Boolean.
        final ContentsSearcher adSearcher = new ContentsSearcher();
        adSearcher.setCallback(createTaxiAllocationListener());
        try {
            int[] tileXY = getPageActivity().getLocationTileXY();
            int tileX = tileXY[0];
            int tileY = tileXY[1];
            // getLocationTileXY reports -1 for an unknown coordinate; then no request is made and
            // taxiAllocated keeps its last value.
            if (tileX != -1 && tileY != -1) {
                URL url = UrlBuilder.buildTaxiAllocationUrl(tileY, tileX);
                if (url != null) {
                    adSearcher.search(getActivity(), url);
                }
            }
        } catch (MalformedURLException e) {
            // A malformed taxi URL is rethrown unchecked, unlike the other requests here, which
            // ignore it.
            throw new RuntimeException(e.toString());
        }
    }

    private SearchCallback createTaxiAllocationListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // The parser leaves the result value for onSearchFinish, which only accepts a
                // Boolean.
                ContentsParser.parseTaxiAllocation(result);
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
            }

            @Override
            public void onSearchFinish(SearchResult adBannerResult) {
                setSearchCreated(false);
                if (!adBannerResult.isEmpty()) {
                    Object resultValue = adBannerResult.getValue();
                    if (resultValue != null && resultValue instanceof Boolean) {
                        // Any non-Boolean or null value leaves taxiAllocated unchanged and sends
                        // no broadcast.
                        taxiAllocated = (boolean) resultValue;
                        Intent intent = new Intent(ACTION_TAXI_ALLOCATION_COMPLETED);
                        LocalBroadcastManager.getInstance(TransferResultFragment.this.getActivity()).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }
        };

    }

    /**
     * ショートURL生成開始のトーストを表示する。
     */
    private void showShortUrlCreatingToast() {
        // The null check covers callbacks arriving after the fragment is detached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_start), Toast.LENGTH_SHORT).show();
        }
    }

    private void showShortUrlFailedToast() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback for the fetched banner; its completion is picked up by the receiver created in
     * onCreate.
     */
    private SearchCallback createAdBannerListener() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // A binary response is decoded as UTF-8 text in the background; an undecodable
                // body or a non-binary response leaves the value null.
                if (result.isBinary()) {
                    byte[] value = (byte[]) result.getValue();
                    try {
                        result.setValue(new String(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        result.setValue(null);
                    }
                } else {
                    result.setValue(null);
                }
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                if (result != null && !result.isEmpty()) {
                    // The result is stored before the broadcast so the receiver reads it through
                    // getAdBannerResult.
                    adBannerResult = result;
                    Intent intent = new Intent(ACTION_AD_BANNER_COMPLETED);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }

            @Override
            public void onSearchCancel() {
            }
        };

    }

    private boolean hasResearchDate() {
        // Only the presence of the key matters here; startResearchPage reads its value and removes
        // it.
        return getArguments().containsKey(BUNDLE_KEY_RESEARCH_DATE);
    }

    private void setupPagerAdapter() {
        // Needs pagerAdapter and mViewPager from onCreateView; it hands the current search data,
        // result and specified train to the adapter and attaches it to the pager.
        pagerAdapter.setSearchData(searchData);
        pagerAdapter.setTransferResult(transferResult);
        pagerAdapter.setSpecifiedTrain(specifiedTrain);
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * A specified train takes precedence over a before/after type; otherwise the normal search URL
     * is built. Returns null when searchData is null or the URL is malformed, which startSearch
     * shows as an error.
     */
    private URL buildSearchUrl() {
        URL url = null;
        if (searchData != null) {
            try {
                if (specifiedTrain != null) {
                    url = UrlBuilder.buildSearchUrl(UrlBuilder.TransferSearchUrl.UrlType.SpecifiedTrain, searchData, specifiedTrain, detourRailInfos, AppProperty.isPremiumMember(getContext()));
                } else if (searchType == UrlBuilder.SearchType.BEFORE_SEARCH || searchType == UrlBuilder.SearchType.AFTER_SEARCH) {
                    url = UrlBuilder.buildBeforeAfterSearchUrl(UrlBuilder.TransferSearchUrl.UrlType.BeforeAfter, this.searchData, this.routeParam, this.searchType, AppProperty.isPremiumMember(getContext()));
                } else {
                    Uri.Builder builder = UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Normal, searchData, detourRailInfos, AppProperty.isPremiumMember(getContext()));
                    // The builder string is decoded with Uri.decode before it is parsed as a URL.
                    url = new URL(Uri.decode(builder.toString()));
                }
            } catch (MalformedURLException ignore) {
            }
        }
        return url;
    }

    private void saveTransferHistory() {
        // Does nothing until a result exists, and skips the save when the fragment is detached.
        if (this.transferResult != null) {
            // 履歴保存
            BookmarkHistorySaver saver = new BookmarkHistorySaver(this);
            // The search type is written into the result before saving so a bookmark of it reopens
            // with the same type in setupResultContents.
            transferResult.setSearchTypeValue(this.searchType.getValue());
            if (getActivity() != null) {
                saver.save(BookmarkCategory.TRANSFER_HISTORY, getActivity(), this.transferResult, this.specifiedTrain);
            }
        }
    }

    private ResultHolder getResultHolder() {
        // Lazily read once from the arguments; newFragment always puts a holder, so this is
        // non-null for instances built by the factories.
        if (this.resultHolder == null) {
            this.resultHolder = (ResultHolder) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return this.resultHolder;
    }

    private SearchCallback createCouponListener() {
        // Parses the coupon and ad list in the background, fires impression requests for in-feed
        // ads, removes Facebook entries that cannot show, starts a FacebookAdView for the rest and
        // stores the list.
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // The parser leaves a MediaCouponInfeedAdDataList as the result value;
                // onSearchFinish ignores other types.
                MediaCouponContentsValueParser.parseMediaCouponData(result);
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                final Activity context = getActivity();
                if (context != null && result != null && !result.isEmpty()) {
                    final Object resultValue = result.getValue();
                    if (resultValue != null && resultValue instanceof MediaCouponInfeedAdDataList) {
                        MediaCouponInfeedAdDataList couponAdList = (MediaCouponInfeedAdDataList) resultValue;
                        if(couponAdList != null) {
                            // Attaches the goal section recorded when the request started.
                            couponAdList.goalSection = goalSection;

                            final Intent intent = new Intent(ACTION_COUPON_COMPLETED);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            /**
                             * 表示できないFacebook広告は要素から削除するため、イテレータを使用している。
                             */
                            if (couponAdList != null && couponAdList.result != null) {
                                final Iterator<MediaCouponInfeedAdData> iterator = couponAdList.result.iterator();
                                while (iterator.hasNext()) {
                                    final MediaCouponInfeedAdData data = iterator.next();
                                    // Each in-feed item with an impression URL gets its own
                                    // request through a ContentsSearcher without a callback, so
                                    // the response is not read.
                                    if (TextUtils.equals(data.resultType, AdResultType.INFEED_AD.getResultType())) {
                                        if(data.item != null) {
                                            for (final MediaCouponItem item : data.item) {
                                                final String impUrl;
                                                //トラッキングが必要なinfeedAdの場合だけトラッキングしにいく
                                                if (item.infeedAd != null && !TextUtils.isEmpty(item.infeedAd.impUrl)) {
                                                    impUrl = item.infeedAd.impUrl;
                                                } else {
                                                    impUrl = null;
                                                }

                                                //impUrlがnullの場合は次の要素へ
                                                URL url;
                                                try {
                                                    url = new URL(impUrl);
                                                } catch (MalformedURLException ignore) {
                                                    continue;
                                                }
                                                final ContentsSearcher adSearcher = new ContentsSearcher();
                                                adSearcher.search(context, url);
                                            }
                                        }
                                    } else if (TextUtils.equals(data.resultType, AdResultType.FACEBOOK_SDK_AD.getResultType())) {
                                        // Facebook entries are removed from the list itself when
                                        // the user is premium, when the API level is below
                                        // ICE_CREAM_SANDWICH_MR1 (15), or when isOkDisplay is
                                        // false. Pages that later read getMediaCouponAdList never
                                        // see them.
                                        if (AppProperty.isPremiumMember(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 || !data.isOkDisplay) {
                                            iterator.remove();
                                        } else {
                                            // Ad width is the screen width minus medium body
                                            // padding on both sides; for example a 1080 px screen
                                            // with 32 px padding gives 1016 px.
                                            final Display display = context.getWindowManager().getDefaultDisplay();
                                            final Point point = new Point();
                                            display.getSize(point);
                                            final int width = point.x - getResources().getDimensionPixelOffset(R.dimen.body_padding_medium) * 2;
                                            final int height = getResources().getDimensionPixelOffset(R.dimen.facebook_sdk_ads_height);

                                            // With several Facebook entries, each gets a new view
                                            // and the field keeps the last one.
                                            facebookAdView = new FacebookAdView(getActivity(), width, height);
                                            facebookAdView.setOnReceiveAdListener(new FacebookAdView.AdReceiveListener() {
                                                @Override
                                                public void onReceiveAd() {
                                                    final Intent intent = new Intent(ACTION_FACEBOOK_AD_COMPLETED);
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                }

                                                @Override
                                                public void onFailedToReceiveAd() {
                                                    final Intent intent = new Intent(ACTION_FACEBOOK_AD_FAILED);
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                }
                                            });

                                            facebookAdView.start();
                                        }
                                    }
                                }
                            }

                            //メンバ変数にクーポンの情報を保存しておく。
                            mediaCouponData = couponAdList;
                        }
                    }
                    // The options menu is rebuilt on every non-empty result, even one that is not
                    // a coupon list.
                    context.invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * Re-search with the date and basis from BUNDLE_KEY_RESEARCH_DATE, keeping stations,
     * condition, sort, walk speed and options from the current search.
     */
    private void startResearchPage() {
        DateTimeCondition condition = (DateTimeCondition)getArguments().getSerializable(BUNDLE_KEY_RESEARCH_DATE);
        if ( condition != null ) {
            final TransferSearchData searchData = new TransferSearchData(
                    this.searchData.getStartNode(),
                    this.searchData.getGoalNode(),
                    this.searchData.getViaNodes(),
                    this.searchData.getSearchCondition(),
                    condition.getDateTime(),
                    condition.getBasisType().getValue(),
                    this.searchData.getSort(),
                    this.searchData.getWalkSpeed(),
                    this.searchData.getSearchOptions());
            final TransferResultFragment newFragment = TransferResultFragment.newInstanceWithDetour(
                searchData, (ArrayList<RailInfoDetailData>) detourRailInfos, research);
            startPage(newFragment, false);
            // Removing the key makes the re-search run once; a later onViewCreated no longer finds
            // it.
            getArguments().remove(BUNDLE_KEY_RESEARCH_DATE);
        }
    }

    private TransferResultSummaryFragment getSummaryFragment() {
        // instantiateItem for position 0 returns the summary page, creating it through the adapter
        // when it does not exist yet.
        return (TransferResultSummaryFragment) pagerAdapter.instantiateItem(mViewPager, 0);
    }

    /**
     * target NONE only fetches and stores the short URL; any other target also shares the route
     * once the URL arrives.
     */
    private SearchCallback createShortUrlListener(final RouteShareTarget target, final TransferResultDetailValue detailValue, final String targetRouteId) {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
                // Toasts appear only for a real share target, so a silent fetch shows none.
                if (target != RouteShareTarget.NONE) {
                    showShortUrlCreatingToast();
                }
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                parseShortUrl(result);
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
                showShortUrlFailedToast();
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
                showShortUrlFailedToast();
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An empty result with target NONE falls through to the else branch and is dropped
                // when its value is not a String.
                if (result.isEmpty() && target != RouteShareTarget.NONE) {
                    showShortUrlFailedToast();
                } else {
                    final Object resultValue = result.getValue();
                    if (resultValue != null && resultValue instanceof String) {
                        shortUrl = (String) resultValue;
                        Intent intent = new Intent(ACTION_SHORT_URL_COMPLETED);
                        LocalBroadcastManager.getInstance(TransferResultFragment.this.getActivity()).sendBroadcast(intent);

                        if (target != RouteShareTarget.NONE) {
                            // Shares the route with the fetched URL for the requested target.
                            shareTransferResult(target, transferResult, detailValue, shortUrl, targetRouteId);
                        }
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * Normal search, optionally for a specified train and with detour rail info.
     */
    public static TransferResultFragment newInstance(TransferSearchData searchData, SpecifiedTrainData specifiedTrain, ArrayList<RailInfoDetailData> railInfoDetailDataList) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putSerializable(BUNDLE_KEY_SPECIFIED_TRAIN, specifiedTrain);
        args.putSerializable(BUNDLE_KEY_DETOUR_RAILINFO_LIST, railInfoDetailDataList);
        return newFragment(args);
    }

    /**
     * Opens a before/after result; also used with fromNotification and a ready result, which
     * onCreate then uses without searching.
     */
    public static TransferResultFragment newInstanceFromBeforeAfter(
            TransferSearchData searchData,
            ArrayList<BeforeAfterItem> itemList,
            TransferResultDetailValue routeParam,
            MediaCouponInfeedAdDataList couponList,
            String routeId,
            UrlBuilder.SearchType searchType,
            boolean fromNotification,
            TransferResultValue transferResult) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putString(BUNDLE_KEY_ROUTE_ID, routeId);
        args.putSerializable(BUNDLE_KEY_BEFORE_AFTER_LIST, itemList);
        args.putSerializable(BUNDLE_KEY_ROUTE_PARAM, routeParam);
        args.putSerializable(BUNDLE_KEY_MEDIA_COUPON_DATA, couponList);
        args.putInt(BUNDLE_KEY_SEARCH_TYPE, searchType.getValue());
        args.putBoolean(BUNDLE_KEY_IS_FROM_NOTIFICATION, fromNotification);
        args.putSerializable(BUNDLE_KEY_TRANSFER_RESULT_VALUE, transferResult);
        return newFragment(args);
    }

    /**
     * Re-search with detour rail info; isResearch switches the menu to the re-search one.
     */
    public static TransferResultFragment newInstanceWithDetour(TransferSearchData searchData, ArrayList<RailInfoDetailData> railInfoDetailDataList, boolean isResearch) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putSerializable(BUNDLE_KEY_DETOUR_RAILINFO_LIST, railInfoDetailDataList);
        args.putBoolean(BUNDLE_KEY_IS_RESEARCH, isResearch);
        return newFragment(args);
    }

    /**
     * Re-search without detour info.
     */
    public static TransferResultFragment newInstanceForResearch(TransferSearchData searchData, boolean research) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putBoolean(BUNDLE_KEY_IS_RESEARCH, research);
        return newFragment(args);
    }

    /**
     * Reopens a saved result; onCreate rebuilds searchData from it because none is passed.
     */
    public static TransferResultFragment newInstanceFromBookmark(TransferResultValue result, Bookmark bookmarkData, SpecifiedTrainData specifiedTrain) {
        final Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_RESULT, result);
        args.putSerializable(BUNDLE_KEY_BOOKMARK_DATA, bookmarkData);
        args.putSerializable(BUNDLE_KEY_SPECIFIED_TRAIN, specifiedTrain);
        args.putBoolean(BUNDLE_KEY_FROM_BOOKMARK, true);
        return newFragment(args);
    }

    /**
     * 駅からルート再検索
     */
    private void researchFromStation(int index, TransferResultSectionValue section) {
        // Reads the chosen route's sections from detailValues when set, else from transferResult.
        final ArrayList<TransferResultSectionValue> sections;
        if (this.detailValues != null) {
            sections = this.detailValues.get(index).getSectionList();
        } else {
            final TransferResultDetailValue value = (TransferResultDetailValue) this.transferResult.getRouteList().getValueList().get(index);
            sections = value.getSectionList();
        }
        // A goal section cannot be a new start, and an empty route or detached fragment also stops
        // the re-search.
        if (!section.isGoal() && sections != null && sections.size() != 0 && getActivity() != null) {
            int start = 0;
            NodeData newStartNode = new NodeData(section.getStartNodeName(), section.getStartNodeId());
            List<NodeData> viaNodes = new ArrayList<NodeData>();
            //まずは出発駅を見つける
            for (int i = 0; i < sections.size(); i++) {
                TransferResultSectionValue oldSection = sections.get(i);
                if (newStartNode.getNodeId().equals(oldSection.getStartNodeId())) {
                    start = i;
                    break;
                }
            }
            //出発駅から次の駅を探し、経由に設定
            for (int i = start + 1; i < sections.size(); i++) {
                TransferResultSectionValue oldSection = sections.get(i);
                // Only via nodes of the old search whose node starts a section after start are
                // kept; in the example a via at C stays, a via at B or earlier is dropped.
                for (NodeData viaNode : this.searchData.getViaNodes()) {
                    if (oldSection != null && viaNode != null && oldSection.getStartNodeId().equals(viaNode.getNodeId())) {
                        viaNodes.add(viaNode);
                    }
                }
            }

            // 指定した列車からガイドが出ていたら指定した列車を引き継ぐ
            SpecifiedTrainData newSpecifiedTrain = null;
            // The specified train is carried over only when it runs in a section from start
            // onward.
            if (this.specifiedTrain != null) {
                for (int i = start; i < sections.size(); i++) {
                    TransferResultSectionValue oldSection = sections.get(i);
                    if (this.specifiedTrain.getTrainId().equals(oldSection.getTrainId())) {
                        newSpecifiedTrain = this.specifiedTrain;
                        break;
                    }
                }
            }

            // Sort, walk speed and options come from current local settings rather than the old
            // search, and the basis is always departure.
            String sort = LocalSettings.getSort(getActivity());
            String walkSpeed = LocalSettings.getWalkSpeed(getActivity());
            TransferSearchData.SearchOptions searchOptions = TransferSearchData.SearchOptions.create(getActivity());
            // startNodeをnewStartNodeに
            TransferSearchData searchData = new TransferSearchData(newStartNode, this.searchData.getGoalNode(), viaNodes,
                this.searchData.getSearchCondition(), this.searchData.getDateTime(), BasisType.DEPARTURE.getValue(), sort, walkSpeed, searchOptions);
            // Opens a new result activity instead of pushing a page.
            startTransferResultActivity(searchData, newSpecifiedTrain);
        }
    }

    private void setTabCustomView(TabLayout.Tab tab, TransferCaptureOptions options, int index) {
        // Icons follow the route's category flags from the capture options.
        List<Integer> categoryIcons = buildCategoryIcons(options.isFastest(), options.isCheapest(), options.isFewestTransfers(), options.isLeastCongested());

        // Inflated without a parent because TabLayout adopts it through setCustomView.
        View tabView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_tab_item, null);

        TextView numberText = (TextView)tabView.findViewById(R.id.widget_tab_item_title);
        numberText.setTextColor(DressUpManager.getTextColor(getContext()));
        // The tab label is the 1-based route number, the tab's own index.
        numberText.setText(String.valueOf(index));

        // Routes with no category flags keep the default icon area of the layout.
        if ( categoryIcons != null && categoryIcons.size() > 0 ) {
            ImageViewListLayout iconsView = (ImageViewListLayout)tabView.findViewById(R.id.widget_tab_item_icons);
            iconsView.setIconViews(categoryIcons);
        }

        tab.setCustomView(tabView);
    }

    /**
     * 乗換案内結果画面を起動する
     */
    private void startTransferResultActivity(TransferSearchData searchData, SpecifiedTrainData specifiedTrain) {
        // Detour rail info of the current search is passed on to the new activity.
        final ActivityIntentBuilder build = new ActivityIntentBuilder(getActivity());
        build.setSearchData(searchData);
        build.setSpecifiedTrainData(specifiedTrain);
        build.setDetourRailInfoList((ArrayList<RailInfoDetailData>) detourRailInfos);
        startActivity(build.createIntent());
    }

    /**
     * タブ設定
     */
    private void setupTabs(TransferResultPagerAdapter pagerAdapter, UrlBuilder.SearchType searchType) {
        if (!isInvalidityFragment()) {
            //タブの設定
            int len = pagerAdapter.getCount();
            for (int i = 0; i < len; i++) {
                final CharSequence title = pagerAdapter.getPageTitle(i);
                //最初のタブはサマリーなので追加しない
                if (i > 0) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    if (searchType == UrlBuilder.SearchType.AFTER_SEARCH) {
                        tab.setText(getString(R.string.transfer_result_detail_after_tab, pagerAdapter.getPageTitle(i)));
                    } else if (searchType == UrlBuilder.SearchType.BEFORE_SEARCH) {
                        tab.setText(getString(R.string.transfer_result_detail_before_tab, pagerAdapter.getPageTitle(i)));
                    } else {
                        // Route categories are indexed from 0 while route tabs start at 1, hence i
                        // - 1.
                        setTabCustomView(tab, pagerAdapter.getRouteCategories().get(i - 1), i);
                    }

                    //同じ位置に既存のタブがあれば置き換える
                    if (tabLayout.getTabCount() > i) {
                        tabLayout.removeTabAt(i);
                    }
                    tabLayout.addTab(tab, i);
                }

            }

            // A bookmark's route index selects its route page; index "2" opens page 3. An empty
            // index leaves the current page.
            int detailIndex = -1;
            if (this.bookmarkData != null && !TextUtils.isEmpty(this.bookmarkData.getRouteIndex())) {
                detailIndex = Integer.parseInt(this.bookmarkData.getRouteIndex());
            }
            if (detailIndex != -1) {
                detailIndex += 1;
                setPageIndex(detailIndex);
            }

            if (fromNotification) {
                // A notification opens the route it names; routeId "0" gives page 1.
                setPageIndex(Integer.valueOf(this.routeId) + 1);
            }
        }
    }

    // region 乗車リストアクション系

    /**
     * 駅の出口情報を表示する
     */
    private void showExitInformation(TransferResultSectionValue section, int detailIndex) {
        // The exit shown depends on the direction of the route's second-to-last section, so the
        // route needs at least two sections.
        final TransferResultDetailValue detailValue = (TransferResultDetailValue) transferResult.getRouteList().getValueList().get(detailIndex);
        final ArrayList<TransferResultSectionValue> sectionList = detailValue.getSectionList();
        final TransferResultSectionValue beforeSection = sectionList.get(sectionList.size() - 2);

        startPage(ExitInformationFragment.newInstance(new ExitInformationData(
                section.getGoalNodeId(),
                section.getRealLineId(),
                beforeSection.getMoveValue().getUpdown()
        ), section.getPositionName()), false);
    }

    /**
     * Asks the section ad service which banner to show; a malformed URL falls back to the summary
     * banner request.
     */
    private void requestSectionAd(final ArrayList<TransferResultSectionValue> sections, final String kthRouteIdList, final String kthRouteID) {
        try {
            final BasePageActivity pageActivity = getPageActivity();
            int[] tileXY = pageActivity.getLocationTileXY();
            int tileX = tileXY[0];
            int tileY = tileXY[1];
            final String accsessKey = pageActivity.getTransferApplication().getAccessKey();
            final boolean isDevelopMode = pageActivity.getTransferApplication().isDevelopMode();
            final URL url = new URL(UrlBuilder.buildSectionAdUrl(sections, kthRouteIdList, kthRouteID, accsessKey, tileX, tileY, isDevelopMode));
            final ContentsSearcher searcher = new ContentsSearcher();
            searcher.setCallback(createSectionAdListener(sections, kthRouteIdList, kthRouteID));
            searcher.search(getActivity(), url);
        } catch (final MalformedURLException e) {
            // Same fallback as on error or a non-SDK response.
            requestResultSummary(sections, kthRouteIdList, kthRouteID);
        }
    }

    private SearchCallback createSectionAdListener(
            final ArrayList<TransferResultSectionValue> sections,
            final String kthRouteIdList,
            final String kthRouteID) {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
                requestResultSummary(sections, kthRouteIdList, kthRouteID);
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
                requestResultSummary(sections, kthRouteIdList, kthRouteID);
            }

            @Override
            public void onSearchFinish(final SearchResult result) {
                // Only a JSON response of type "sdk" with an adParams object selects the SDK
                // banner; it broadcasts directly and returns.
                if (result.isJson()) {
                    JSONObject json = result.getJson();
                    if (json.optString("type").equals("sdk") && json.optJSONObject("adParams") != null) {
                        adBannerIsSdk = true;
                        adParams = json.optJSONObject("adParams");
                        Intent intent = new Intent(ACTION_AD_BANNER_COMPLETED);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        return;
                    }
                }
                // Any other response, including non-JSON, means a fetched banner, which
                // requestResultSummary loads.
                adBannerIsSdk = false;
                requestResultSummary(sections, kthRouteIdList, kthRouteID);
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    // region ダイアログFragment関連

    @Override
    public void onShowDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
    }

    @Override
    public void onDismissDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
    }

    @Override
    public void onCancelDialogFragment(final BaseDialogFragment dialog, final int requestCode) {
    }

    /**
     * Ignored when the fragment is no longer valid; otherwise dispatches on the dialog's request
     * code.
     */
    @Override
    public void onClickDialogFragment(final BaseDialogFragment dialog, final int requestCode, final int which) {
        if (!isInvalidityFragment()) {
            switch (DialogType.fromRequestCode(requestCode)) {
                case STATION_DETAILS: {
                    if (dialog instanceof StationDetailsDialogFragment) {
                        final int index = ((StationDetailsDialogFragment) dialog).getRouteIndex();
                        final TransferResultSectionValue section = ((StationDetailsDialogFragment) dialog).getSectionValue();
                        final DetailRouteInfo routeValue = ((StationDetailsDialogFragment) dialog).getAroundStationValue();
                        final TransferResultSectionValue.CoordinateValue locationValue = section.getStartLocationValue();
                        // which is the dialog's action code; each case runs its action and then
                        // sends an analytics event naming it.
                        switch (which) {
                            case 2://時刻表
                                openTimetable(section);
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "時刻表選択", null, 0);
                                break;
                            case 4://徒歩ナビ
                                if (AppProperty.isWalkNaviAvailable(getActivity())) {
                                    // Any exception while opening walk navi opens its store page
                                    // instead, and the message is sent with the event; an empty
                                    // string means it opened directly.
                                    String errorMag = "";
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.getWalkNaviUrl())));
                                    } catch (Exception e) {
                                        errorMag = e.getMessage();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.intent_market_bu, getString(R.string.intent_app_id_walk_bu)))));
                                    }
                                    AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "徒歩ナビ連携", errorMag, 0);
                                }
                                break;
                            case 5://乗降アラーム選択
                                startPage(TransferAlarmSettingFragment.newInstance(buildAlarmSetting(section)), false);
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "乗降アラーム選択", null, 0);
                                break;
                            case 6:
                                openRouteUrl(section, routeValue.getGourmetUrlType());
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "グルメクーポンを見る", null, 0);
                                break;
                            case 7:
                                // ホテルを調べる
                                openRouteUrl(section, routeValue.getHotelUrlType());
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "ホテルを調べる", null, 0);
                                break;
                            case 8:

                                startActivity(PostCongestionActivity.createIntent(
                                        getActivity(),
                                        new CongestionReport(
                                                section.getStartNodeId()
                                                , section.getStartNodeName()
                                                , section.getRealLineId()
                                                , section.getRealLineName()
                                                , section.getDirection())
                                        ));
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "混雑状況を投稿", null, 0);
                                break;
                            case 9://駅周辺のお出かけ情報
                                // Casts the host activity, so this action requires a
                                // BaseTransferActivity.
                                final BaseTransferActivity activity = (BaseTransferActivity) getActivity();
                                activity.openOutingInfo(section.getStartNodeName(), String.valueOf(locationValue.getLatitude()), String.valueOf(locationValue.getLongitude()));

                                if(section.isGoal() == true) {
                                    AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(到着駅/ダイアログ内)", 0);
                                } else if(section.isStart() == true) {
                                    AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(出発駅/ダイアログ内)", 0);

                                } else {
                                    AnalyticsTracker.sendEvent(activity, "乗換検索結果詳細操作", "駅周辺のおでかけ情報", "駅周辺のお出かけ情報(経由駅/ダイアログ内)", 0);
                                }

                                break;
                            case 10: //出口情報
                                showExitInformation(section, index);
                                AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅出口情報", null, 0);
                                break;
                            case 3://地図で見る
                                // Without a start location the map action does nothing and sends
                                // no event.
                                if (locationValue != null) {
                                    BasePageActivity pageActivity = getPageActivity();
                                    pageActivity.openMapAroundStation(pageActivity, section.getStartNodeName(), String.valueOf(locationValue.getLatitude()), String.valueOf(locationValue.getLongitude()));

                                    if(section.isGoal() == true) {
                                        AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(到着駅/ダイアログ内)", 0);

                                    } else if(section.isStart() == true) {
                                        AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(出発駅/ダイアログ内)", 0);

                                    } else {
                                        AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果詳細操作", "駅周辺の地図をみる", "駅周辺の地図をみる(経由駅/ダイアログ内)", 0);

                                    }

                                }
                                break;
                            case 0://この駅から再検索
                                researchFromStation(index, section);
                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "この駅から再検索選択", null, 0);
                                break;
                            case 11:
                                // タクシーを呼ぶ
                                final String url = UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetailDep);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                final Intent createChooser = Intent.createChooser(intent, null);
                                startActivity(createChooser);

                                AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果詳細操作", "タクシーを呼ぶ", "出発駅/ダイアログ内", 0);
                                break;
                        }
                    }
                    break;
                }
                case SHORTCUT_CREATE: {
                    // Only the positive button creates the shortcut; a bookmark-type shortcut
                    // first registers its bookmark.
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        ShortcutData shortcutData = ((ShortcutCreateDialogFragment) dialog).getShortcut();
                        if (shortcutData.getSearchWay().equals(ShortcutCreator.SearchWay.BOOKMARK)) {
                            Bookmark bookmarkData = ((ShortcutCreateDialogFragment) dialog).getBookmarkData();
                            BookmarkRegistrar registor = new BookmarkRegistrar(this);
                            registor.register(BookmarkCategory.TRANSFER_BOOKMARK, bookmarkData, true);
                        }
                        (new ShortcutCreator(this.getActivity(), shortcutData)).create();
                        AnalyticsTracker.sendEvent(this.getActivity(), "乗換検索結果操作", "ショートカット登録", null, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * アラームセッティング画面で設定するアラームデータを構築
     *
     * @param section セクション値
     * @return 構築済みのアラームデータ
     */
    private AlarmData buildAlarmSetting(TransferResultSectionValue section) {
        // Start sections alarm at departure; goal and via sections alarm at arrival.
        final AlarmData result = new AlarmData();
        result.setStationName(section.getPositionName());
        result.setLineName(section.getRealLineName());
        Date date;
        if (section.isStart()) {
            result.setAlarmPoint(AlarmData.AlarmPoint.START.getCode());
            result.setTimeText(DateUtil.convert(section.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_HH_mm));
            result.setDateTime(section.getStartDateTime());
            // Long.parseLong throws NumberFormatException for a non-numeric date-time string.
            date = new Date(Long.parseLong(section.getStartDateTime()));
        } else {
            // 下車、経由
            if (section.isGoal()) {
                result.setAlarmPoint(AlarmData.AlarmPoint.GOAL.getCode());
            } else {
                result.setAlarmPoint(AlarmData.AlarmPoint.VIA.getCode());
            }
            result.setTimeText(DateUtil.convert(section.getGoalDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_HH_mm));
            result.setDateTime(section.getGoalDateTime());
            date = new Date(Long.parseLong(section.getGoalDateTime()));
        }
        // getTime() returns the parsed long unchanged, so toAlarmTime receives the digits of the
        // section's date-time string.
        result.setTime(DateUtil.toAlarmTime(String.valueOf(date.getTime())));
        return result;
    }

    /**
     * Replaces the JSON value with its "shorturl" string, empty when the key is absent; non-JSON
     * results are left as they are.
     */
    private void parseShortUrl(SearchResult result) {
        if (result.isJson()) {
            JSONObject obj = result.getJson();
            if (obj != null) {
                result.setValue(obj.optString("shorturl"));
            }
        }
    }

    private static TransferResultFragment newFragment(Bundle args) {
        // Every factory ends here, so every instance gets an empty ResultHolder and a
        // creation-time instance id.
        args.putSerializable(BUNDLE_KEY_VALUE, new ResultHolder());
        args.putString(BUNDLE_KEY_INSTANCE_ID, DateUtil.format(DateFormatType.DATETIME_yyyyMMddHHmmss));
        TransferResultFragment fragment = new TransferResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 検索を実行する。
     */
    private void startSearch(ContentsSearcher searcher) {
        // A missing search or an unbuildable URL shows the summary error instead of searching.
        if (this.searchData != null) {
            URL url = buildSearchUrl();
            if (url != null) {
                searcher.search(getActivity(), url);
            } else {
                getSummaryFragment().showError(null, this);
            }
        } else {
            getSummaryFragment().showError(null, this);
        }
    }

    private TransferSearchData buildSearchDataFromResult() {
        // Rebuilds the search from the saved result for bookmarks, which carry no
        // TransferSearchData.
        NodeData start = new NodeData(this.transferResult.getStartName(), this.transferResult.getStartNodeId());
        NodeData end = new NodeData(this.transferResult.getGoalName(), this.transferResult.getGoalNodeId());
        ArrayList<NodeData> viaList = new ArrayList<>();
        // Always produces three via entries, with null name and node id where the result has no
        // via.
        for (int i = 0; i < 3; i++) {
            String title = null;
            String nodeId = null;
            NodeData via = new NodeData();
            switch (i + 1) {
                case 1:
                    title = this.transferResult.getVia1Name();
                    nodeId = this.transferResult.getVia1NodeId();
                    break;
                case 2:
                    title = this.transferResult.getVia2Name();
                    nodeId = this.transferResult.getVia2NodeId();
                    break;
                case 3:
                    title = this.transferResult.getVia3Name();
                    nodeId = this.transferResult.getVia3NodeId();
                    break;
            }
            via.setName(title);
            via.setNodeId(nodeId);
            viaList.add(via);
        }
        TransferSearchData.SearchOptions options = new TransferSearchData.SearchOptions(this.transferResult.getAirplaneSetting(), this.transferResult.getShinkansenSetting(), this.transferResult.getLimitedExpressSetting(), this.transferResult.getHighwayBusSetting(), this.transferResult.getBusSetting(), this.transferResult.getFerrySetting());
        // The basis value is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException.
        return new TransferSearchData(start, end, viaList, this.transferResult.getSearchCondition(), this.transferResult.getDateTime(), Integer.parseInt(this.transferResult.getBasisValue()), this.transferResult.getSort(), this.transferResult.getWalkSpeed(), options);
    }

    /**
     * Null until the coupon list arrives or when no list was given in the arguments.
     */
    @Override
    public MediaCouponInfeedAdDataList getMediaCouponAdList() {
        return mediaCouponData;
    }

    /**
     * The last FacebookAdView started, or null when none was.
     */
    @Override
    public FacebookAdView getContentsAdSource() {
        return facebookAdView;
    }

    /**
     * Null until the short URL callback succeeds.
     */
    @Override
    public String getShortUrl() {
        return shortUrl;
    }

    /**
     * Reflects the last section ad response; false before one arrives.
     */
    @Override
    public boolean isAdBannerSdk() {
        return adBannerIsSdk;
    }

    /**
     * Null unless an SDK banner was selected.
     */
    @Override
    public JSONObject getAdParams() {
        return adParams;
    }

    /**
     * False until the taxi callback reports a Boolean.
     */
    @Override
    public boolean isTaxiAllocated() {
        return taxiAllocated;
    }

    public void showShortcutTutorial() {
        // Marks the tutorial as shown when it is opened, not when it is closed.
        showDialogFragment(ShortcutTutorial.newInstance(ShortcutTutorial.ShortcutType.TRANSFER), DialogType.TUTORIAL_SHORTCUT.getRequestCode());
        AppPreferences.setShortcutTutorialShown(getActivity(), true);
    }

    /**
     * Null until the fetched banner arrives.
     */
    public SearchResult getAdBannerResult() {
        return adBannerResult;
    }

    public boolean isFromBookmark() {
        return fromBookmark;
    }

    /**
     * ルート詳細のショートURLを取得し、共有。
     */
    public void shareTransferUrl(final RouteShareTarget target, final TransferResultDetailValue detailValue, final String shortUrl, Context context, String targetRouteId) {
        // Fetches the short URL for the route; the callback stores it and, for a real target,
        // shares. A malformed URL shows the failure toast and sends nothing.
        final ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createShortUrlListener(target, detailValue, targetRouteId));
        URL url = null;
        try {
            url = UrlBuilder.buildShortUrl(shortUrl);
        } catch (MalformedURLException e) {
            showShortUrlFailedToast();
        }
        if (url != null) {
            searcher.search(context, url);
        }
    }

    public void shareTransferResult(RouteShareTarget target, TransferResultValue value, TransferResultDetailValue detailValue, String shortUrl, String targetRouteId) {
        // A null short URL or invalid fragment shares nothing.
        if (!isInvalidityFragment() && shortUrl != null) {
            // The list of route ids of the whole result is logged with the chosen route id.
            String targetRoutes = value.getRouteInfo().getKthRouteIdList();
            switch (target) {
                case TEXT:
                    AppInstallChecker.shareText(getActivity(), detailValue, value.getStartName(), value.getGoalName(), shortUrl);
                    sendRouteEventLog("shareRoute", value, targetRoutes, targetRouteId);
                    break;
                case CALENDAR:
                    AppInstallChecker.shareCalendar(getActivity(), detailValue, value.getStartName(), value.getGoalName(), shortUrl);
                    sendRouteEventLog("shareRoute", value, targetRoutes, targetRouteId);
                    break;
                // Only the URL target checks for an empty string before sharing.
                case URL:
                    if (!TextUtils.isEmpty(shortUrl)) {
                        AppInstallChecker.shareUrl(getActivity(), detailValue.getSNSInfoValue(), shortUrl);
                        sendRouteEventLog("shareRoute", value, targetRoutes, targetRouteId);
                    } else {
                        showShortUrlFailedToast();
                    }
                    break;
                case LINE:
                    AppInstallChecker.shareToApp(getActivity(), detailValue, value.getStartName(), value.getGoalName(), shortUrl, AppInstallChecker.ShareChannel.LINE);
                    sendRouteEventLog("shareRoute", value, targetRoutes, targetRouteId);
                    break;
                // NONE only fetches the URL, so nothing is shared here.
                case NONE:
            }
        }
    }

    /**
     * ルートの共有などのログを送る。
     */
    public void sendRouteEventLog(String event, TransferResultValue resultValue, String routes, String targetRouteID) {
        // Posts a share event with route ids, sort and device fields; a malformed or null URL
        // sends nothing.
        try {
            URL url = UrlBuilder.getRouteEventLogUrl();

            final HashMap<String, String> extraFields = new HashMap<String, String>();
            extraFields.put("event", StringUtils.toParameter(event));
            extraFields.put("routeInfoID", StringUtils.toParameter(resultValue.getRouteInfoId()));
            extraFields.put("kthRouteIDList", StringUtils.toParameter(routes));
            extraFields.put("selectedKthRouteID", StringUtils.toParameter(targetRouteID));
            extraFields.put("sort", StringUtils.toParameter(resultValue.getSort()));
            // The service name is a fixed value and is not converted with toParameter.
            extraFields.put("service", "android_transfer");
            extraFields.put("appVersion", StringUtils.toParameter(CarrierUtils.getAppVersion(getActivity())));
            extraFields.put("os", StringUtils.toParameter(CarrierUtils.getOsVersion()));
            extraFields.put("device", StringUtils.toParameter(CarrierUtils.getModel()));
            extraFields.put("deviceId", StringUtils.toParameter(UuidHelper.getUuid(getActivity(), getString(R.string.uuid_indification))));

            if (url != null) {
                new ContentsSearcher().post(getActivity(), url, extraFields);
            }
        } catch (MalformedURLException ignore) {
        }
    }

    @Override
    public void onDateTimeSet(DateTimeCondition dateModel, boolean positive) {
        // Keeps stations, condition, sort, walk speed and options and replaces only date and basis
        // from the dialog.
        final TransferSearchData searchData = new TransferSearchData(
                this.searchData.getStartNode(),
                this.searchData.getGoalNode(),
                this.searchData.getViaNodes(),
                this.searchData.getSearchCondition(),
                dateModel.getDateTime(),
                dateModel.getBasisType().getValue(),
                this.searchData.getSort(),
                this.searchData.getWalkSpeed(),
                this.searchData.getSearchOptions());
        // Opens a new result activity flagged as a re-search.
        startActivity(TransferResultActivity.createResultIntent(getActivity(), searchData, this.specifiedTrain, (ArrayList<RailInfoDetailData>) detourRailInfos, true));
        Toast.makeText(getActivity(), getString(R.string.transfer_result_detail_research), Toast.LENGTH_SHORT).show();
    }

    /**
     * 停車駅表示
     */
    public void openStopStation(TransferResultSectionValue sectionValue) {
        // The stop list date is the section's departure date in date-only format.
        startPage(StopStationFragment.newInstance(new StopSearchData(sectionValue.getTrainId(), sectionValue.getStartNodeId(), sectionValue.getGoalNodeId(), DateUtil.convert(sectionValue.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_DATE), false), null), false);
    }

    /**
     * 時刻表
     */
    public void openTimetable(TransferResultSectionValue sectionValue) {
        // The timetable opens for the section's start station and line at its departure time.
        RailItem item = new RailItem(sectionValue.getStartNodeId(), sectionValue.getStartNodeName(), sectionValue.getRealLineId(), sectionValue.getRealLineName(), null);
        String direction = sectionValue.getDirection();
        // Direction values come from the section's move value.
        String updown = sectionValue.getMoveValue().getUpdown();

        // The start date-time is parsed with the yyyyMMddHHmmss pattern.
        Calendar cal = DateUtil.parseCalendar(sectionValue.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
        DateTimeCondition condition = new DateTimeCondition();
        condition.setCalendar(cal);

        Intent intent = TimetableResultActivity.createResultIntent(getActivity(), item, updown, direction, null, condition, sectionValue.getTrainId(), false, null, null, false);
        startActivity(intent);

        // 履歴保存
        TimetableProvider.saveHistory(getActivity(), item, updown, direction);
    }

    /**
     * Builds the same search URL as buildSearchUrl without the before/after branch and shows the
     * shortcut dialog with it.
     */
    protected void createShortcut(final Bookmark value) {
        if (value != null) {
            URL url = null;
            try {
                if (this.specifiedTrain != null) {
                    url = UrlBuilder.buildSearchUrl(UrlBuilder.TransferSearchUrl.UrlType.SpecifiedTrain, searchData, specifiedTrain, detourRailInfos, AppProperty.isPremiumMember(getContext()));
                } else {
                    Uri.Builder builder = UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Normal, searchData, detourRailInfos, AppProperty.isPremiumMember(getContext()));
                    url = new URL(Uri.decode(builder.toString()));
                }
            } catch (MalformedURLException ignore) {
            }
            showDialogFragment(ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.TRANSFER, value, url.toString()), DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    // endregion

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads all arguments, fills the result holder, may take a finished prefetch result, and
        // prepares the banner receiver.
        super.onCreate(savedInstanceState);
        searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        research = getArguments().getBoolean(BUNDLE_KEY_IS_RESEARCH);
        bookmarkData = (Bookmark) getArguments().getSerializable(BUNDLE_KEY_BOOKMARK_DATA);
        fromBookmark = getArguments().getBoolean(BUNDLE_KEY_FROM_BOOKMARK);
        specifiedTrain = (SpecifiedTrainData) getArguments().getSerializable(BUNDLE_KEY_SPECIFIED_TRAIN);
        detourRailInfos = (ArrayList<RailInfoDetailData>) getArguments().getSerializable(BUNDLE_KEY_DETOUR_RAILINFO_LIST);
        routeParam = (TransferResultDetailValue) getArguments().getSerializable(BUNDLE_KEY_ROUTE_PARAM);
        fromNotification = getArguments().getBoolean(BUNDLE_KEY_IS_FROM_NOTIFICATION);
        searchType = UrlBuilder.SearchType.fromValue(getArguments().getInt(BUNDLE_KEY_SEARCH_TYPE));
        routeId = getArguments().getString(BUNDLE_KEY_ROUTE_ID);
        beforeAfterList = (ArrayList<BeforeAfterItem>) getArguments().getSerializable(BUNDLE_KEY_BEFORE_AFTER_LIST);
        mediaCouponData = (MediaCouponInfeedAdDataList) getArguments().getSerializable(BUNDLE_KEY_MEDIA_COUPON_DATA);
        // An empty result holder is filled from BUNDLE_KEY_RESULT, which only newInstanceFromBookmark
        // supplies. Every later path that has a result (prefetch, notification, search callbacks)
        // replaces the holder's field. Keeping the holder non-empty is what makes onViewCreated
        // skip the network search.
        if (getResultHolder().transferResult == null) {
            // Only newInstanceFromBookmark supplies BUNDLE_KEY_RESULT; otherwise the holder stays
            // empty.
            getResultHolder().transferResult = (TransferResultValue) getArguments().getSerializable(BUNDLE_KEY_RESULT);
        }
        transferResult = getResultHolder().transferResult;
        // A bookmark result has no search data, so one is rebuilt from the result for re-search
        // and URLs.
        if (transferResult != null && searchData == null) {
            searchData = buildSearchDataFromResult();
        }

        boolean usedPrefetch = false;
        // A prefetch is used only when it was for the same URL, has a result and has finished.
        BeforehandSearchService pageSearchService = getPageActivity().getBeforehandSearchService();
        if(pageSearchService != null) {
            URL url = buildSearchUrl();
            if(url != null) {
                boolean isNewUrl = pageSearchService.isNewUrl(url.toString());
                // A prefetch still searching is handled later in onStartSearch.
                if(!isNewUrl && pageSearchService.getSearchResult() != null && !pageSearchService.isSearching()) {
                    setSearchCreated(false);
                    getResultHolder().transferResult = pageSearchService.getSearchResult();
                    transferResult = getResultHolder().transferResult;

                    // add analytics
                    AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果操作", "先読み検索利用あり",
                            String.valueOf(pageSearchService.takeSearchCount()), 0);
                    // 検索履歴の保存
                    saveTransferHistory();

                    // The receiver below is still created on this path, so banner broadcasts
                    // sent after the prefetched result is shown are received.
                    usedPrefetch = true;
                }
            }
        }

        adBannerIsSdk = isAdBannerSdk();
        adBannerResult = getAdBannerResult();
        adParams = getAdParams();
        // Applies a banner when the ad banner broadcast arrives, choosing SDK params or the
        // fetched banner by isAdBannerSdk.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), ACTION_AD_BANNER_COMPLETED)) {
                    adBannerIsSdk = isAdBannerSdk();
                    if (adBannerIsSdk) {
                        adParams = getAdParams();
                        adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_RESULT, adParams);
                    } else {
                        adBannerResult = getAdBannerResult();
                        if ( adBannerResult != null ) {
                            adBannerLayout.setAdBannerValue(adBannerResult);
                            adBannerLayout.updateBanner();
                        }
                    }
                }
            }
        };

        // 選択された路線の値の取得
        TransferResultValue selectedResult = (TransferResultValue) getArguments().getSerializable(BUNDLE_KEY_TRANSFER_RESULT_VALUE);
        // A notification's ready result is used only when no prefetch result was taken.
        if (!usedPrefetch && fromNotification && selectedResult != null) {
            getResultHolder().transferResult = selectedResult;
            transferResult = getResultHolder().transferResult;
            setSearchCreated(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // 再検索フラグが立っている場合, または特定の列車検索時は再検索メニューに切り替え
        if (searchType == UrlBuilder.SearchType.NORMAL_SEARCH && transferResult != null) {
            if (research || specifiedTrain != null) {
                inflater.inflate(R.menu.menu_transfer_research_result, menu);
            } else {
                inflater.inflate(R.menu.menu_transfer_result, menu);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Pager, tabs, toolbar and banner are rebuilt each time the view is created.
        rootView = inflater.inflate(R.layout.fragment_transfer_result_layout, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        applyTabColors();
        // Normal adapter; setupResultContents replaces it for before/after searches.
        pagerAdapter = new TransferResultPagerAdapter(getActivity(), getChildFragmentManager(), research, bookmarkData, (ArrayList<RailInfoDetailData>) detourRailInfos, searchType);
        setupPagerAdapter();

        tabLayout.setupWithViewPager(mViewPager);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_scroll);
        mToolbar.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));

        appBar = (AppBarLayout) rootView.findViewById(R.id.appBar);
        appBar.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));

        // Coupon data passed in the arguments already exists here, so Facebook ads are started
        // without the coupon callback; this loop does not check premium status or isOkDisplay.
        if (mediaCouponData != null && mediaCouponData.result != null) {
            for (MediaCouponInfeedAdData data : mediaCouponData.result) {
                if (TextUtils.equals(data.resultType, AdResultType.FACEBOOK_SDK_AD.getResultType())) {
                    final Display display = getActivity().getWindowManager().getDefaultDisplay();
                    final Point point = new Point();
                    display.getSize(point);
                    final int width = point.x - getResources().getDimensionPixelOffset(R.dimen.body_padding_medium) * 2;
                    final int height = getResources().getDimensionPixelOffset(R.dimen.facebook_sdk_ads_height);

                    facebookAdView = new FacebookAdView(getActivity(), width, height);
                    facebookAdView.setOnReceiveAdListener(new FacebookAdView.AdReceiveListener() {
                        @Override
                        public void onReceiveAd() {
                            final Intent intent = new Intent(ACTION_FACEBOOK_AD_COMPLETED);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }

                        @Override
                        public void onFailedToReceiveAd() {
                            final Intent intent = new Intent(ACTION_FACEBOOK_AD_FAILED);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    });

                    facebookAdView.start();
                }
            }
        }

        // A banner from an earlier view is destroyed before a new one is created.
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
        adBannerLayout = createAdBannerLayout(rootView, this);
        // Applies the banner state already known, such as after the view is recreated.
        if (adBannerIsSdk) {
            adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_RESULT, adParams);
        } else {
            if ( adBannerResult != null ) {
                adBannerLayout.setAdBannerValue(adBannerResult);
                adBannerLayout.updateBanner();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean consumed;
        switch (item.getItemId()) {
            // 再検索
            case R.id.menu_transfer_research:
                // The dialog starts with the current date and basis; setTargetFragment routes its
                // result to onDateTimeSet.
                final DateTimeSettingDialogFragment dialog = DateTimeSettingDialogFragment.newInstance(new DateTimeCondition(this.searchData.getDateTime(), BasisType.fromValue(this.searchData.getBasisType())), true);
                int dialogRequestCode = DialogType.TRANSFER_RESEARCH.getRequestCode();
                dialog.setTargetFragment(this, dialogRequestCode);
                this.showDialogFragment(dialog, dialogRequestCode);
                AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果操作", "再検索", null, 0);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    // lifecycle

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner and unregisters the receiver; onResume registers it again, so banner
        // broadcasts during pause are not applied.
        if(adBannerLayout != null) {
            adBannerLayout.onPause();
        }
        // The null check matches onResume.
        if(resultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        }
        ((BaseTransferActivity) getActivity()).showToolbar();
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(resultReceiver != null) {
            // Only the ad banner action is registered.
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_AD_BANNER_COMPLETED);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, filter);
        }
        mToolbar.setVisibility(View.VISIBLE);
        ((BaseTransferActivity) getActivity()).setupHiddenToolbar(mToolbar);

        //ActionBarのタイトル設定
        setupActionBar(R.string.navigation_item_transfer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A research date in the arguments starts a re-search page and marks this one as
        // re-search.
        if (hasResearchDate()) {
            research = true;
            startResearchPage();
        }
        // With a result already present no search is needed, so the result is shown directly.
        if (hasTransferResult()) {
            setSearchCreated(false);
            setupResultContents();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    // region 検索終了時の処理

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        startSearch(searcher);
    }

    @Override
    protected void onStartSearch() {
        // Runs its own search when there is no prefetch service or it is idle; otherwise it waits
        // on the running prefetch.
        BeforehandSearchService pageSearchService = getPageActivity().getBeforehandSearchService();
        if (pageSearchService == null || !pageSearchService.isSearching()) {
            final ContentsSearcher searcher = createContentsSearcher(true);
            searcher.setCallback(createTransitSearcherListener());
            startSearch(searcher);

            // takeSearchCount is read for analytics; 0 without a service.
            int searchCount = pageSearchService != null ? pageSearchService.takeSearchCount() : 0;
            // add analytics
            AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果操作", "先読み検索利用なし",
                    String.valueOf(searchCount), 0);
        } else {
            // While the prefetch runs, the summary shows progress until the listener reports.
            setSearchCreated(false);
            getSummaryFragment().showLoadingProgress();

            // The prefetch listener installs the result the same way as onSearchFinish.
            pageSearchService.searchWithListener(searchData, specifiedTrain, createPrefetchListener(pageSearchService), AppProperty.isPremiumMember(getContext()));
            // add analytics
            AnalyticsTracker.sendEvent(getActivity(), "乗換検索結果操作", "先読み検索利用あり",
                    String.valueOf(pageSearchService.takeSearchCount()), 0);
        }
    }

    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // The parser leaves a TransferResultValue as the value when it succeeds.
                ResultParser.parse(result);
            }

            @Override
            public void onSearchContentsError(final ContentsError error) {
                getSummaryFragment().showError(error, TransferResultFragment.this);
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
                getSummaryFragment().showError(null, TransferResultFragment.this);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An empty result or a value of another type shows the summary error.
                setSearchCreated(false);
                // 乗換検索結果の取得に失敗
                if (result.isEmpty()) {
                    getSummaryFragment().showError(null, TransferResultFragment.this);
                } else {
                    final Object resultValue = result.getValue();
                    // Only a TransferResultValue replaces the holder's result.
                    if (resultValue != null && resultValue instanceof TransferResultValue) {
                        //一旦状態を保持する。
                        getResultHolder().transferResult = (TransferResultValue) resultValue;
                    }
                    if (hasTransferResult()) {
                        transferResult = getResultHolder().transferResult;
                        setupResultContents();
                        // 検索履歴の保存
                        saveTransferHistory();
                    } else {
                        getSummaryFragment().showError(null, TransferResultFragment.this);
                    }
                    if (getActivity() != null) {
                        // 乗換検索結果のサブメニューの切り替え
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }
        };
    }

    /**
     * クーポン検索をリクエストする
     */
    private void requestMediaCouponSearch(final String url) {
        // An empty or malformed coupon URL sends no request.
        if(!TextUtils.isEmpty(url)) {
            final ContentsSearcher adSearcher = new ContentsSearcher();
            adSearcher.setCallback(createCouponListener());
            URL urlClass = null;
            try {
                urlClass = new URL(url);
            } catch (MalformedURLException ignore) {
            }

            if(urlClass != null) {
                adSearcher.search(getActivity(), urlClass);
            }
        }
    }

    /**
     * Listener for a prefetch that was still running when the search started.
     */
    private BeforehandSearchService.SearchListener createPrefetchListener(BeforehandSearchService searchService) {
        return new BeforehandSearchService.SearchListener() {
            @Override
            public void onSearchContentsError(final ContentsError error) {
                getSummaryFragment().showError(error, TransferResultFragment.this);
            }

            @Override
            public void onSearchFailure(final SearchFailure failure) {
                getSummaryFragment().showError(null, TransferResultFragment.this);
            }

            @Override
            public void onSearchCompleted() {
                // Ignores completion once the fragment is invalid; a null result shows the error.
                if (!isInvalidityFragment()) {
                    setSearchCreated(false);
                    TransferResultValue result = searchService.getSearchResult();
                    // 乗換検索結果の取得に失敗
                    if (result == null) {
                        getSummaryFragment().showError(null, TransferResultFragment.this);
                    } else {
                        getResultHolder().transferResult = result;
                        transferResult = getResultHolder().transferResult;
                        setupResultContents();
                        // 検索履歴の保存
                        saveTransferHistory();
                        if (getActivity() != null) {
                            // 乗換検索結果のサブメニューの切り替え
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
            }
        };
    }

    private List<Integer> buildCategoryIcons(boolean time, boolean money, boolean change, boolean congestion) {
        // Icons are added in a fixed order: time, money, transfers, congestion; a fastest and
        // cheapest route gets two icons. Returns an empty list, never null.
        ArrayList<Integer> iconArray = new ArrayList<>();
        if (time) {
            iconArray.add(R.drawable.trn_result_category_icon_time);
        }
        if (money) {
            iconArray.add(R.drawable.trn_result_category_icon_money);
        }
        if (change) {
            iconArray.add(R.drawable.trn_result_category_icon_number_of_transfers);
        }
        if (congestion) {
            iconArray.add(R.drawable.trn_result_category_icon_congestion_empty);
        }
        return iconArray;
    }

    // endregion

    private void openRouteUrl(TransferResultSectionValue sectionValue, String urlType) {
        // An empty URL from buildStationSpotUrl opens nothing.
        final String url = UrlBuilder.buildStationSpotUrl(sectionValue, urlType);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            final Intent createChooser = Intent.createChooser(intent, null);
            startActivity(createChooser);
        }
    }

    /**
     * 結果サマリー向けの広告バナーを取得する
     */
    private void requestResultSummary(final ArrayList<TransferResultSectionValue> sections, final String kthRouteIdList, final String kthRouteID) {
        // Fallback banner request when no SDK banner was chosen.
        final ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createAdBannerListener());
        // Uses the same sections and route ids as the section ad request.
        final String urlStr = UrlBuilder.buildResultSummaryUrl(UrlBuilder.BannerType.ResultSummaryTarget.getUrl(), sections, kthRouteIdList, kthRouteID);
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException ignore) {
        }
        if (getActivity() != null && url != null) {
            searcher.search(getActivity(), url);
        }
    }

}
