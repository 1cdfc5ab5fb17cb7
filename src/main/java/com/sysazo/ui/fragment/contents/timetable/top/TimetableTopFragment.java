/*
 * Builds the timetable top screen: entry buttons for timetable searches and related screens, three
 * lists (nearby stations, nearby bus stops and search history), and an ad banner. Once the
 * fragment resumes, it asks LocationProvider for a position, and the listener callbacks feed the
 * tile coordinates into two lookups: a direct LocalStationProvider query for stations and a
 * callback-driven ContentsSearcher request for bus stops. Both results are cut by filterNearby and
 * stored in a NearbyState that lives in the fragment arguments, so a recreated view can redraw the
 * lists without another lookup. History rows come from a TimetableProvider loader, which a
 * ContentObserver on the timetable history URI reloads while the view exists. The locationReceived
 * and nearbyLookupFailed flags, shared by all location callbacks, decide whether to fetch location
 * again and which empty-list message to show.
 */
package com.sysazo.ui.fragment.contents.timetable.top;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.database.DatabaseEvents;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.location.LocationProvider;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.NodeDataProvider;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.provider.timetable.TimetableDBProvider;
import com.sysazo.provider.timetable.TimetableHistoryItem;
import com.sysazo.provider.timetable.TimetableProvider;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.LocationSettingDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeConverter;
import com.sysazo.ui.fragment.contents.transfer.suggest.HistoryItem;
import com.sysazo.ui.widget.AdBannerBaseFrameLayout;
import com.sysazo.ui.widget.AdBannerLayout;
import com.sysazo.util.KomirepoLauncher;
import com.sysazo.util.DateUtil;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.util.StringUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Acts as the listener for history loads, location events, dialog button events and ad banner
 * hosting. Instances must come from newInstance, because getViewState reads its state object from
 * the arguments Bundle without a null check.
 */
public class TimetableTopFragment extends BasePageFragment implements DatabaseEvents.DatabaseListener, LocationProvider.LocationUpdateListener, DialogFragmentListener, AdBannerBaseFrameLayout.AdBannerHost {

    /**
     * 周辺表示最大件数.
     */
    private static final int NEARBY_LIMIT = 3;

    /**
     * 周辺表示の最大距離.
     */
    private static final int NEARBY_MAX_DISTANCE = 2000;
    
    /**
     * 周辺駅の表示状態.
     */
    private static final class NearbyState implements Serializable {
        
        /**
         * 周辺駅情報.
         */
        private ArrayList<NearbyNodeData> nearbyStations;
        
        /**
         * 周辺バス停情報.
         */
        private ArrayList<NearbyNodeData> nearbyBusStops;
    }
    
    /**
     * View状態.
     */
    private NearbyState viewState;

    /**
     * 周辺駅リストコンテナ.
     */
    private ViewGroup nearbyStationList;

    /**
     * 周辺駅リストローディング.
     */
    private ProgressBar nearbyStationProgress;

    /**
     * 周辺駅リストエラー.
     */
    private View nearbyStationEmpty;

    /**
     * 周辺駅リストエラーテキスト.
     */
    private TextView nearbyStationEmptyText;

    /**
     * 履歴リストコンテナ.
     */
    private ViewGroup historyList;
    
    /**
     * 履歴ローダ.
     */
    private TimetableProvider.TimetableLoader timetableLoader;

    /**
     * 履歴リストローディング.
     */
    private ProgressBar historyProgress;

    /**
     * 履歴リストエラー.
     */
    private View historyEmpty;

    /**
     * 履歴リストエラーテキスト.
     */
    private TextView historyEmptyText;

    /**
     * 周辺バス停リストコンテナ.
     */
    private ViewGroup nearbyBusStopList;

    /**
     * 周辺バス停リストローディング.
     */
    private ProgressBar nearbyBusStopProgress;

    /**
     * 周辺バス停リストエラー.
     */
    private View nearbyBusStopEmpty;

    /**
     * 周辺バス停リストエラーテキスト.
     */
    private TextView nearbyBusStopEmptyText;

    /**
     * 時刻表履歴アイテム.
     */
    private ArrayList<TimetableHistoryItem> historyItems;
    
    /**
     * 位置情報プロバイダ.
     */
    private LocationProvider locationProvider;
    
    /**
     * 位置情報取得状態.
     */
    private boolean locationReceived = false;
    
    /**
     * Picks the empty-list message for both nearby lists. When true, the "no nearby station" or
     * "no nearby bus stop" text is shown; when false, the location error text is shown. One flag
     * serves both lists, so whichever callback sets it last decides the text for the next error
     * display.
     */
    private boolean nearbyLookupFailed = false;

    /**
     * ステート付きFragmentを作成します.
     * 
     * @return Fragment
     */
    public static TimetableTopFragment newInstance() {
        Bundle args = new Bundle();
        // NearbyState is Serializable so it can go into the arguments Bundle. The framework keeps
        // that Bundle across fragment recreation, and with it the nearby lists once they are
        // filled.
        args.putSerializable("TimetableTopFragment.BUNDLE_KEY_VALUE", new NearbyState());
        TimetableTopFragment fragment = new TimetableTopFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * 内部ステートを取得します.
     * 
     * @return ステート
     */
    private NearbyState getViewState() {
        // Caches the arguments' state object on first use, so later reads and writes through
        // getViewState all touch the same instance.
        if (viewState == null) {
            viewState = (NearbyState) getArguments().getSerializable("TimetableTopFragment.BUNDLE_KEY_VALUE");
        }
        return viewState;
    }

	/**
	 * Assigned in onCreateView. The lifecycle methods below forward pause and destroy to it only
	 * after a null check, because they can run before any view exists.
	 */
	private AdBannerLayout adBannerLayout;

    @Override
    protected String getPageFragmentTag() {
        // Uses the class name as the page tag, so every instance of this fragment reports the same
        // tag.
        return getClass().getName();
    }

    /**
     * 広告バナーを読み込みます.
     */
    private void loadAdBanner() {
        // Stops when isInvalidityFragment says the fragment can no longer be worked on, before any
        // view or activity is touched.
        if (isInvalidityFragment()) return;

        // 広告表示無し
        if (!shouldShowAdBanner()) {
            adBannerLayout.setVisibility(View.GONE);
            return;
        }

        // Each call makes a new searcher. Its callback picks between an SDK ad and the default
        // banner once the ad endpoint answers.
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createAdBannerCallback());
        try {
            BasePageActivity pageActivity = getPageActivity();
            int[] tileXY = pageActivity.getLocationTileXY();
            int tileX = tileXY[0];
            int tileY = tileXY[1];
            String code = pageActivity.getPageData().getSearchKey();
            boolean isSpatial = pageActivity.getPageData().isDetailMode();
            // The ad request URL is built from the page activity's location tile, its page search
            // key and whether the page is in detail mode. If the built string is not a valid URL,
            // the catch below loads the default banner.
            URL adUrl = new URL(UrlBuilder.buildAdUrl(code, tileX, tileY, isSpatial));
            if (adUrl != null) {
                searcher.search(getActivity(), adUrl);
            }
        } catch (MalformedURLException e) {
            // Falls back to the default banner URL resolved by UrlBuilder. The callback's failure
            // paths use the same fallback.
            adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
        }
    }

    /**
     * Only onSearchFinish, onSearchFailure and onSearchContentsError change the banner; start,
     * background parse and cancel do nothing, so a cancelled request leaves the banner empty.
     */
    private SearchCallback createAdBannerCallback() {
        return new SearchCallback() {

            @Override
            public void onSearchStart() {}

            @Override
            public void onBackgroundParseContents(SearchResult result) {}

            @Override
            public void onSearchCancel() {}

            @Override
            public void onSearchFailure(SearchFailure failure) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An SDK ad is requested only when the result succeeded, its "type" field is
                // exactly "sdk" and it has an "adParams" object. For example, a success with type
                // "html" falls through to the default banner, as does a failed result.
                if (result.isSuccess()) {
                    JSONObject json = result.getJson();
                    if (json.optString("type").equals("sdk") && json.optJSONObject("adParams") != null) {
                        JSONObject adParams = json.optJSONObject("adParams");
                        adBannerLayout.requestAd(AdProperty.AdBannerPosition.TIMETABLE_TOP, adParams);
                        return;
                    }
                }
                adBannerLayout.loadBanner(UrlBuilder.resolveUrl(UrlBuilder.BannerType.Banner.getUrl()));
            }

        };
    }

    /**
     * 広告を表示するかを判定します.
     * @return true 広告表示, false 広告非表示
     */
    private boolean shouldShowAdBanner() {
        // Only SYSAZO builds without the ad-hidden setting show a banner.
        return AppProperty.isSysazoBuild(getActivity()) && !AppProperty.isAdRemoved(getActivity());
    }

    /**
     * 周辺駅取得エラー表示.
     */
    private void showNearbyStationError() {
        // Hides the spinner and the list container and shows the empty view. It sets no state, so
        // a later showNearbyStations call makes the list usable again.
        nearbyStationProgress.setVisibility(View.GONE);
        nearbyStationList.setVisibility(View.GONE);
        nearbyStationEmpty.setVisibility(View.VISIBLE);
        // True means the lookup ran and found nothing within range. False means no usable location
        // (or a failed search), so the location error text is shown instead.
        if (nearbyLookupFailed) {
            nearbyStationEmptyText.setText(R.string.error_no_nearby_station);
        } else {
            nearbyStationEmptyText.setText(R.string.error_location);
        }
    }

    /**
     * 周辺バス停取得エラー表示.
     */
    private void showNearbyBusStopError() {
        nearbyBusStopProgress.setVisibility(View.GONE);
        nearbyBusStopList.setVisibility(View.GONE);
        nearbyBusStopEmpty.setVisibility(View.VISIBLE);
        if (nearbyLookupFailed) {
            nearbyBusStopEmptyText.setText(R.string.error_no_nearby_busstop);
        } else {
            nearbyBusStopEmptyText.setText(R.string.error_location);
        }
    }

    /**
     * 周辺バス停リスト取得コールバック.
     * 
     * @return SearchCallback
     */
    private SearchCallback createNearbyBusStopCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Parsing runs in the background parse hook, so onSearchFinish can read the parsed
                // value directly from the result.
                TimetableTopParser.parse(result);
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A search failure is reported with the location error text, not the "no nearby
                // bus stop" text, because the flag is cleared here.
                nearbyLookupFailed = false;
                showNearbyBusStopError();
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                // A contents error from the server counts as "nothing nearby", so the "no nearby
                // bus stop" text is shown.
                nearbyLookupFailed = true;
                showNearbyBusStopError();
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onSearchFinish(SearchResult result) {
                // Reads the node list from the parsed value that TimetableTopParser set during
                // background parsing. The raw cast turns the returned list into the NearbyNodeData
                // list used below.
                ArrayList<NearbyNodeData> nearbyBusStops = (ArrayList) ((NearbyResult) result.getValue()).getNodes();
                // Replaces any earlier bus stop list in the shared state, so onCreateView redraws
                // these filtered results after the view is recreated.
                getViewState().nearbyBusStops = filterNearby(nearbyBusStops, NEARBY_LIMIT, NEARBY_MAX_DISTANCE);
                if (getViewState().nearbyBusStops.size() == 0) {
                    showNearbyBusStopError();
                } else {
                    showNearbyBusStops();
                }
            }
        };
    }

    /**
     * 周辺フィルター.
     * 
     * @param nearbyItems 周辺アイテム
     * @param nearbyLimit 周辺駅制限数
     * @param maxDistance 最大距離
     * @return 結果
     */
    private ArrayList<NearbyNodeData> filterNearby(ArrayList<NearbyNodeData> nearbyItems, int nearbyLimit, int maxDistance) {
        // Keeps the first items, in input order, whose distance is at most maxDistance, up to
        // nearbyLimit of them. With limit 3, max 2000 and distances 500, 2500, 1200, 1800, 300,
        // the result is 500, 1200 and 1800; 2500 is skipped, and the loop stops before 300. A null
        // input gives an empty list, never null.
        ArrayList<NearbyNodeData> filteredItems = new ArrayList<>();
        if (nearbyItems != null) {
            for (NearbyNodeData node : nearbyItems) {
                // The size is checked before each item is looked at, so the loop ends as soon as
                // the limit is reached and skips the rest of the input.
                if (filteredItems.size() >= nearbyLimit) {
                    break;
                }
                if (node.getDistance() <= maxDistance) {
                    filteredItems.add(node);
                }
            }
        }
        return filteredItems;
    }

    /**
     * フリーワード検索の設定.
     * 
     * @param baseView Viewコンテナ
     */
    private void setupFreewordSearch(View baseView) {
        // The search box is a Button styled with a hint. Tapping it opens the free-word search
        // screen instead of accepting typed text.
        Button freewordBtn = (Button) baseView.findViewById(R.id.cmn_start_freeword_search_button);
        freewordBtn.setHint(R.string.tmt_top_inputfield_hint);
        // Not focusable, so the button never holds focus or shows a keyboard; the click listener
        // is its only action.
        freewordBtn.setFocusable(false);
        freewordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the free-word search activity first, then sends an analytics event with
                // this screen's shared category and no label.
                startActivity(TimetableResultActivity.createFreeWordSearchIntent(getActivity()));
                AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                        "\u99c5\u540d\u5165\u529bBOX\u8d77\u52d5", null, 0L);
            }
        });
    }

    /**
     * 周辺駅情報の読み込みを開始します.
     * 結果は {@link #showNearbyStations()} で表示されます.
     * 
     * @param tileX タイルX
     * @param tileY タイルY
     */
    private void loadNearbyStations(int tileX, int tileY) {
        // The station lookup returns its list directly within this call, unlike the bus stop
        // search, so the station list is drawn before this method returns.
        ArrayList<NearbyNodeData> nearbyStations = LocalStationProvider.findNearby(getActivity(), tileX, tileY);
        getViewState().nearbyStations = filterNearby(nearbyStations, NEARBY_LIMIT, NEARBY_MAX_DISTANCE);
        if (getViewState().nearbyStations.size() == 0) {
            showNearbyStationError();
        } else {
            showNearbyStations();
        }
    }

    /**
     * 周辺のリストを表示.
     */
    private void showNearbyStations() {
        // Skips drawing when isInvalidityFragment reports the fragment is no longer valid. The
        // filtered list stays in the state, so onCreateView can draw it later.
        if (isInvalidityFragment()) return;

        nearbyStationProgress.setVisibility(View.GONE);
        // Clears earlier rows so that a second location callback, or a redraw after view
        // recreation, does not add duplicate rows.
        nearbyStationList.removeAllViews();

        // リストの表示
        for (int i = 0; i < getViewState().nearbyStations.size(); i++) {
            final NearbyNodeData node = getViewState().nearbyStations.get(i);

            // Inflated with a null parent and then added with addView, so the container applies
            // its own default layout params instead of the item root's.
            View v = getActivity().getLayoutInflater().inflate(R.layout.tmt_top_nearby_list_item, null);
            nearbyStationList.addView(v);
            ((TextView) v.findViewById(R.id.tmt_top_nearby_name)).setText(node.getName());
            ((TextView) v.findViewById(R.id.tmt_top_nearby_distance))
                    .setText(StringUtils.formatDistance(String.valueOf(getViewState().nearbyStations.get(i).getDistance())));

            // Captures the id string when the row is built, so each click searches by the node id
            // of its own row and not by the display name.
            final String nodeId = node.getNodeId().toString();
            // 検索はノードIDで行う.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the route selection for this node (no rail given, index -1), then
                    // saves the node as a station suggestion history entry.
                    startActivity(TimetableResultActivity.createRailSelectIntent(getActivity(), nodeId, node.getName(), null, -1));
                    HistoryItem historyItem = NodeConverter.toHistoryItem(node, HistoryItem.SuggestNodeType.STATION);
                    NodeDataProvider.saveHistory(getActivity(), historyItem);
                    // Sends the analytics event only when NodeConverter returned an item, since
                    // the event label is that item's node name.
                    if (historyItem != null) {
                        AnalyticsTracker.sendEvent(getActivity(),
                                                    "\u6642\u523b\u8868TOP\u64cd\u4f5c", "\u5468\u8fba\u99c5\u9078\u629e", historyItem.getNodeName(), 0L);
                    }
                }
            });
        }
    }
    
    /**
     * 履歴表示.
     */
    private void showHistory() {
        if (isInvalidityFragment()) return;

        // Hides the spinner and the empty view and rebuilds every row from historyItems. The
        // caller must have set historyItems first, as onDataLoaded does.
        historyProgress.setVisibility(View.GONE);
        historyEmpty.setVisibility(View.GONE);
        historyList.removeAllViews();

        // リストの表示
        for (int i = 0; i < historyItems.size(); i++) {
            final TimetableHistoryItem item = historyItems.get(i);

            View v = getActivity().getLayoutInflater().inflate(R.layout.cmn_list_item_two_line, null);
            historyList.addView(v);
            ((TextView) v.findViewById(R.id.cmn_list_item_text)).setText(item.getStation().getStationName());
            ((TextView) v.findViewById(R.id.cmn_list_item_sub_text)).setText(item.getStation().getRailName() + "  " + item.getDestination());
            // The row keeps its item as a tag, and the click handler reads it back from the
            // clicked view instead of from the loop variable.
            v.setTag(item);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimetableHistoryItem item = (TimetableHistoryItem) v.getTag();
                    // Opens the timetable result for the stored station, direction and
                    // destination. The remaining arguments are passed as null or false.
                    Intent intent = TimetableResultActivity.createResultIntent(getActivity(),
                                                                               item.getStation(),
                                                                               item.getUpDown(),
                                                                               item.getDestination(),
                                                                               null, null, null,
                                                                               false, null, null, false);
                    startActivity(intent);

                    // Saves the tapped item again in the timetable history after starting the
                    // result screen.
                    TimetableProvider.saveHistory(getActivity(), item);
                    if (item != null) {
                        AnalyticsTracker.sendEvent(getActivity(),
                                                    "\u6642\u523b\u8868TOP\u64cd\u4f5c", "\u99c5\u30fb\u30d0\u30b9\u505c\u5c65\u6b74", item.getStation().getStationName(), 0L);
                    }

                }
            });
        }
    }
    
    /**
     * 履歴ない.
     */
    private void showHistoryEmpty() {
        // Clears any old rows and shows the fixed "history empty" text. The loader calls this for
        // both a null result and an empty list.
        historyProgress.setVisibility(View.GONE);
        historyList.removeAllViews();
        historyEmpty.setVisibility(View.VISIBLE);
        historyEmptyText.setText(R.string.tmt_history_empty);
    }

    /**
     * 周辺バス停の表示を行います.
     */
    private void showNearbyBusStops() {
        // Works like showNearbyStations, but reads the bus stop list from the state and records
        // the tap as a bus stop history entry.
        if (isInvalidityFragment()) return;

        nearbyBusStopProgress.setVisibility(View.GONE);
        nearbyBusStopList.removeAllViews();

        // リストの表示
        for (int i = 0; i < getViewState().nearbyBusStops.size(); i++) {
            final NearbyNodeData node = getViewState().nearbyBusStops.get(i);

            View v = getActivity().getLayoutInflater().inflate(R.layout.tmt_top_nearby_list_item, null);
            nearbyBusStopList.addView(v);
            ((TextView) v.findViewById(R.id.tmt_top_nearby_name)).setText(node.getName());
            ((TextView) v.findViewById(R.id.tmt_top_nearby_distance)).setText(StringUtils.formatDistance(String.valueOf(getViewState().nearbyBusStops.get(i).getDistance())));

            // Id and name are copied to final locals so the click listener uses the values this
            // row was built with.
            final String nodeId = node.getNodeId().toString();
            final String nodeName = node.getName();
            // 検索はノードIDで行う.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(TimetableResultActivity.createRailSelectIntent(getActivity(), nodeId, nodeName, null, -1));
                    HistoryItem historyItem = NodeConverter.toHistoryItem(node, HistoryItem.SuggestNodeType.BUSSTOP);
                    NodeDataProvider.saveHistory(getActivity(), historyItem);
                    // As with stations, the event is sent only when a history item was made,
                    // because its node name is the label.
                    if (historyItem != null) {
                        AnalyticsTracker.sendEvent(getActivity(),
                                                    "\u6642\u523b\u8868TOP\u64cd\u4f5c", "\u5468\u8fba\u30d0\u30b9\u505c\u9078\u629e", historyItem.getNodeName(), 0L);
                    }
                }
            });
        }
    }

    /**
     * 周辺バス停取得.
     * 結果は {@link #showNearbyBusStops()} で表示されます.
     * 
     * @param tileX タイルX
     * @param tileY タイルY
     */
    private void searchNearbyBusStops(int tileX, int tileY) {
        // Starts a callback-driven search. Results reach showNearbyBusStops or
        // showNearbyBusStopError only through createNearbyBusStopCallback.
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createNearbyBusStopCallback());
        try {
            // If the built URL is malformed the exception is swallowed and no callback runs, so
            // the bus stop section keeps whatever it showed before, for example the spinner set by
            // requestLocation.
            searcher.search(getActivity(), UrlBuilder.buildNearbyBusStopsUrl(tileX, tileY));
        } catch (MalformedURLException e) {
            // 処理なし
        }
    }

    /**
     * バスNAVITIMEへの誘導バナー.
     * 
     * @param parentView Viewコンテナ
     */
    private void setupBusSysazoBanner(View parentView) {
        // The promotion row is set up only when the bus app is neither hidden nor disabled;
        // otherwise it is removed from the layout.
        View busPrView = parentView.findViewById(R.id.timetable_busnavitime_pr);
        if (AppProperty.isBusAppHidden(getActivity()) != true && AppProperty.isBusAppDisabled(getActivity()) != true) {
            bindListItem(busPrView, R.string.tmt_top_bus_pr_text, -1, R.drawable.icon_bus, R.drawable.vector_exit_to_app_24dp);
            busPrView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    try {
                        intent.setAction(Intent.ACTION_VIEW);
                        // The launch URI depends on the build. In a build that matches neither
                        // check, the intent is started with no data set.
                        if (AppProperty.isBusBuBuild(getActivity())) {
                            intent.setData(Uri.parse(getString(R.string.intent_launch_bus_bu)));
                        } else if (AppProperty.isSysazoBuild(getActivity())) {
                            intent.setData(Uri.parse(getString(R.string.intent_launch_bus_nt)));
                        }
                        // The analytics event is sent only after startActivity returns without
                        // throwing, that is, after an app accepted the launch URI.
                        startActivity(intent);
                        AnalyticsTracker.sendEvent(getActivity(),
                                                    "\u6642\u523b\u8868TOP\u64cd\u4f5c", "\u30d0\u30b9SYSAZO\u8d77\u52d5", null, 0L);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the launch URI, the matching store page is opened
                        // instead. Its URI is chosen by the same build checks.
                        Uri marketUri = null;
                        if (AppProperty.isBusBuBuild(getActivity())) {
                            marketUri = Uri.parse(getString(R.string.intent_market_bu, getString(R.string.intent_app_id_bus_bu)));
                        } else if (AppProperty.isSysazoBuild(getActivity())) {
                            // Appends a fixed "referrer" query parameter to the store URI.
                            // Uri.Builder encodes the given value when it builds the URI.
                            marketUri = Uri.parse(getString(R.string.intent_market_nt, getString(R.string.intent_package_name_bus_nt))).buildUpon()
                                    .appendQueryParameter("referrer", "utm_source%3Dtransfer%26utm_medium%3Dtransfer_drawer%26utm_campaign%3Dtransfer_drawer_appdl").build();
                        }
                        // A build matching neither branch leaves the URI null, so nothing is
                        // started, but the store-launch event below is still sent.
                        if (marketUri != null) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(marketIntent);
                        }
                        AnalyticsTracker.sendEvent(getActivity(),
                                                    "\u6642\u523b\u8868TOP\u64cd\u4f5c", "\u30d0\u30b9SYSAZO\u30de\u30fc\u30b1\u30c3\u30c8\u8d77\u52d5", null, 0L);
                    }
                }
            });
        } else {
            busPrView.setVisibility(View.GONE);
        }
    }

    /**
     * リストアイテムのテキストとアイコンを設定.
     * 
     * @param view View
     * @param textId 表示テキストリソースID
     * @param subTextId サブテキストリソースID
     * @param iconId アイコンリソースID
     * @param iconRightId 右アイコンリソースID
     */
    private void bindListItem(View view, int textId, int subTextId, int iconId, int iconRightId) {
        ((TextView) view.findViewById(R.id.cmn_list_item_text)).setText(textId);
        // The value -1 means "leave unset" for the sub text and both icons. Icons are made VISIBLE
        // only when given, so a skipped icon keeps the visibility set in its layout; the main text
        // is always set.
        if (subTextId != -1) {
            ((TextView) view.findViewById(R.id.cmn_list_item_sub_text)).setText(subTextId);
        }
        if (iconId != -1) {
            ImageView icon = (ImageView) view.findViewById(R.id.cmn_list_item_icon);
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }
        if (iconRightId != -1) {
            ImageView iconRight = (ImageView) view.findViewById(R.id.cmn_list_item_icon_right);
            iconRight.setImageResource(iconRightId);
            iconRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 位置情報を要求します.
     */
    private void requestLocation() {
        // Shows both nearby spinners before asking for a position. They stay visible until a
        // location callback shows a list or an error.
        nearbyStationProgress.setVisibility(View.VISIBLE);
        nearbyBusStopProgress.setVisibility(View.VISIBLE);
        // A new provider is made on each request and replaces the field. Results come back through
        // the LocationUpdateListener methods of this fragment.
        locationProvider = new LocationProvider(getActivity());
        locationProvider.requestLocation(this);
    }
    
    /**
     * 位置情報取得に伴う周辺を取得.
     * @param tileX タイルX
     * @param tileY タイルY
     */
    @Override
    public void onLocationChanged(int tileX, int tileY) {
        // A callback that arrives while the fragment is not resumed is ignored and
        // locationReceived stays false, so the next onResume asks for the location again.
        if (!isResumed()) return;

        locationReceived = true;
        // Set to true before both lookups, so an empty filtered result shows "nothing nearby". The
        // bus stop callback may later set it to false again on failure.
        nearbyLookupFailed = true;

        // The bus stop search starts first, because its results arrive later through the callback;
        // the station list is then filled directly in loadNearbyStations.
        searchNearbyBusStops(tileX, tileY);
        loadNearbyStations(tileX, tileY);
        // 位置情報設定アラート表示済フラグをリセット
        PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false);

    }
    
    /**
     * 位置情報更新に伴う周辺を取得です。
     * ただし停止中、位置更新があっても、おしまい。
     * @param tileX タイルX
     * @param tileY タイルY
     */
    @Override
    public void onLocationUpdated(int tileX, int tileY) {
        // Does the same work as onLocationChanged: sets both flags, runs both lookups and clears
        // the alert-shown preference, so each position update replaces both nearby lists.
        if (!isResumed()) return;
        
        locationReceived = true;
        nearbyLookupFailed = true;

        searchNearbyBusStops(tileX, tileY);
        loadNearbyStations(tileX, tileY);
        // 位置情報設定アラート表示済フラグをリセット
        PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false);

    }
    
    /**
     * The Handler is created on the thread that constructs the fragment, and onChange runs there.
     * The observer is registered in onCreateView and unregistered in onDestroyView, so it is
     * active only while a view exists.
     */
    ContentObserver historyObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            // Any change under the history URI, including changes in descendant URIs since
            // registration uses notifyForDescendants true, forces the loader to reload. The new
            // list arrives again in onDataLoaded.
            timetableLoader.forceLoad();
        }
    };
    
    @Override
    public void onDataLoaded(Object result){
        // A null result and an empty list both show the empty message. Any other result is cast to
        // a list of TimetableHistoryItem and drawn.
        if (result == null) {
            showHistoryEmpty();
        } else {
            // historyItems is replaced on every load, so showHistory always draws the latest
            // result and never merges it with an earlier one.
            historyItems = (ArrayList<TimetableHistoryItem>)result;
            if (!historyItems.isEmpty()) {
                showHistory();
            } else {
                showHistoryEmpty();
            }
        }
    }

    /**
     * A null bookmark does nothing. Otherwise the shortcut dialog is shown with the
     * SHORTCUT_CREATE request code, which onClickDialogFragment uses to recognise it.
     */
    protected void createShortcut(Bookmark bookmark) {
        if (bookmark != null) {
            BaseDialogFragment fragment = ShortcutCreateDialogFragment.newInstance(
                    ShortcutCreator.ShortcutSource.TIMETABLE_TOP, bookmark, null);
            showDialogFragment(fragment, DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    /*
     * NOTE: shortcut
     */
    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int dialogId) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int dialogId, int which) {
        // The request code sent with the dialog is mapped back to a DialogType. Only
        // SHORTCUT_CREATE is handled here, so clicks in other dialogs, such as the location
        // setting dialog, are ignored.
        DialogType type = DialogType.fromRequestCode(dialogId);
        switch (type) {
            case SHORTCUT_CREATE:
                // The shortcut is created and the event sent only on the positive button; negative
                // and neutral clicks do nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ShortcutCreateDialogFragment shortcutDialog = (ShortcutCreateDialogFragment) dialog;
                    ShortcutData shortcut = shortcutDialog.getShortcut();
                    ShortcutCreator creator = new ShortcutCreator(getActivity(), shortcut);
                    creator.create();
                    AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                            "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u767b\u9332", null, 0L);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds this screen's menu, whose shortcut and bookmark items are handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menu_timetable_top, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 画面構築
        setupActionBar(R.string.navigation_item_timetable);
        // Inflated with attachToRoot false; the framework attaches the returned view to the
        // container.
        View v = inflater.inflate(R.layout.fragment_timetable_top, container, false);
        // The banner layout is created before loadAdBanner runs at the end of this method, which
        // depends on it existing.
        adBannerLayout = createAdBannerLayout(v, this);
        setupFreewordSearch(v);

        // 特集ページボタンを制御.
        if (AppProperty.isSysazoBuild(getActivity())) {
            // 特集ページ
            View specialPageButton = v.findViewById(R.id.timetable_specialpage_btn);
            // The special page button is set up only in the build that isSysazoBuild checks for.
            // In other builds it keeps the visibility from the layout and has no click handler.
            if (AppPreferences.isSpecialPageEnabled(getActivity()) == true) {
                specialPageButton.setVisibility(View.VISIBLE);
            } else {
                specialPageButton.setVisibility(View.GONE);
            }
            // 押下時の処理
            specialPageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 特集ページへ
                    AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                            "\u7279\u96c6\u30da\u30fc\u30b8\u30d0\u30ca\u30fc", null, 0L);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.buildSpecialPageUrl()));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Opens the special page URL through a chooser with no title, so the user
                    // picks a browser each time.
                    startActivity(Intent.createChooser(intent, null));
                }
            });
        }

        // 新幹線時刻表
        View superButton = v.findViewById(R.id.timetable_superexpress_btn);
        // Uses bindListItem with no right icon (-1), as the airplane button does, while the rows
        // that open other apps or sites show an exit icon.
        bindListItem(superButton, R.string.tmt_superexpress_title, R.string.tmt_superexpress_sub_title, R.drawable.vector_timetable_top_bullettrain_24dp, -1);
        superButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                        "\u65b0\u5e79\u7dda\u6642\u523b\u8868", null, 0L);
                // The event is sent before the activity starts here, the reverse of the order used
                // in the freeword handler.
                startActivity(TimetableResultActivity.createSuperExpressIntent(getActivity()));
            }
        });

        // 飛行機時刻表
        View airplaneButton = v.findViewById(R.id.timetable_airplane_btn);
        bindListItem(airplaneButton, R.string.tmt_airplane_title, R.string.tmt_airplane_sub_title, R.drawable.vector_timetable_top_flight_24dp, -1);
        airplaneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                        "\u98db\u884c\u6a5f\u6642\u523b\u8868", null, 0L);
                startActivity(TimetableResultActivity.createAirplaneIntent(getActivity()));
            }
        });

        // 高速バス時刻表
        View highwayButton = v.findViewById(R.id.timetable_highwaybus_btn);
        // The highway bus row uses the same hidden-or-disabled bus app check as the bus promotion
        // row and the crowd report row.
        if (AppProperty.isBusAppHidden(getActivity()) != true && AppProperty.isBusAppDisabled(getActivity()) != true) {
            bindListItem(highwayButton, R.string.tmt_highwaybus_title, R.string.tmt_highwaybus_sub_title, R.drawable.vector_timetable_top_highwaybus_24dp, R.drawable.vector_exit_to_app_24dp);
            highwayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is checked with TextUtils.isEmpty, so a null or empty URL makes the
                    // tap do nothing and sends no event.
                    String url = UrlBuilder.buildHighwayBusUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(Intent.createChooser(intent, null));
                        AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                                "\u9ad8\u901f\u30d0\u30b9\u6642\u523b\u8868", null, 0L);
                    }
                }
            });
        } else {
            highwayButton.setVisibility(View.GONE);
        }

        // 路線図
        View railMapButton = v.findViewById(R.id.timetable_railmap_btn);
        bindListItem(railMapButton, R.string.tmt_top_railmap_link_title, -1, R.drawable.vector_routemap_24dp, -1);
        railMapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rail map through the navigation intent builder and then finishes the
                // hosting activity, so Back does not return to this screen.
                startActivity(ActivityIntentBuilder.create(getActivity(), NavigationItems.NavigationItem.RAILMAP).createIntent());
                AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                        "\u8def\u7dda\u56f3\u304b\u3089\u63a2\u3059", null, 0L);
                getActivity().finish();
            }
        });

        // 鉄道会社混雑状況
        View crowdReportButton = v.findViewById(R.id.timetable_top_crowd_report_link);
        if (AppProperty.isBusAppHidden(getActivity()) != true && AppProperty.isBusAppDisabled(getActivity()) != true) {
            bindListItem(crowdReportButton, R.string.rail_info_crowd_report_link, -1, R.drawable.app_komirepo, R.drawable.vector_exit_to_app_24dp);
            crowdReportButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The crowd report row launches an app in the bus bu build and opens a web
                    // page in every other build.
                    if (AppProperty.isBusBuBuild(getActivity())) {
                        new KomirepoLauncher().launchApp(getActivity(), true, true);
                    } else {
                        new KomirepoLauncher().openWebPage(getActivity(), true);
                    }
                    AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                            "\u6df7\u96d1\u72b6\u6cc1\u3092\u898b\u308b", null, 0L);
                }
            });
        } else {
            crowdReportButton.setVisibility(View.GONE);
        }

        // 周辺駅リスト
        nearbyStationList = (ViewGroup) v.findViewById(R.id.timetable_nearby_station_list);
        // The empty view and its text field are found by the same id, so the empty view is itself
        // the TextView that gets the error text.
        nearbyStationProgress = (ProgressBar) v.findViewById(R.id.loading_station_progress);
        nearbyStationEmpty = v.findViewById(R.id.timetable_nearby_station_empty);
        nearbyStationEmptyText = (TextView) v.findViewById(R.id.timetable_nearby_station_empty);

        // After view recreation, a completed location flow is redrawn from the stored state
        // without a new lookup. Before any location result this block is skipped and onResume
        // starts the request.
        if (locationReceived) {
            if (getViewState().nearbyStations == null || getViewState().nearbyStations.size() == 0) {
                showNearbyStationError();
            } else {
                showNearbyStations();
            }
        }

        // 履歴駅
        historyList = (ViewGroup) v.findViewById(R.id.timetable_history_station_busstop_list);
        historyProgress = (ProgressBar) v.findViewById(R.id.loading_history_progress);
        historyEmpty  = v.findViewById(R.id.timetable_history_station_busstop_empty);
        historyEmptyText  = (TextView)v.findViewById(R.id.timetable_history_station_busstop_empty);
        // The history spinner is shown until onDataLoaded replaces it with rows or the empty
        // message.
        historyProgress.setVisibility(View.VISIBLE); // 表示
        
        // The loader reports back through this fragment's onDataLoaded. If createLoader returns
        // null, nothing is started here.
        timetableLoader = TimetableProvider.createLoader(getActivity(), this, 3);
        if (timetableLoader != null) {
            timetableLoader.startLoading();
        }
        // 履歴の変更を監視
        Uri uri = TimetableDBProvider.getContentUri();
        // Registered on every view creation and removed in onDestroyView, so repeated view
        // creation does not stack observers.
        getContext().getContentResolver()
                .registerContentObserver(uri, true, historyObserver);

        // 周辺バス停リスト
        nearbyBusStopList = (ViewGroup) v.findViewById(R.id.timetable_nearby_busstop_list);
        nearbyBusStopProgress = (ProgressBar) v.findViewById(R.id.loading_busstop_progress);
        nearbyBusStopEmpty = v.findViewById(R.id.timetable_nearby_busstop_empty);
        nearbyBusStopEmptyText = (TextView) v.findViewById(R.id.timetable_nearby_busstop_empty);

        // Redraws the stored bus stop results in the same way as the station list above.
        if (locationReceived) {
            if (getViewState().nearbyBusStops == null || getViewState().nearbyBusStops.size() == 0) {
                showNearbyBusStopError();
            } else {
                showNearbyBusStops();
            }
        }

        // バスナビタイムBanner
        setupBusSysazoBanner(v);

        // 広告バナー
        loadAdBanner();
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases the ad banner's resources after the fragment's own teardown.
        super.onDestroy();
        if (adBannerLayout != null) {
            adBannerLayout.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the history observer registered in onCreateView, so content changes no longer
        // reach the loader after the view is gone.
        getContext().getContentResolver()
                .unregisterContentObserver(historyObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut: {
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(getString(R.string.navigation_item_timetable));
                // The bookmark key is the current time formatted down to seconds, so two shortcuts
                // made within the same second get the same key.
                bookmark.setKey(DateUtil.format(Calendar.getInstance(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
                createShortcut(bookmark);
                return true;
            }
            case R.id.menu_timetable_bookmark: {
                // Opens the saved timetable bookmarks and returns true to mark the item handled;
                // unknown items go to the superclass.
                startActivity(TimetableResultActivity.createBookmarkIntent(getActivity()));
                AnalyticsTracker.sendEvent(getActivity(), "\u6642\u523b\u8868TOP\u64cd\u4f5c",
                        "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u8d77\u52d5", null, 0L);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the banner only if the view was ever created.
        if (adBannerLayout != null) {
            adBannerLayout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // どこから来てもタブを時刻表にセット
        FragmentActivity activity = getActivity();
        // The timetable tab is set whenever the host is a TopActivity, however the screen was
        // reached.
        if (activity instanceof TopActivity) {
            ((TopActivity) activity).setNavigationButton(NavigationItems.NavigationItem.TIMETABLE);
        }
        // 位置情報を取得.
        if (locationReceived != true) {
            // Location is requested on every resume until a result, an unavailable report or an
            // already-shown settings alert sets locationReceived.
            requestLocation();
        }
    }

    @Override
    public void onLocationSettingRequired() {
        if (!isResumed()) return;

        // The settings dialog is shown only while the preference says it has not been shown;
        // locationReceived stays false then, so the next resume asks again. A successful location
        // callback clears the preference.
        if (PreferenceHelper.getBoolean(getActivity(), "pref_sysazo", "location_setting_alert_shown", false) != true) {
            // 位置情報設定のお願い.
            showDialogFragment(LocationSettingDialogFragment.newInstance(), DialogType.LOCATION_SETTING.getRequestCode());
        } else {
            // 位置情報設定アラート表示済の場合.
            locationReceived = true;
            // Once the alert has been shown, the fragment stops asking: the flags mark location as
            // received with a location error, and both lists show the location error text.
            nearbyLookupFailed = false;
            showNearbyStationError();
            showNearbyBusStopError();
        }
    }

    @Override
    public void onLocationUnavailable() {
        if (!isResumed()) return;
        // Marks location as received so onResume stops asking, then shows the location error in
        // both lists.
        locationReceived = true;
        nearbyLookupFailed = false;
        showNearbyStationError();
        showNearbyBusStopError();
    }

    /**
     * Stopped location updates need no handling here; the lists keep their last results.
     */
    @Override
    public void onLocationStopped() {}
}
