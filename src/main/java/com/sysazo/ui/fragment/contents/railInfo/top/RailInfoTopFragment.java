/*
 * Drives the railway-information top screen: it shows the user's My Rail statuses, the weather
 * button, nearby-station rows, links to other screens and an ad banner. Screen data lives in a
 * serializable RailInfoTopState kept in the fragment arguments, so it can be reused when the view
 * is rebuilt. Each onResume reloads My Rail through MyRailActions; onRailDataLoaded clears the
 * derived state and starts searchMyRail, whose result goes through refreshMyRailView into
 * showMyRailList and updateWeatherInfo. Location is requested until a location callback marks it
 * ready. Nearby stations are then filtered and drawn as rows, and one detail search per station
 * updates its row through the node-id tag.
 */
package com.sysazo.ui.fragment.contents.railInfo.top;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.location.LocationProvider;
import com.sysazo.location.LocationProvider.LocationUpdateListener;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AdProperty.AdBannerPosition;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.LocationSettingDialogFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;
import com.sysazo.ui.fragment.contents.myrail.MyRailStatus;
import com.sysazo.ui.fragment.contents.myrail.RailItem;
import com.sysazo.ui.fragment.contents.myrail.StationItem;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions.RailDataListener;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCollection;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoValueParser;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoItem;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoSearchParser;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout.AdBannerHost;
import com.sysazo.ui.widget.AdBannerLayout;
import com.sysazo.util.KomirepoLauncher;
import com.sysazo.util.DateUtil;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.util.PreferenceHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own location listener for the nearby-station section, as the dialog listener for the
 * shortcut-creation dialog, and as the host for the ad banner layout.
 */
public class RailInfoTopFragment extends BasePageSearchFragment implements LocationUpdateListener, DialogFragmentListener, AdBannerHost {

    /**
     * Argument key for the RailInfoTopState instance that newInstance stores and getState reads
     * back.
     */
    private static final String BUNDLE_KEY_VALUE = "RailInfoTopFragment.BUNDLE_KEY_VALUE";

    /**
     * Holds one inflated row per nearby station. Each row is tagged with its station node id, so
     * later detail results can find their row again.
     */
    private LinearLayout nearbyStationLayout;

    private TextView nearbyEmptyText;

    private Button addMyRailButton;

    private TextView weatherButton;

    private TextView myRailEmptyText;

    private View myRailEmptyLayout;

    private View myRailSettingButton;

    private View noMyRailLayout;

    private TextView noMyRailText;

    private View noMyRailButton;

    private View myRailLoading;

    /**
     * Recreated on every onCreateView, after the previous instance has been destroyed. Paused and
     * destroyed together with the fragment.
     */
    private AdBannerLayout adBannerLayout;

    // 取得した周辺駅リスト
    private ArrayList<NearbyNodeData> transferStations;

    // 現在地ヘルパー
    private LocationProvider locationHelper;

    /**
     * Inflater saved in onCreateView and used for the My Rail rows. showNearbyStations gets its
     * own inflater from the activity.
     */
    private LayoutInflater mInflater;

    private ViewGroup myRailListLayout;

    /**
     * Merged status list built by refreshMyRailView. It is set back to null in onRailDataLoaded
     * before each new search. It is kept outside RailInfoTopState, so it is rebuilt rather than
     * restored.
     */
    private List<MyRailStatus> myRailItems;

    /**
     * Set true in onViewCreated. refreshMyRailView draws only when it is true, so that search
     * results arriving earlier do not touch views that do not exist yet.
     */
    private boolean viewCreated = false;

    /**
     * Cached reference to the state object from the arguments, filled lazily by getState.
     */
    private RailInfoTopState state;

    /**
     * 表示するMy路線・周辺駅が変わったことを受け取る。
     */
    public interface RailInfoTopListener {

        /**
         * Receives one RailItem (rail id and name) per loaded My Rail entry, in load order.
         */
        void onRailItemsChanged(List<RailItem> items);

        /**
         * Receives one StationItem (node id and name) per nearby station that passed the filter.
         * The list may be empty.
         */
        void onStationItemsChanged(List<StationItem> items);
    }

    /**
     * Optional. Every call site checks it for null, so no listener means no notifications.
     */
    private RailInfoTopListener listener;

    public void setListener(RailInfoTopListener listener) {
        this.listener = listener;
    }

    /**
     * 運行状況を検索する周辺駅の最大数。
     */
    private static final int SEARCH_NEARBY_MAX_COUNT = 3;

    /**
     * Always stores a fresh, empty state in the arguments, so getState finds a state object for
     * fragments built here.
     */
    public static BasePageFragment newInstance() {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_VALUE, new RailInfoTopState());

        BasePageFragment fragment = new RailInfoTopFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the click handler shared by the setting button and the no-My-Rail setting button.
     * Members go to the My Rail setting screen and non-members go to the member inducement page.
     * The analytics event label is chosen by the id of the clicked view.
     */
    private View.OnClickListener createMyRailSettingClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For members, when reminders or push are enabled, the setting screen opens at the
                // rail-information push type. Otherwise a null type is passed.
                if (AppProperty.isMember(getActivity())) {
                    if (AppProperty.isRemindEnabled(getActivity()) || AppProperty.isPushEnabled(getActivity())) {
                        startActivity(RailInfoResultActivity.createMyRailSettingIntent(getActivity(), MyRailSettingKind.MyRailSettingType.RailInformationPush));
                    } else {
                        startActivity(RailInfoResultActivity.createMyRailSettingIntent(getActivity(), (MyRailSettingKind.MyRailSettingType) null));
                    }
                } else {
                    startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.MY_RAIL), false);
                }
                // Only the regular setting button has this id. The no-My-Rail button falls into
                // the else branch and sends the second label.
                if (v.getId() == R.id.rail_info_my_rail_setting_button) {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                            "\u914d\u4fe1\u8a2d\u5b9a\u30dc\u30bf\u30f3",
                            null, 0L
                    );
                } else {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                            "\u914d\u4fe1\u8a2d\u5b9a\u30dc\u30bf\u30f3(My\u8def\u7dda0\u4ef6)",
                            null, 0L
                    );
                }
            }
        };
    }

    /**
     * Loads the ad banner. It either hides the layout or requests ad settings for the current area
     * and location tile. Every failure path ends in the static fallback banner.
     */
    private void loadAdBanner() {
        // Stops early when isInvalidityFragment reports the fragment unusable, before any view or
        // activity access.
        if (isInvalidityFragment()) {
            return;
        }

        // Non-members with ads enabled are the only users who get a request. Everyone else has the
        // banner area removed from layout.
        if (!shouldShowBanner()) {
            adBannerLayout.setVisibility(View.GONE);
        } else {
            ContentsSearcher searcher = new ContentsSearcher();
            searcher.setCallback(createBannerSearchListener());
            try {
                BasePageActivity activity = getPageActivity();
                // The tile array is read as x at index 0 and y at index 1 when building the ad
                // URL.
                int[] tileXY = activity.getLocationTileXY();
                String areaCode = activity.getTransferApplication().getAreaCode();
                boolean isTokyo = activity.getTransferApplication().isTokyoArea();

                URL url = new URL(UrlBuilder.buildAdUrl(areaCode, tileXY[0], tileXY[1], isTokyo));
                searcher.search(getActivity(), url);
            } catch (MalformedURLException e) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }
        }
    }

    /**
     * Handles the ad-settings response. The start, background-parse and cancel callbacks do
     * nothing, so only the finish, failure and contents-error callbacks put something into the
     * banner.
     */
    private SearchCallback createBannerSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {

            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {

            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchContentsError(ContentsError errors) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An SDK ad is requested only when the JSON has type "sdk" and an adParams object.
                // For example, {"type":"sdk","adParams":{...}} calls requestAd, while
                // {"type":"sdk"} without adParams, or a non-JSON result, falls through to the
                // static banner.
                if (result.isJson()) {
                    JSONObject bannerInfo = result.getJson();
                    if (bannerInfo.optString("type").equals("sdk") && bannerInfo.optJSONObject("adParams") != null) {
                        JSONObject param = bannerInfo.optJSONObject("adParams");
                        adBannerLayout.requestAd(AdBannerPosition.RAILINFO_TOP, param);
                        return;
                    }
                }
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }
        };
    }

    /**
     * True only when ads are enabled and the user is not a member.
     */
    private boolean shouldShowBanner() {
        return AppProperty.isAdEnabled(getActivity()) && !AppProperty.isMember(getActivity());
    }

    /**
     * My路線の検索
     */
    private void searchMyRail() {
        // Runs the My Rail information search. Its result is merged into
        // RailInfoTopState.myRailDetails and weatherList, and refreshMyRailView turns them into
        // rows. Every failure or empty outcome ends in showMyRailError.
        final ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
                // Shows the loading indicator in place of the list while the request runs.
                // showMyRailList and showMyRailError hide the indicator again.
                myRailLoading.setVisibility(View.VISIBLE);
                myRailListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parses on the background thread so that onSearchFinish can read the parsed
                // object, expected to be a MyRailInfoResult, from result.getValue().
                RailInfoSearchParser.parse(getActivity(), result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An empty result and a value that is not a MyRailInfoResult both lead to the same
                // no-data message.
                if (result.isEmpty()) {
                    showMyRailError(R.string.my_rail_no_data_for_rail_info_top);
                } else {
                    Object value = result.getValue();
                    // instanceof is already false for null, so a null value or a value of another
                    // type shows the no-data error.
                    if (value != null && value instanceof MyRailInfoResult) {
                        // myRailDetails is reset to null in onRailDataLoaded before each search, so
                        // this list starts empty on every load. Without that reset, addAll below
                        // would pile up rows from earlier loads.
                        if (getState().myRailDetails == null) {
                            getState().myRailDetails = new ArrayList<RailInfoItem>();
                        }
                        // Main rail entries are added first and the other-rail list is appended
                        // after them. For example, two collection values plus one other rail give
                        // three details in that order.
                        RailInfoCollection railInfoMap = ((MyRailInfoResult) value).getMyRailInfo();
                        if (railInfoMap != null && !railInfoMap.isEmpty()) {
                            getState().myRailDetails.addAll(railInfoMap.getValueList());
                        }
                        ArrayList<RailInfoItem> localRails = ((MyRailInfoResult) value).getOtherRailInfoList();
                        if (localRails != null && !localRails.isEmpty()) {
                            getState().myRailDetails.addAll(localRails);
                        }
                        // My路線一覧がない場合は無データのエラーを表示
                        if (getState().myRailDetails.isEmpty()) {
                            showMyRailError(R.string.my_rail_no_data_for_rail_info_top);
                            return;
                        }
                        // Weather is replaced only when the response has some. Otherwise it stays
                        // at the null set in onRailDataLoaded, and updateWeatherInfo then shows
                        // the no-weather style.
                        ArrayList<RailWeatherInfo> weatherInfo = ((MyRailInfoResult) value).getWeatherList();
                        if (weatherInfo != null && !weatherInfo.isEmpty()) {
                            getState().weatherList = weatherInfo;
                        }
                    } else {
                        showMyRailError(R.string.my_rail_no_data_for_rail_info_top);
                        return;
                    }
                    // Reached only with a non-empty detail list. It builds myRailItems when the My
                    // Rail list is also present, and draws them once the view exists.
                    refreshMyRailView();
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // Network failures and content errors show the same "get failed" message.
                showMyRailError(R.string.rail_info_my_rail_get_failed);
            }

            @Override
            public void onSearchContentsError(ContentsError errors) {
                showMyRailError(R.string.rail_info_my_rail_get_failed);
            }

            @Override
            public void onSearchCancel() {
            }
        });

        // A null URL and a malformed URL both skip the request and show the failure message, so
        // the loading state never hangs.
        try {
            URL requestUrl = UrlBuilder.createMyRailInfoUrl();
            if (requestUrl != null) {
                searcher.search(getActivity(), requestUrl);
            } else {
                showMyRailError(R.string.rail_info_my_rail_get_failed);
            }
        } catch (MalformedURLException e) {
            showMyRailError(R.string.rail_info_my_rail_get_failed);
        }
    }

    /**
     * My路線の一覧を表示
     */
    private void showMyRailList() {
        // Guard for callbacks that run after the fragment has left its activity. Later steps need
        // getActivity() for resources.
        if (getActivity() == null) return;
        // Old rows are always removed first, so repeated calls never duplicate rows.
        myRailListLayout.removeAllViews();
        // Null or empty items show the empty layout with the register button text, the same screen
        // state that showMyRailError sets except for the message.
        if (myRailItems == null || myRailItems.isEmpty()) {
            myRailEmptyLayout.setVisibility(View.VISIBLE);
            noMyRailLayout.setVisibility(View.VISIBLE);
            noMyRailText.setText(getMyRailNotificationDetailRes());
            myRailSettingButton.setVisibility(View.GONE);
            myRailListLayout.setVisibility(View.GONE);
            myRailEmptyText.setText(R.string.my_rail_no_data_for_rail_info_top);
            addMyRailButton.setText(R.string.rail_info_register_my_rail);
        } else {
            // Adds one row per RailInfoItem inside each MyRailStatus. A status with an empty list
            // adds nothing and does not change visibilities. If every status is empty, only the
            // loading indicator is hidden at the end.
            for (int i = 0, size = myRailItems.size(); i < size; i++) {
                final MyRailStatus myRailItem = myRailItems.get(i);
                final List<RailInfoItem> railItemList = myRailItem.getRailInfoList();
                if (!railItemList.isEmpty()) {
                    for (int j = 0, size2 = railItemList.size(); j < size2; j++) {
                        final RailInfoItem railDetail = railItemList.get(j);
                        // Inflated without a parent. The row is attached by addView below.
                        View rowView = mInflater.inflate(R.layout.my_rail_info_summary_list_item, null);
                        TextView railNameView = (TextView) rowView.findViewById(R.id.rail_info_item_text_rail_name);
                        railNameView.setText(railDetail.getRailName());
                        try {
                            // The icon name of the My Rail entry, minus its last four characters,
                            // is looked up as a drawable resource in this package.
                            String drawableIconName = myRailItem.getMyRail().getIconName().substring(0, myRailItem.getMyRail().getIconName().length() - 4);
                            int drawableIconId = getActivity().getResources().getIdentifier(drawableIconName, "drawable", getActivity().getPackageName());
                            // getIdentifier returns 0 when no such drawable exists. Both that case
                            // and a NotFoundException fall back to the cicon06w icon.
                            if (drawableIconId == 0) {
                                railNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cicon06w, 0, 0, 0);
                            } else {
                                railNameView.setCompoundDrawablesWithIntrinsicBounds(drawableIconId, 0, 0, 0);
                            }
                        } catch (Resources.NotFoundException e) {
                            railNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cicon06w, 0, 0, 0);
                        }
                        // The condition supplies the text resource, the color resource and the
                        // status icon used below.
                        RailInfoCondition condition = railDetail.getCondition();
                        TextView conditionView = (TextView) rowView.findViewById(R.id.rail_info_item_text_condition);
                        conditionView.setText(getString(condition.getTextResId()));
                        conditionView.setTextColor(getResources().getColor(condition.getColor()));
                        ImageView iconView = (ImageView) rowView.findViewById(R.id.rail_info_item_rail_info_icon);
                        iconView.setImageResource(condition.getIconResId());
                        rowView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen for this rail, built from its name and
                                // id, together with the node data of the My Rail entry that
                                // contains it.
                                startActivity(RailInfoResultActivity.createRailInfoDetailIntent(getActivity(), new RailInfoLinkValue(railDetail.getRailName(), railDetail.getRailId()), myRailItem.getMyRail().getNodeData()));
                                AnalyticsTracker.sendEvent(
                                        getActivity(),
                                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                                        "My\u8def\u7dda\u304b\u3089\u9078\u629e\u3057\u305f\u8def\u7dda",
                                        railDetail.getRailName(), 0L
                                );
                            }
                        });
                        myRailListLayout.addView(rowView);
                        myRailListLayout.setVisibility(View.VISIBLE);
                    }
                    myRailEmptyLayout.setVisibility(View.GONE);
                    noMyRailLayout.setVisibility(View.GONE);
                    myRailSettingButton.setVisibility(View.VISIBLE);
                    addMyRailButton.setText(R.string.rail_info_add_my_rail);
                }
            }
        }
        // Reached on every path, including the empty case, so the loading indicator never stays
        // visible after a draw.
        myRailLoading.setVisibility(View.GONE);
    }

    /**
     * Picks the notification hint text. The default text stays for an invalid fragment. Otherwise
     * the push text wins when push or push setting is enabled, and the remind text applies only
     * when neither is enabled and reminders are on.
     */
    private int getMyRailNotificationDetailRes() {
        int stringId = R.string.rail_info_setting_my_rail_notification_detail;
        if (isInvalidityFragment()) {
        } else if (AppProperty.isPushEnabled(getActivity()) || AppProperty.isPushSettingEnabled(getActivity())) {
            stringId = R.string.rail_info_setting_my_rail_notification_detail_push;
        } else if (AppProperty.isRemindEnabled(getActivity())) {
            stringId = R.string.rail_info_setting_my_rail_notification_detail_remind;
        }
        return stringId;
    }

    /**
     * 天候情報ボタンの表示を更新
     */
    private void updateWeatherInfo() {
        // Updates the weather button from RailInfoTopState alone. It is called after each draw and
        // from showMyRailError, so the button follows the latest details.
        if (getActivity() == null) return;
        // Without My Rail details the button is hidden entirely, whatever weather data exists.
        if (getState().myRailDetails == null || getState().myRailDetails.isEmpty()) {
            weatherButton.setVisibility(View.GONE);
        } else {
            weatherButton.setVisibility(View.VISIBLE);
            // The no-weather style removes the icon and disables clicks. An analytics event is
            // sent each time this branch runs.
            if (getState().weatherList == null || getState().weatherList.isEmpty()) {
                // 取得したMy路線の中に天候情報を持つものがない場合
                weatherButton.setText(R.string.rail_info_no_weather_info);
                weatherButton.setBackgroundResource(R.drawable.cmn_card_background);
                weatherButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                weatherButton.setTextColor(getResources().getColor(R.color.common_sub_text));
                weatherButton.setClickable(false);
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                        "\u5929\u5019\u60c5\u5831\u975e\u8868\u793a(\u5929\u5019\u60c5\u5831\u306a\u3057)",
                        null, 0L
                );
            } else {
                // With weather data the button becomes a red, rippled card. Its click opens the
                // weather screen with the current weatherList, read at click time.
                weatherButton.setText(R.string.rail_info_show_weather_info);
                weatherButton.setBackgroundResource(R.drawable.cmn_card_background_with_ripple);
                weatherButton.setTextColor(getResources().getColor(R.color.common_red));
                weatherButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.weather_info_icon, 0, 0, 0);
                weatherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(RailInfoResultActivity.createWeatherInfoIntent(getActivity(), getState().weatherList));
                        AnalyticsTracker.sendEvent(
                                getActivity(),
                                "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                                "\u8b66\u5831\u30fb\u6ce8\u610f\u5831\u304c\u3042\u308a\u307e\u3059",
                                null, 0L
                        );
                    }
                });
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                        "\u5929\u5019\u60c5\u5831\u8868\u793a(\u5929\u5019\u60c5\u5831\u3042\u308a)",
                        null, 0L
                );

            }
            // Padding is set after the background because changing the background can replace a
            // view's padding with the drawable's own padding. The fixed 10dp keeps both styles the
            // same size.
            int pixels = InputMethodUtil.dpToPx(getActivity(), 10);
            weatherButton.setPadding(pixels, pixels, pixels, pixels);
        }
    }

    /**
     * 周辺駅を表示
     */
    private void showNearbyStations() {
        // Redraws the nearby section from RailInfoTopState.nearbyStations. Callers make sure that
        // list is not null, through hasNearbyStations or by calling right after
        // loadNearbyStations.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        nearbyStationLayout.removeAllViews();
        if (!getState().nearbyStations.isEmpty()) {
            nearbyEmptyText.setVisibility(View.GONE);
            nearbyStationLayout.setVisibility(View.VISIBLE);
            // Each row captures its own summary object, so the click opens that station's summary
            // even after a detail result has replaced the station.
            for (final RailInfoSummaryResult nearbyStation : getState().nearbyStations) {
                View view = inflater.inflate(R.layout.rail_info_nearby_list_item, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(RailInfoResultActivity.createRailInfoSummaryIntent(getActivity(), nearbyStation.getStation()));
                        AnalyticsTracker.sendEvent(
                                getActivity(),
                                "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                                "\u5468\u8fba\u99c5\u9078\u629e",
                                nearbyStation.getStation().getName(), 0L
                        );
                    }
                });
                bindNearbyStationView(view, nearbyStation);
                // The tag is what updateNearbyStationView compares against when a detail result
                // arrives, so it must stay the node id.
                view.setTag(nearbyStation.getStation().getNodeId());
                nearbyStationLayout.addView(view);
            }
        } else {
            // An empty list, for example when no station passed the distance filter, shows the
            // no-nearby message and hides the list.
            showNearbyError(getString(R.string.error_no_nearby_station));
            nearbyStationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 周辺駅の詳細を取得
     */
    private void searchNearbyStationDetails() {
        // Starts one independent request per nearby station. Each result updates only its own row,
        // in whatever order the results arrive.
        for (RailInfoSummaryResult nearbyStation : getState().nearbyStations) {
            searchNearbyStationDetail(nearbyStation);
        }
    }

    /**
     * Returns the same cached state object on each call, so all changes made through it reach one
     * instance. It expects the arguments to hold a state, as newInstance sets up.
     */
    private RailInfoTopState getState() {
        if (state == null) {
            state = (RailInfoTopState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    /**
     * These checks test for null only. Null means not loaded yet, while an empty list is a valid
     * loaded result.
     */
    private boolean hasNearbyStations() {
        return getState().nearbyStations != null;
    }

    private boolean hasMyRailDetails() {
        return getState().myRailDetails != null;
    }

    private boolean hasMyRailList() {
        return getState().myRailList != null;
    }

    private boolean hasMyRailItems() {
        return myRailItems != null;
    }

    /**
     * Builds myRailItems only when both the My Rail list and the details are present. It draws
     * only when the view exists, so an early result waits in myRailItems.
     */
    private void refreshMyRailView() {
        if (hasMyRailList() && hasMyRailDetails()) {
            myRailItems = RailInfoSearchParser.createMyRailStatusList(getState().myRailDetails, getState().weatherList, getState().myRailList);
        }

        if (hasMyRailItems() && viewCreated) {
            showMyRailList();
            updateWeatherInfo();
        }
    }

    /**
     * 周辺駅Viewに情報をバインド。
     */
    private void bindNearbyStationView(View view, RailInfoSummaryResult nearbyStation) {
        TextView itemText = (TextView) view.findViewById(R.id.cmn_list_item_text);
        itemText.setText(nearbyStation.getStation().getName());

        TextView countView = (TextView) view.findViewById(R.id.rail_info_nearby_count);
        if (nearbyStation.getRailInfoDetailList() != null && !nearbyStation.getRailInfoDetailList().isEmpty()) {
            countView.setText(String.valueOf(nearbyStation.getRailInfoDetailList().size()));
            countView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 周辺駅の詳細を取得
     */
    private void searchNearbyStationDetail(RailInfoSummaryResult nearbyStation) {
        // Fetches the details for one station. A null or malformed URL quietly skips the request,
        // and the row keeps just its name.
        final ContentsSearcher searcher = createContentsSearcher(true);
        searcher.setCallback(createNearbyStationSearchListener(nearbyStation));
        try {
            URL requestUrl = UrlBuilder.createNearbyRailInfoUrl(nearbyStation.getStation().getNodeId());
            if (requestUrl != null) {
                searcher.search(getActivity(), requestUrl);
            }
        } catch (MalformedURLException e) {
            // do nothing.
        }
    }

    private SearchCallback createNearbyStationSearchListener(final RailInfoSummaryResult nearbyStation) {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {

            }

            // Copies the fetched station and lists onto the captured summary object, the same
            // object held in RailInfoTopState, then refreshes its row. A failed or cancelled
            // search leaves the row unchanged.
            @Override
            public void onSearchFinish(SearchResult result) {
                Object value = result.getValue();
                if (value != null && value instanceof RailInfoSummaryResult) {
                    nearbyStation.setStation(((RailInfoSummaryResult) value).getStation());
                    nearbyStation.setRailInfoDetailList(((RailInfoSummaryResult) value).getRailInfoDetailList());
                    nearbyStation.setRailInfoList(((RailInfoSummaryResult) value).getRailInfoList());
                }
                // If a newer location update replaced the list, the lookup still goes by the
                // node-id tag, so only rows with this station's id are touched.
                if (hasNearbyStations()) {
                    updateNearbyStationView(nearbyStation);
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {

            }

            @Override
            public void onSearchContentsError(ContentsError errors) {

            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parses in the background against the station being queried, so that
                // onSearchFinish can read a RailInfoSummaryResult value.
                RailInfoValueParser.parse(getActivity(), nearbyStation.getStation(), result);
            }

            @Override
            public void onSearchCancel() {

            }
        };
    }

    /**
     * フリーワード検索ボタンを初期化。
     */
    private void initFreewordSearchButton(View rootView) {
        // Made non-focusable so that a tap opens the station-select screen in normal mode instead
        // of taking text input. The hint only serves as a label.
        Button freewordSearchButton = (Button) rootView.findViewById(R.id.cmn_start_freeword_search_button);
        freewordSearchButton.setHint(R.string.my_rail_inputfield_hint);
        freewordSearchButton.setFocusable(false);
        freewordSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RailInfoResultActivity.createStationSelectIntent(getActivity(), MyRailActions.Mode.Normal));
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                        "\u99c5\u540d\u5165\u529bBOX\u8d77\u52d5",
                        null, 0L
                );
            }
        });
    }

    /**
     * Handles a location fix while resumed. It marks location ready so that onResume stops
     * requesting it, rebuilds the nearby list and starts the detail searches.
     */
    @Override
    public void onLocationChanged(int x, int y) {
        if (isResumed()) {
            getState().locationReady = true;
            // 周辺駅を読み取り
            loadNearbyStations(x, y);
            searchNearbyStationDetails();
            // Resets the alert flag, so that a later need for location settings shows the dialog
            // again.
            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false);
        }
    }

    @Override
    public void onLocationSettingRequired() {
        // Ignored when not resumed. When the stored flag is false the settings dialog is shown.
        // When it is true, the section shows the location error and location is marked ready.
        if (isResumed()) {
            if (!PreferenceHelper.getBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false)) {
                showDialogFragment(LocationSettingDialogFragment.newInstance(), DialogType.LOCATION_SETTING.getRequestCode());
            } else {
                // 位置測位に失敗
                getState().locationReady = true;
                showNearbyError(getString(R.string.error_location));
            }
        }
    }

    /**
     * Marks location ready, so onResume does not keep retrying, shows the location error and
     * resets the alert flag.
     */
    @Override
    public void onLocationError() {
        if (isResumed()) {
            getState().locationReady = true;
            // 位置測位に失敗
            showNearbyError(getString(R.string.error_location));
            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false);
        }
    }

    @Override
    public void onLocationStopped() {

    }

    /**
     * Same reload as onLocationChanged, but the alert flag is left untouched.
     */
    @Override
    public void onLocationUpdated(int x, int y) {
        // Unlike onLocationChanged, this does not touch the alert flag.
        if (isResumed()) {
            getState().locationReady = true;
            // 周辺駅を読み取り
            loadNearbyStations(x, y);
            searchNearbyStationDetails();
        }
    }


    /**
     * 画面の表示状態を保持します。
     *
     */
    private static final class RailInfoTopState implements Serializable {

        /**
         * Null until the first location load. Replaced wholesale on each load, and its elements
         * are filled in later by the detail searches.
         */
        private ArrayList<RailInfoSummaryResult> nearbyStations;

        /**
         * Set to null before each My Rail search, then filled in onSearchFinish. Null or empty
         * hides the weather button.
         */
        private List<RailInfoItem> myRailDetails;

        /**
         * Raw My Rail entries from the last onRailDataLoaded. refreshMyRailView merges them with
         * the details.
         */
        private List<MyRailItem> myRailList;

        private ArrayList<RailWeatherInfo> weatherList;

        /**
         * Becomes true after any location fix, update or error, or after a repeated settings
         * request. While it is false, each onResume starts a new location request.
         */
        private boolean locationReady = false;

    }

    /**
     * 周辺駅の詳細の部分的更新。
     *
     * @param nearbyStation 更新済みの周辺駅の運行状況詳細
     */
    private void updateNearbyStationView(RailInfoSummaryResult nearbyStation) {
        ArrayList<RailInfoDetailData> railDetailList = nearbyStation.getRailInfoDetailList();
        if (railDetailList == null || railDetailList.isEmpty()) {
            return;
        }

        // 現在の項目数で検索
        int count = nearbyStationLayout.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = nearbyStationLayout.getChildAt(index);
            if (nearbyStation.getStation().getNodeId().equals(nearbyStationLayout.getChildAt(index).getTag())) {
                bindNearbyStationView(child, nearbyStation);
            }
        }
    }

    /**
     * My路線領域のView初期化。
     */
    private void initMyRailViews(View rootView) {
        myRailLoading = rootView.findViewById(R.id.rail_info_my_rail_list_loading);
        myRailListLayout = (ViewGroup) rootView.findViewById(R.id.rail_info_my_rail_list_layout);
        myRailEmptyLayout = rootView.findViewById(R.id.rail_info_my_rail_empty_layout);
        // The empty-message view uses the platform's android.R.id.empty id, not an app id.
        myRailEmptyText = (TextView) rootView.findViewById(android.R.id.empty);
        // 路線登録ボタン
        addMyRailButton = (Button) rootView.findViewById(R.id.rail_info_add_my_rail);
        addMyRailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppProperty.isMember(getActivity())) {
                    startActivity(RailInfoResultActivity.createStationSelectIntent(getActivity(), MyRailActions.Mode.Add));
                } else {
                    startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.MY_RAIL), false);
                }
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                        "My\u8def\u7dda\u8ffd\u52a0\u30dc\u30bf\u30f3",
                        null, 0L
                );
            }
        });
    }

    /**
     * 天候情報領域のView初期化。
     */
    private void initWeatherView(View rootView) {
        // Hidden at start. updateWeatherInfo decides later whether to show it.
        weatherButton = (TextView) rootView.findViewById(R.id.rail_info_show_weather);
        weatherButton.setVisibility(View.GONE);
    }

    /**
     * 全国の運行情報リンクの初期化。
     */
    private void initAllRailInfoLink(View rootView) {
        // Opens the nationwide area-select screen and logs the tap.
        TextView allRailInfoView = (TextView) rootView.findViewById(R.id.rail_info_all);
        allRailInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全国の運行状況一覧画面へ遷移
                startActivity(RailInfoResultActivity.createAreaSelectIntent(getActivity()));
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                        "\u5168\u56fd\u306e\u904b\u884c\u60c5\u5831\u3092\u307f\u308b",
                        null, 0L
                );
            }
        });
    }

    /**
     * My路線設定領域の初期化。
     */
    private void initMyRailSettingViews(View rootView) {
        // Both setting buttons share the same listener factory. The listener tells them apart by
        // view id for analytics only.
        myRailSettingButton = rootView.findViewById(R.id.rail_info_my_rail_setting_button);
        myRailSettingButton.setOnClickListener(createMyRailSettingClickListener());
        noMyRailLayout = rootView.findViewById(R.id.rail_info_my_rail_setting_layout_no_myrail);
        noMyRailText = (TextView) rootView.findViewById(R.id.rail_info_my_rail_setting_text_no_myrail);
        // Sets the initial hint. showMyRailList and showMyRailError set it again, so later changes
        // to the push or remind flags show up.
        noMyRailText.setText(getMyRailNotificationDetailRes());
        noMyRailButton = rootView.findViewById(R.id.rail_info_my_rail_setting_button_no_myrail);
        noMyRailButton.setOnClickListener(createMyRailSettingClickListener());
    }

    /**
     * 混雑状況報告リンクの初期化。
     */
    private void initCrowdReportLink(View rootView) {
        // Hides the crowd-report link and its title when push or push setting is enabled.
        // Otherwise it fills the shared list-item layout with text, app icon and arrow.
        TextView title = (TextView) rootView.findViewById(R.id.rail_info_top_crowd_report_title);
        View crowdReportView = rootView.findViewById(R.id.rail_info_top_crowd_report_link);
        if (AppProperty.isPushEnabled(getActivity()) || AppProperty.isPushSettingEnabled(getActivity())) {
            // 対象外の場合は非表示
            crowdReportView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            // タイトルの設定
            TextView textView = (TextView) crowdReportView.findViewById(R.id.cmn_list_item_text);
            textView.setText(R.string.rail_info_crowd_report_link);
            // アイコンの設定
            ImageView imageView = (ImageView) crowdReportView.findViewById(R.id.cmn_list_item_icon);
            imageView.setImageResource(R.drawable.app_komirepo);
            imageView.setVisibility(View.VISIBLE);
            // 矢印アイコンの設定
            ImageView arrowIcon = (ImageView) crowdReportView.findViewById(R.id.cmn_list_item_icon_right);
            arrowIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
            arrowIcon.setVisibility(View.VISIBLE);

            crowdReportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With reminders enabled the app is launched, otherwise the web page is
                    // opened. The click is logged in both cases.
                    if (AppProperty.isRemindEnabled(getActivity())) {
                        new KomirepoLauncher().launchApp(getActivity(), true, true);
                    } else {
                        new KomirepoLauncher().openWebPage(getActivity(), true);
                    }
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                            "\u6df7\u96d1\u72b6\u6cc1\u3092\u3082\u3063\u3068\u898b\u308b",
                            null, 0L
                    );
                }
            });
        }
    }

    /**
     * Sets up the route-map link. Its click starts the route-map navigation activity and then
     * finishes the current activity, so this screen is not left underneath.
     */
    private void initRailMapLink(View rootView) {
        // 路線図で見るの初期化
        View raimapLinkView = rootView.findViewById(R.id.rail_info_top_raimap_link);
        // タイトルの設定
        TextView titleTextView = (TextView) raimapLinkView.findViewById(R.id.cmn_list_item_text);
        titleTextView.setText(R.string.rail_info_top_railmap_link);
        // アイコンの設定
        ImageView iconImageView = (ImageView) raimapLinkView.findViewById(R.id.cmn_list_item_icon);
        iconImageView.setImageResource(R.drawable.vector_routemap_24dp);
        iconImageView.setVisibility(View.VISIBLE);
        raimapLinkView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ActivityIntentBuilder.create(getActivity(), NavigationItem.RAILMAP).createIntent();
                        startActivity(intent);
                        AnalyticsTracker.sendEvent(
                                getActivity(),
                                "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c",
                                "\u8def\u7dda\u56f3\u3067\u898b\u308b",
                                null, 0L);
                        // 現在のActivityを終了する
                        getActivity().finish();
                    }
                }
        );

    }

    /**
     * 周辺駅エラーの表示。
     *
     * @param message エラーメッセージ
     */
    private void showNearbyError(String message) {
        // Shows the message in the empty text and hides the station list. Used for location errors
        // and for the case of no stations.
        nearbyEmptyText.setText(message);
        nearbyEmptyText.setVisibility(View.VISIBLE);
        nearbyStationLayout.setVisibility(View.GONE);
    }

    /**
     * My路線エラーの更新。
     *
     * @param resourceId エラーメッセージのリソースID。
     */
    private void showMyRailError(int resourceId) {
        // Puts the My Rail section into the same empty state as showMyRailList's empty branch,
        // with the given message. It also refreshes the weather button and hides the loading
        // indicator.
        myRailListLayout.removeAllViews();
        updateWeatherInfo();
        myRailEmptyText.setText(resourceId);
        myRailEmptyLayout.setVisibility(View.VISIBLE);
        noMyRailLayout.setVisibility(View.VISIBLE);
        noMyRailText.setText(getMyRailNotificationDetailRes());
        myRailSettingButton.setVisibility(View.GONE);
        myRailListLayout.setVisibility(View.GONE);
        addMyRailButton.setText(R.string.rail_info_register_my_rail);
        myRailLoading.setVisibility(View.GONE);
    }

    /**
     * 画面レイアウトを生成します。
     *
     * @param rootView ルートView
     */
    private void initView(View rootView) {
        // フリーワード検索ボタン
        initFreewordSearchButton(rootView);
        // My路線のView
        initMyRailViews(rootView);
        // 天候情報のView
        initWeatherView(rootView);
        // 全国の運行情報
        initAllRailInfoLink(rootView);
        // My路線設定
        initMyRailSettingViews(rootView);
        // 混雑状況報告
        initCrowdReportLink(rootView);
        // 路線図で見る
        initRailMapLink(rootView);
        // 周辺駅のView
        nearbyStationLayout = (LinearLayout) rootView.findViewById(R.id.rail_info_around_list);
        nearbyEmptyText = (TextView) rootView.findViewById(R.id.rail_info_nearby_list_empty);
    }

    /**
     * 周辺駅情報の絞り込み。距離2000以内の最大3個の駅を対象とする。
     *
     * @param stations 周辺駅のリスト
     */
    private ArrayList<NearbyNodeData> filterNearbyTransferStations(ArrayList<NearbyNodeData> stations) {
        ArrayList<NearbyNodeData> nearbyStations = new ArrayList<NearbyNodeData>();
        if (stations != null) {
            for (NearbyNodeData nearbyNode : stations) {
                // The limit is checked before adding, so the result never holds more than
                // SEARCH_NEARBY_MAX_COUNT entries. Skipped far stations do not count toward the
                // limit.
                if (nearbyStations.size() >= SEARCH_NEARBY_MAX_COUNT) {
                    break;
                }
                if (nearbyNode.getDistance() <= 2000) {
                    nearbyStations.add(nearbyNode);
                }
            }
        }
        return nearbyStations;
    }

    /**
     * Creates a new provider on every call and registers this fragment for its callbacks. onResume
     * calls it while locationReady is false.
     */
    private void initLocation() {
        locationHelper = new LocationProvider(getActivity());
        locationHelper.requestLocation(this);
    }

    /**
     * Reloads My Rail through the shared MyRailActions instance on every resume. Results arrive
     * through the listener built below.
     */
    private void loadMyRail() {
        MyRailActions.getInstance().load(getActivity(), createMyRailListener());
    }

    /**
     * Replaces the nearby state with one summary per filtered station, holding only the station
     * for now. It then notifies the listener and redraws the rows. Callers start the detail
     * searches after it returns.
     */
    private void loadNearbyStations(int x, int y) {
        // 周辺駅情報の取得
        transferStations = filterNearbyTransferStations(LocalStationProvider.findNearby(getActivity(), x, y));

        getState().nearbyStations = new ArrayList<RailInfoSummaryResult>();
        List<StationItem> stationItems = new ArrayList<StationItem>();
        for (NearbyNodeData station : transferStations) {
            RailInfoSummaryResult result = new RailInfoSummaryResult();
            result.setStation(station);
            getState().nearbyStations.add(result);
            stationItems.add(new StationItem(station.getNodeId(), station.getName()));
        }
        if (listener != null) {
            listener.onStationItemsChanged(stationItems);
        }

        showNearbyStations();
    }

    /**
     * Creates the callbacks for loading My Rail. A successful load stores the list, notifies the
     * listener, clears the derived state and starts searchMyRail. Null data and errors show the
     * error state.
     */
    private RailDataListener createMyRailListener() {
        return new RailDataListener() {
            @Override
            public void onRailDataLoaded(MyRailData data) {
                if (data == null) {
                    showMyRailError(R.string.my_rail_no_data_for_rail_info_top);
                } else {
                    getState().myRailList = data.getValueList();
                    if (listener != null) {
                        List<RailItem> railItems = new ArrayList<RailItem>();
                        for (MyRailItem myRail : data.getValueList()) {
                            railItems.add(new RailItem(myRail.getRailId(), myRail.getRailName()));
                        }
                        listener.onRailItemsChanged(railItems);
                    }
                    // Clearing these three before each search makes onSearchFinish start with an
                    // empty detail list and no stale weather or statuses.
                    getState().myRailDetails = null;
                    getState().weatherList = null;
                    myRailItems = null;
                    searchMyRail();
                }
            }

            @Override
            public void onSearchFailure() {
                showMyRailError(R.string.rail_info_my_rail_get_failed);
            }

            // Shows the loading indicator only if it is currently hidden.
            @Override
            public void onSearchStart() {
                if (myRailLoading.getVisibility() == View.GONE) {
                    myRailLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSearchContentsError(ContentsError errors) {
                showMyRailError(R.string.rail_info_my_rail_get_failed);
            }

            @Override
            public void onSearchCancel() {

            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_rail_info_top, menu);
    }

    /**
     * Keeps the inflater for the row inflation later on, then binds the views. Since the view can
     * be recreated for the same fragment, any earlier banner is destroyed before a new one is made
     * and loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        setupActionBar(R.string.navigation_item_train_info);
        View rootView = inflater.inflate(R.layout.fragment_rail_info_top, container, false);
        initView(rootView);
        // 広告
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
        adBannerLayout = createAdBannerLayout(rootView, this);
        loadAdBanner();
        return rootView;
    }

    /**
     * Marks the view as ready for refreshMyRailView. Nearby stations already in state are redrawn
     * right away, while My Rail is drawn again after the reload that onResume starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        if (hasNearbyStations()) {
            showNearbyStations();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adBannerLayout != null) {
            adBannerLayout.onPause();
        }
    }

    /**
     * Highlights the train-info navigation item when hosted by TopActivity. Location is requested
     * only while not yet ready, and My Rail reloads on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof TopActivity) {
            ((TopActivity) fragmentActivity).setNavigationButton(NavigationItem.TRAIN_INFO);
        }
        if (!getState().locationReady) {
            initLocation();
        }
        loadMyRail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
    }

    @Override
    protected void onStartSearch() {

    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {

    }

    /**
     * Handles the shortcut menu item by building a bookmark with the screen title. Its key is the
     * current time formatted as yyyyMMddHHmmss, so keys differ from second to second. Other items
     * go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut: {
                Bookmark shortcutData = new Bookmark();
                shortcutData.setTitle(getString(R.string.navigation_item_train_info));
                shortcutData.setKey(DateUtil.format(Calendar.getInstance(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
                addShortcut(shortcutData);
            }
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }
        return result;
    }


    /**
     * Shows the shortcut-creation dialog for the rail-info top source. A null bookmark shows
     * nothing.
     */
    protected void addShortcut(Bookmark shortcutData) {
        if (shortcutData != null) {
            BaseDialogFragment dialogFragment = ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.RAILINFO_TOP, shortcutData, null);
            showDialogFragment(dialogFragment, DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    /**
     * Only a positive click on the shortcut dialog does anything. The fragment is cast to
     * ShortcutCreateDialogFragment, and the shortcut it returns is created and logged.
     */
    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int dialogType, int which) {
        switch (DialogType.fromRequestCode(dialogType)) {
            case SHORTCUT_CREATE: {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        ShortcutCreateDialogFragment shortcutDialog = (ShortcutCreateDialogFragment) fragment;
                        ShortcutData shortcutData = shortcutDialog.getShortcut();
                        ShortcutCreator shortcutCreator = new ShortcutCreator(getActivity(), shortcutData);
                        shortcutCreator.create();
                        AnalyticsTracker.sendEvent(getActivity(), "\u904b\u884c\u60c5\u5831TOP\u753b\u9762\u64cd\u4f5c", "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u767b\u9332", null, 0L);
                    }
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    /**
     * Uses the class name as the page tag, so all instances share one tag.
     */
    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

}
