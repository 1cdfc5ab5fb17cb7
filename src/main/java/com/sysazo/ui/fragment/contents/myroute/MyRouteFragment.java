/*
 * Shows the user's saved "My route" entries as transfer search results in a tabbed pager with a
 * summary tab and per-route detail tabs. The route list either comes from the hosting
 * MyRouteActivity or is fetched in onStartSearch. findSelectedItem then picks an entry and a
 * direction, and showRoute builds that route's URL and requests its transfer result. The
 * route-result callback stores the result in the MyRouteState taken from the arguments, and
 * showResult fills the pager once the view exists. The returnFlag field picks the reverse
 * direction and is saved to preferences with the last route key. The fragment also handles
 * station-detail dialog actions, shortcut creation and short-URL route sharing for the result
 * pages through ResultNavigator.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.BaseTransferActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.PostCongestionActivity;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment.BackKeyAction;
import com.sysazo.ui.base.page.BasePageSearchFragment;
import com.sysazo.ui.base.page.PageLayoutSwitcher;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.ad.FacebookAdView;
import com.sysazo.ui.fragment.contents.alarn.AlarmData;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmSettingFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationData;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.stopstation.StopSearchData;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.ResultNavigator;
import com.sysazo.ui.fragment.contents.transfer.result.RouteShareTarget;
import com.sysazo.ui.fragment.contents.transfer.result.StationDetailsDialogFragment;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultPagerAdapter;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue.CoordinateValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.util.AppInstallChecker;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.ContentsParser;
import com.sysazo.util.DateUtil;
import com.sysazo.util.DateUtil.DateFormatType;
import com.sysazo.prefs.StationStore;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.uuid.UuidHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My経路カテゴリフラグメント。
 */
public class MyRouteFragment extends BasePageSearchFragment implements DialogFragmentListener, ResultNavigator {

    /**
     * Read by getPageFragmentTag, which appends its value to the class name to form this page's
     * tag.
     */
    private static final String BUNDLE_KEY_INSTANCE_ID = "MyRouteFragment.BUNDLE_KEY_INSTANCE_ID";

    /**
     * 経路ID.
     */
    private static final String BUNDLE_KEY_ROUTE_KEY = "MyRouteFragment.BUNDLE_KEY_ROUTE_KEY";

    /**
     * ノードID.
     */
    private static final String BUNDLE_KEY_NODE_ID = "MyRouteFragment.BUNDLE_KEY_NODE_ID";

    /**
     * 引き継ぎ用state.
     */
    private static final String BUNDLE_KEY_VALUE = "MyRouteFragment.BUNDLE_KEY_VALUE";
    /**
     * Argument keys filled only by newInstanceWithResult; onCreate makes the fragment read-only
     * when all three values are present.
     */
    private static final String BUNDLE_KEY_RESULT_DATA = "MyRouteFragment.BUNDLE_KEY_RESULT_DATA";
    private static final String BUNDLE_KEY_SEARCH_DATA = "MyRouteFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_MYROUTE_ITEM = "MyRouteFragment.BUNDLE_KEY_MYROUTE_ITEM";

    /**
     * Preference file and keys that remember the last shown route key and its direction. showRoute
     * writes them, and findSelectedItem reads them when no route key or node id was passed in.
     */
    private static final String PREF_NAME = "pref_sysazo";
    private static final String PREF_KEY_LAST_SHOWED_ROUTE = "last_showed_my_route_param";
    private static final String PREF_KEY_LAST_SHOWED_RETURN_FLAG = "last_showed_my_route_return_flag";

    /**
     * Pager for the summary and detail pages; setupPager creates a new adapter for it on every
     * call.
     */
    private ViewPager mViewPager;
    private TransferResultPagerAdapter pagerAdapter;

    /**
     * Switches between progress, normal and error layouts; onCreateOptionsMenu also reads its
     * state to decide whether to list saved routes.
     */
    private PageLayoutSwitcher mLayoutSwitcher;
    private Toolbar mToolbar;
    private View rootView;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;

    /**
     * Loaded lazily from the arguments by getState; holds the route list and the latest route
     * result that the search callbacks and onViewCreated share.
     */
    private MyRouteState state;
    /**
     * Set in onViewCreated; the route-result callback calls showResult only when this is true,
     * because the pager views must already exist.
     */
    private boolean viewCreated = false;
    /**
     * Saved routes in display order; each entry's index doubles as its options-menu item id.
     */
    private List<MyRouteItem> myRouteItems;
    /**
     * True when the selected route is shown in the reverse direction, through
     * MyRouteItem.getSwitchItem. Set by showRoute and findSelectedItem.
     */
    private boolean returnFlag = false;
    private OnRouteListUpdateListener routeListListener;

    /**
     * Route key and start node id from the arguments. findSelectedItem uses them to choose the
     * entry and its direction, and falls back to preferences when either one is empty.
     */
    private String routeKey;
    private String startNodeId;

    /**
     * Copy of the state's route result, used by openExitInformation and by sharing; assigned
     * whenever the state result is set.
     */
    private TransferResultValue routeResult;
    /**
     * Detail values of the current result, set by showResult and indexed by route in
     * showNodeDetails.
     */
    private ArrayList<TransferResultDetailValue> resultDetails;
    /**
     * Search data for the shown route; it is passed in through the arguments or rebuilt from the
     * route URL in showRoute.
     */
    private TransferSearchData searchCondition;
    private MyRouteItem selectedItem;
    /**
     * Result of the tile request made by fetchCongestionInfo, exposed through isTaxiAllocated.
     */
    private boolean taxiAllocated = false;
    /**
     * True when the fragment was opened with a ready result; the options menu is then left empty.
     */
    private boolean readOnly = false;


    /**
     * Serializable so it can be kept in the arguments bundle; routeList is null until a list is
     * known, and routeResult is null until a result is known.
     */
    private static final class MyRouteState implements Serializable {
        private TransferResultValue routeResult;
        private MyRouteData routeList;
    }

    /**
     * Notified from the route-list callback each time a route list is loaded.
     */
    public interface OnRouteListUpdateListener {
        void onRouteListUpdated(List<MyRouteItem> itemList);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor; callers use the
     * static factories so that the arguments are set.
     */
    @Deprecated
    public MyRouteFragment() {
    }

    public static MyRouteFragment newInstance() {
        // Null keys make findSelectedItem fall back to the last route saved in preferences.
        return newInstanceWithKeys(null, null);
    }

    public static MyRouteFragment newInstanceWithKeys(String routeId, String nodeId) {
        // Each instance gets its own empty MyRouteState; getState later reads it from these
        // arguments.
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_ROUTE_KEY, routeId);
        args.putSerializable(BUNDLE_KEY_NODE_ID, nodeId);
        args.putSerializable(BUNDLE_KEY_VALUE, new MyRouteState());
        MyRouteFragment fragment =new MyRouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a result that has already been searched. Because all three values are set, onCreate
     * marks the fragment read-only and onViewCreated shows the result without a new search.
     */
    public static MyRouteFragment newInstanceWithResult(TransferResultValue result, TransferSearchData data, MyRouteItem selectedItem) {
        MyRouteFragment fragment = newInstanceWithKeys(null, null);
        Bundle args = fragment.getArguments();
        args.putSerializable(BUNDLE_KEY_RESULT_DATA, result);
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, data);
        args.putSerializable(BUNDLE_KEY_MYROUTE_ITEM, selectedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either value is null when created through newInstance.
        routeKey = getArguments().getString(BUNDLE_KEY_ROUTE_KEY);
        startNodeId = getArguments().getString(BUNDLE_KEY_NODE_ID);

        // Stays null unless newInstanceWithResult was used; a null value makes onStartSearch load
        // the route list first.
        getState().routeResult = (TransferResultValue) getArguments().getSerializable(BUNDLE_KEY_RESULT_DATA);
        searchCondition = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        selectedItem = (MyRouteItem) getArguments().getSerializable(BUNDLE_KEY_MYROUTE_ITEM);

        if (getState().routeResult != null && searchCondition != null && selectedItem != null) {
            // 結果を渡されて開いた場合はメニューを出さない
            readOnly = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_route_top_layout, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The switcher is created before any search runs, because the search callbacks change its
        // layout state.
        mLayoutSwitcher = new PageLayoutSwitcher(this, rootView, null);
        mViewPager = (ViewPager) rootView.findViewById(R.id.tab_viewpager);
        // applyThemeColors needs tabLayout, so it runs after the tab layout is looked up.
        applyThemeColors();
        // Tabs follow the pager; setupTabs later replaces the tab set whenever a new adapter is
        // attached.
        tabLayout.setupWithViewPager(mViewPager);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.myroute_appBar);
        // The app bar and toolbar take the theme background from DressUpManager, like the tabs.
        appBarLayout.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));
        mToolbar = (Toolbar) rootView.findViewById(R.id.myroute_toolbar);
        mToolbar.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));
        return rootView;
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In read-only mode no menu is inflated at all, so neither the settings nor the shortcut
        // item appears.
        if (!readOnly) {
            inflater.inflate(R.menu.menu_my_route_top, menu);
            // Saved routes are listed only once loading has ended in either the normal or the
            // error state; during progress, or before the switcher exists, the list item is
            // hidden.
            if (mLayoutSwitcher != null && (mLayoutSwitcher.getLayoutState() == LoadStateHolder.LayoutState.NORMAL || mLayoutSwitcher.getLayoutState() == LoadStateHolder.LayoutState.ERROR)) {
                if (myRouteItems != null && !myRouteItems.isEmpty()) {
                    for (int index = 0; index < myRouteItems.size(); index++) {
                        MyRouteItem item = myRouteItems.get(index);
                        // Titles are limited to 15 characters including the arrow;
                        // joinStationNames trims the longer name until the text fits.
                        String title = joinStationNames(item.getStartName(), item.getGoalName(), 15);
                        // The entry's list index becomes the item id, which is how
                        // onOptionsItemSelected maps a tap back to a route.
                        menu.findItem(R.id.menu_my_route_list).getSubMenu().add(0, index, 0, title);
                    }
                }
            } else {
                menu.findItem(R.id.menu_my_route_list).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 0 to size-1 stand for route entries, and generated resource ids are far above that
        // range. Settings and shortcut are handled whether or not a route list has loaded.
        if (myRouteItems != null && !myRouteItems.isEmpty()) {
            for (int index = 0; index < myRouteItems.size(); index++) {
                if (item.getItemId() == index) {
                    // The route keeps the current direction; only the chosen entry changes.
                    showRoute(myRouteItems.get(index), returnFlag);
                    return true;
                }
            }
        }
        switch (item.getItemId()) {
            case R.id.menu_my_route_settings:
                // Opens the settings page without stacking-option changes (false passed as in the
                // other startPage calls).
                startPage(MyRouteSettingsFragment.newInstance(), false);
                return true;
            case R.id.menu_my_route_shortcut:
                Bookmark fav = new Bookmark();
                fav.setTitle(getString(R.string.actionbar_button_my_route));
                // The shortcut key is the current time as yyyyMMddHHmmss, so shortcuts created in
                // different seconds get different keys.
                fav.setKey(DateUtil.format(Calendar.getInstance(), DateFormatType.DATETIME_yyyyMMddHHmmss));
                // createShortcut only shows the dialog; ShortcutCreator runs when the dialog's
                // positive button reaches onClickDialogFragment.
                createShortcut(fav);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the page gives the activity its own toolbar back and hides this page's toolbar,
        // reversing what onResume did.
        super.onPause();
        ((BaseTransferActivity) getActivity()).showToolbar();
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page's toolbar is shown and handed to the activity in place of its usual one.
        mToolbar.setVisibility(View.VISIBLE);
        ((BaseTransferActivity) getActivity()).setupHiddenToolbar(mToolbar);
        setupActionBar(R.string.actionbar_button_my_route);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // A route list held by MyRouteActivity takes priority and replaces any list already in the
        // state.
        if (getActivity() instanceof MyRouteActivity && ((MyRouteActivity)getActivity()).getRouteItems() != null) {
            getState().routeList = new MyRouteData(((MyRouteActivity)getActivity()).getRouteItems());
        }
        // With a known route list there are three outcomes: the passed-in result is shown, the
        // selected entry's route is searched, or the first entry's route is searched. Each outcome
        // returns early.
        if (hasStateResult()) {
            myRouteItems = getState().routeList.getValueList();
            // contains relies on MyRouteItem equality; when no item was passed in, selectedItem is
            // null and the first entry is shown instead.
            if (myRouteItems.contains(selectedItem)) {
                if (hasRouteResult()) {
                    // A stored result is shown directly, so the search created flag is cleared so
                    // that no new search is marked as pending.
                    this.setSearchCreated(false);
                    routeResult = getState().routeResult;
                    showResult();
                    return;
                } else {
                    // The list is known but no result is stored, so a route search starts for the
                    // entry chosen by findSelectedItem.
                    if (myRouteItems != null && !myRouteItems.isEmpty()) {
                        showRoute(findSelectedItem(), returnFlag);
                    } else {
                        showEmptyView();
                    }
                    return;
                }
            } else {
                if (!myRouteItems.isEmpty()) {
                    showRoute(myRouteItems.get(0), returnFlag);
                } else {
                    showEmptyView();
                }
                return;
            }
        }

        // Without a route list only an existing result is shown here; otherwise the list is loaded
        // later by onStartSearch.
        if (hasRouteResult()) {
            this.setSearchCreated(false);
            routeResult = getState().routeResult;
            showResult();
        }
    }

    @Override
    public BackKeyAction onBackKeyPressed() {
        // Back from a detail tab first returns to the summary tab and keeps the page on the stack;
        // only on tab 0 does it go back normally.
        if (mViewPager.getCurrentItem() != 0) {
            moveToTab(0);
            return BackKeyAction.STACK_SAVE;
        }
        return super.onBackKeyPressed();
    }

    @Override
    protected void onStartSearch() {
        // Without a result the saved-route list is fetched first; its callback then chooses and
        // searches a route.
        if (!hasRouteResult()) {
            ContentsSearcher searcher = createContentsSearcher(true);
            searcher.setCallback(createRouteListSearchListener());
            requestRouteSearch(searcher);
        } else {
            // A result exists, so the route search for the selected entry runs again when the list
            // is non-empty.
            if (myRouteItems != null && !myRouteItems.isEmpty()) {
                showRoute(findSelectedItem(), returnFlag);
            } else {
                showEmptyView();
                // The empty view appears in the normal layout state, so it is not hidden behind a
                // progress or error layout.
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
            }
        }
    }

    @Override
    protected void onRetrySearch(ContentsSearcher searcher) {
        // A retry repeats the route-list request, reusing the searcher that the base class passes
        // back.
        requestRouteSearch(searcher);
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName() + getArguments().getString(BUNDLE_KEY_INSTANCE_ID);
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int dialogType, int which) {
        // A dialog click can arrive after detach; every branch below needs the activity.
        if (getActivity() == null) return;

        // The which codes of the station-details dialog select the action: 0 searches again from
        // the station, 2 opens its timetable, 3 a map, 5 a boarding alarm, 6 and 7 web pages, 8 a
        // congestion post, 9 outing info, 10 exit info, 11 a taxi page.
        switch (DialogType.fromRequestCode(dialogType)) {
            case STATION_DETAILS:
                if (fragment instanceof StationDetailsDialogFragment) {
                    int routeIndex = ((StationDetailsDialogFragment) fragment).getRouteIndex();
                    TransferResultSectionValue sectionValue = ((StationDetailsDialogFragment) fragment).getSectionValue();
                    // The coordinate can be null; the map (3) and outing (9) actions then do
                    // nothing, not even the analytics event.
                    CoordinateValue coordinateValue = sectionValue.getStartLocationValue();
                    DetailRouteInfo info = ((StationDetailsDialogFragment) fragment).getAroundStationValue();
                    switch (which) {
                        case 6:
                            // The URLs come from the around-station info and are rewritten by
                            // openUrl before a browser chooser is shown.
                            openUrl(sectionValue, info.getGourmetUrl());
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u30b0\u30eb\u30e1\u30af\u30fc\u30dd\u30f3\u3092\u898b\u308b", null, 0L);
                            break;
                        case 7:
                            openUrl(sectionValue, info.getHotelUrl());
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u30db\u30c6\u30eb\u3092\u8abf\u3079\u308b", null, 0L);
                            break;
                        case 8:
                            // The congestion report uses the section's start station, real line
                            // and direction.
                            startActivity(PostCongestionActivity.createIntent(getActivity(), new CongestionReport(sectionValue.getStartNodeId(), sectionValue.getStartNodeName(), sectionValue.getRealLineId(), sectionValue.getRealLineName(), sectionValue.getDirection())));
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u6df7\u96d1\u72b6\u6cc1\u3092\u6295\u7a3f", null, 0L);
                            break;
                        case 3:
                            if (coordinateValue != null) {
                                BasePageActivity activity = getPageActivity();
                                activity.openMapAroundStation(activity, sectionValue.getStartNodeName(), String.valueOf(coordinateValue.getLatitude()), String.valueOf(coordinateValue.getLongitude()));
                                // The event label differs for a goal section, a start section and
                                // any other station.
                                if (sectionValue.isGoal()) {
                                    AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b(\u5230\u7740\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                } else if (sectionValue.isStart()) {
                                    AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b(\u51fa\u767a\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                } else {
                                    AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b", "\u99c5\u5468\u8fba\u306e\u5730\u56f3\u3092\u307f\u308b(\u7d4c\u7531\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                }
                            }
                            break;
                        case 9:
                            if (coordinateValue != null) {
                                BaseTransferActivity activity = (BaseTransferActivity) getActivity();
                                activity.openOutingInfo(sectionValue.getStartNodeName(), String.valueOf(coordinateValue.getLatitude()), String.valueOf(coordinateValue.getLongitude()));
                                if (sectionValue.isGoal()) {
                                    AnalyticsTracker.sendEvent(activity, "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u304a\u3067\u304b\u3051\u60c5\u5831", "\u99c5\u5468\u8fba\u306e\u304a\u51fa\u304b\u3051\u60c5\u5831(\u5230\u7740\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                } else if (sectionValue.isStart()) {
                                    AnalyticsTracker.sendEvent(activity, "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u304a\u3067\u304b\u3051\u60c5\u5831", "\u99c5\u5468\u8fba\u306e\u304a\u51fa\u304b\u3051\u60c5\u5831(\u51fa\u767a\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                } else {
                                    AnalyticsTracker.sendEvent(activity, "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u5468\u8fba\u306e\u304a\u3067\u304b\u3051\u60c5\u5831", "\u99c5\u5468\u8fba\u306e\u304a\u51fa\u304b\u3051\u60c5\u5831(\u7d4c\u7531\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185)", 0L);
                                }
                            }
                            break;
                        case 0:
                            showNodeDetails(routeIndex, sectionValue);
                            AnalyticsTracker.sendEvent(getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u3053\u306e\u99c5\u304b\u3089\u518d\u691c\u7d22\u9078\u629e", null, 0L);
                            break;
                        case 10:
                            openExitInformation(sectionValue, routeIndex);
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u99c5\u51fa\u53e3\u60c5\u5831", null, 0L);
                            break;
                        case 11: {
                            // Opens the taxi web page in a browser chooser, using the origin
                            // constant for the transfer-detail departure point.
                            String taxiURL = UrlBuilder.buildTaxiUrl(UrlBuilder.TaxiUrl.Origin.TransferDetailDep);
                            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(taxiURL));
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(Intent.createChooser(i, null));
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u30bf\u30af\u30b7\u30fc\u3092\u547c\u3076", "\u51fa\u767a\u99c5/\u30c0\u30a4\u30a2\u30ed\u30b0\u5185", 0L);
                            break;
                        }
                        case 2:
                            // The timetable is open to members only; other users are sent to the
                            // member inducement page for the route-result timetable.
                            if (AppProperty.isMember(getActivity())) {
                                openTimetable(sectionValue);
                                AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u6642\u523b\u8868\u9078\u629e", null, 0L);
                            } else {
                                startPage(MemberInducementFragment.newInstanceForPageType(UrlBuilder.AccountPage.ClientType.ROUTE_RESULT_TIMETABLE), false);
                            }
                            break;
                        case 5:
                            // buildAlarmSetting chooses start or arrival time from the section;
                            // the alarm page is opened with that data.
                            startPage(TransferAlarmSettingFragment.newInstance(buildAlarmSetting(sectionValue)), false);
                            AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c", "\u4e57\u964d\u30a2\u30e9\u30fc\u30e0\u9078\u629e", null, 0L);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case SHORTCUT_CREATE:
                // The shortcut is created only on the positive button; cancel or other buttons
                // leave nothing behind.
                if (fragment instanceof ShortcutCreateDialogFragment && which == DialogInterface.BUTTON_POSITIVE) {
                    ShortcutData shortcutData = ((ShortcutCreateDialogFragment) fragment).getShortcut();
                    ShortcutCreator creator = new ShortcutCreator(getActivity(), shortcutData);
                    creator.create();
                    AnalyticsTracker.sendEvent(getActivity(), "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u64cd\u4f5c", "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u767b\u9332", "My\u30eb\u30fc\u30c8", 0L);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int dialogType) {

    }

    private void applyThemeColors() {
        // Tab background, text colours for both selected and unselected tabs, and the indicator
        // all take the DressUpManager theme colours.
        tabLayout.setBackgroundColor(DressUpManager.getBackgroundColor(getContext()));
        tabLayout.setTabTextColors(DressUpManager.getTextColor(getContext()), DressUpManager.getTextColor(getContext()));
        tabLayout.setSelectedTabIndicatorColor(DressUpManager.getTextColor(getContext()));
    }

    private boolean hasStateResult() {
        // True once a route list has come from MyRouteActivity or from the route-list search.
        return getState().routeList != null;
    }

    private boolean hasRouteResult() {
        return getState().routeResult != null;
    }

    /**
     * The state is read once from the arguments and then cached in the field; later writes go
     * through this object.
     */
    private MyRouteState getState() {
        if (state == null) {
            state = (MyRouteState) getArguments().getSerializable(BUNDLE_KEY_VALUE);
        }
        return state;
    }

    private SearchCallback createRouteListSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                // The progress layout shows while the route list loads, which also hides the route
                // submenu.
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Runs off the main thread and stores the parsed MyRouteData as the result value
                // read in onSearchFinish.
                MyRouteContentsParser.parse(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                // An empty response switches to the error layout without touching the stored list.
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object value = searchResult.getValue();
                    if (value != null && value instanceof MyRouteData) {
                        // The new list replaces the state's list before any route is chosen, so
                        // findSelectedItem works on fresh data.
                        getState().routeList = (MyRouteData) value;
                        if (myRouteItems == null) {
                            myRouteItems = new ArrayList<>();
                        }
                        myRouteItems = getState().routeList.getValueList();
                        // Listeners get the same list that was just stored in the state.
                        if (routeListListener != null) {
                            routeListListener.onRouteListUpdated(getState().routeList.getValueList());
                        }
                        if (myRouteItems != null && !myRouteItems.isEmpty()) {
                            // A non-empty list starts the route search for the chosen entry; the
                            // NORMAL layout is then set by showResult when the route result
                            // arrives.
                            showRoute(findSelectedItem(), returnFlag);
                        } else {
                            showEmptyView();
                            mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
                        }
                    } else {
                        // A value of another type is treated as an error, the same as an empty
                        // response.
                        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                    }
                    if (getActivity() != null) {
                        // Rebuilds the options menu so the route submenu reflects the new list and
                        // layout state.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                // A transport failure shows the generic contents error, and the tabs are hidden
                // with it.
                mLayoutSwitcher.showContentsError((ContentsError) null);
                tabLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
                tabLayout.setVisibility(View.GONE);
            }
        };
    }

    private SearchCallback createRouteSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                // The progress layout covers the pager while the route result loads.
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Parses the transfer result off the main thread; onSearchFinish expects a
                // TransferResultValue as the value.
                ResultParser.parseResult(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                if (searchResult.isEmpty()) {
                    mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
                } else {
                    Object value = searchResult.getValue();
                    if (value != null && value instanceof TransferResultValue) {
                        // The result is kept in the state and in the field; if the view is not
                        // ready yet, onViewCreated later shows it through hasRouteResult.
                        getState().routeResult = (TransferResultValue) value;
                        routeResult = getState().routeResult;
                        if (viewCreated) {
                            showResult();
                        }
                    }
                    if (getActivity() != null) {
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                mLayoutSwitcher.showContentsError((ContentsError) null);
                tabLayout.setVisibility(View.GONE);
                // Menu refreshes are skipped when the fragment is detached, since there is no
                // activity to redraw.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                mLayoutSwitcher.showContentsError(error);
                tabLayout.setVisibility(View.GONE);
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        };
    }

    private SearchCallback createTaxiSearchListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Parses the tile response into a Boolean that says whether a taxi is allocated.
                ContentsParser.parseTaxiAllocation(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                setSearchCreated(false);
                if (!searchResult.isEmpty()) {
                    Object value = searchResult.getValue();
                    if (value != null && value instanceof Boolean) {
                        // The flag is stored before the broadcast so that receivers calling
                        // isTaxiAllocated see the new value.
                        taxiAllocated = (Boolean) value;
                        // Local broadcast with the transfer-result fragment's action name, which
                        // tells result pages that the taxi state changed.
                        Intent intent = new Intent("TransferResultFragment.ACTION_TAXI_ALLOCATION_COMPLETED");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
            }
        };
    }

    private void showEmptyView() {
        // The tabs are hidden while the empty layout is shown in their place.
        tabLayout.setVisibility(View.GONE);
        View emptyView = rootView.findViewById(R.id.my_route_top_empty_layout);
        emptyView.setVisibility(View.VISIBLE);
        Button reserve = (Button) emptyView.findViewById(R.id.my_route_top_empty_search_button);
        reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button restarts TopActivity on the transfer navigation item in a new,
                // cleared task, under the extra key used by this code.
                Intent intent = new Intent(getActivity(), TopActivity.class);
                intent.putExtra("ITNENT_KEY_START_TYPE", NavigationItem.TRANSFER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    public void showRoute(MyRouteItem item, boolean reverse) {
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createRouteSearchListener());
        returnFlag = reverse;
        // In reverse mode the URL is built from the switched item, but the original item is kept
        // as selectedItem and saved in preferences.
        MyRouteItem searchItem = returnFlag ? item.getSwitchItem() : item;
        URL url = null;
        try {
            // A malformed URL leaves url null, and then nothing below runs: no search, no pager
            // reset and no preference update.
            url = MyRouteUrlBuilder.buildMyRouteUrl(searchItem, returnFlag, false);
        } catch (MalformedURLException e) {
        }
        if (url != null) {
            // The search data is rebuilt from the same URL, so detail actions such as
            // showNodeDetails use this route's conditions.
            searchCondition = new TransferSearchData(url);
            // The pager is rebuilt before the search with the current routeResult, which may still
            // belong to the previous route or be null; showResult rebuilds it again when the new
            // result arrives.
            setupPager();
            searcher.search(getActivity(), url);
            selectedItem = item;
            // The route key and direction saved here are what findSelectedItem restores when the
            // fragment opens without keys.
            PreferenceHelper.putString(getActivity(), PREF_NAME, PREF_KEY_LAST_SHOWED_ROUTE, item.getRouteKey());
            PreferenceHelper.putBoolean(getActivity(), PREF_NAME, PREF_KEY_LAST_SHOWED_RETURN_FLAG, returnFlag);
        }

    }

    private void openExitInformation(TransferResultSectionValue sectionValue, int routeIndex) {
        // routeIndex picks the route among the result's details; the second-to-last section of
        // that route supplies the up/down value for the exit page, so the route needs at least two
        // sections.
        TransferResultDetailValue detailValue = routeResult.getDetailValues().getValueList().get(routeIndex);
        TransferResultSectionValue sectionLast = detailValue.getSectionList().get(detailValue.getSectionList().size() - 2);
        startPage(ExitInformationFragment.newInstance(new ExitInformationData(sectionValue.getGoalNodeId(), sectionValue.getRealLineId(), sectionLast.getMoveValue().getUpdown()), sectionValue.getPositionName()), false);
    }

    /**
     * Requires a non-empty myRouteItems. It chooses the entry by key, the key from the arguments
     * or from preferences, and sets returnFlag as a side effect.
     */
    private MyRouteItem findSelectedItem() {
        int selected = 0;
        String selectedKey = routeKey;
        // Without both a route key and a start node id, the last shown route and direction from
        // preferences are used; with no saved value the key is null and the flag false.
        if (TextUtils.isEmpty(routeKey) || TextUtils.isEmpty(startNodeId)) {
            selectedKey = PreferenceHelper.getString(getActivity(), PREF_NAME, PREF_KEY_LAST_SHOWED_ROUTE, null);
            returnFlag = PreferenceHelper.getBoolean(getActivity(), PREF_NAME, PREF_KEY_LAST_SHOWED_RETURN_FLAG, false);
        }
        // The last entry whose key matches wins; with no match, selected stays 0 and the first
        // entry is used.
        for (int i = 0; i < myRouteItems.size(); i++) {
            if (TextUtils.equals(myRouteItems.get(i).getRouteKey(), selectedKey)) {
                selected = i;
            }
        }
        if (selected >= myRouteItems.size()) {
            selected = 0;
            returnFlag = false;
        }

        MyRouteItem item = myRouteItems.get(selected);
        // Only a key passed in the arguments sets the direction here. For example, when
        // startNodeId equals the item's goal node id, returnFlag becomes true and the route is
        // shown from goal to start.
        if (item.getRouteKey().equals(routeKey)) {
            if (item.getStartNodeId().equals(startNodeId)) {
                returnFlag = false;
            } else if (item.getGoalNodeId().equals(startNodeId)) {
                returnFlag = true;
            }
        }
        return myRouteItems.get(selected);
    }

    private void showNodeDetails(int routeIndex, TransferResultSectionValue sectionValue) {
        // Searches again from the tapped station; a goal section does nothing, since no route
        // starts there.
        List<TransferResultSectionValue> sectionList = resultDetails.get(routeIndex).getSectionList();
        if (!sectionValue.isGoal()) {
            NodeData start = new NodeData(sectionValue.getStartNodeName(), sectionValue.getStartNodeId());
            List<NodeData> via = new ArrayList<>();
            int startNodeIndex = 0;
            // Finds the first section that starts at the tapped station; if none matches, the
            // index stays 0.
            for (int i = 0; i < sectionList.size(); i++) {
                TransferResultSectionValue section = sectionList.get(i);
                if (start.getNodeId().equals(section.getStartNodeId())) {
                    startNodeIndex = i;
                    break;
                }
            }
            // Via stations are kept only when a later section starts at them. For example, with
            // sections starting at A, B, C and D, a tap on B and original vias C and X, only C is
            // kept.
            for (int i = startNodeIndex + 1; i < sectionList.size(); i++) {
                TransferResultSectionValue section = sectionList.get(i);
                for (NodeData node : searchCondition.getNodeList()) {
                    if (section != null && node != null && section.getStartNodeId().equals(node.getNodeId())) {
                        via.add(node);
                    }
                }
            }
            // Start and goal display names come from StationStore, not from the tapped section.
            String startParam = StationStore.getStartStationName(getActivity());
            String goalParam = StationStore.getGoalStationName(getActivity());
            TransferSearchData.SearchOptions options = TransferSearchData.SearchOptions.loadSearchOptions(getActivity());
            // The goal, search condition and date time come from the current search, with
            // departure as the time basis.
            TransferSearchData searchData = new TransferSearchData(start, searchCondition.getGoalNode(), via, searchCondition.getSearchCondition(), searchCondition.getDateTime(), BasisType.DEPARTURE.getValue(), startParam, goalParam, options);
            startTransferResult(searchData);
        }
    }

    private void startTransferResult(TransferSearchData searchData) {
        // The intent built from the search data opens the transfer-result screen.
        ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
        builder.setSearchData(searchData);
        startActivity(builder.createIntent());
    }

    public void openTimetable(TransferResultSectionValue sectionValue) {
        // The rail item is the section's start station and real line, with the last field left
        // null.
        RailItem railItem = new RailItem(sectionValue.getStartNodeId(), sectionValue.getStartNodeName(), sectionValue.getRealLineId(), sectionValue.getRealLineName(), null);
        // The section start time is a yyyyMMddHHmmss string; the timetable opens at that moment
        // for the section's train.
        Calendar cal = DateUtil.parseCalendar(sectionValue.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss.getPattern());
        DateTimeCondition condition = new DateTimeCondition();
        condition.setCalendar(cal);
        Intent intent = TimetableResultActivity.createResultIntent(getActivity(), railItem, sectionValue.getMoveValue().getUpdown(), sectionValue.getDirection(), null, condition, sectionValue.getTrainId(), false, null, null, false);
        startActivity(intent);
    }

    private AlarmData buildAlarmSetting(TransferResultSectionValue sectionValue) {
        AlarmData alarmData = new AlarmData();
        alarmData.setStationName(sectionValue.getPositionName());
        alarmData.setLineName(sectionValue.getRealLineName());
        Date date;
        // A start section alarms at departure time; a goal or via section alarms at arrival (the
        // section's goal time).
        if (sectionValue.isStart()) {
            alarmData.setAlarmPoint(AlarmData.AlarmPoint.START.getCode());
            // The time text is converted from yyyyMMddHHmmss to HH:mm for display.
            alarmData.setTimeText(DateUtil.convert(sectionValue.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_HH_mm));
            alarmData.setDateTime(sectionValue.getStartDateTime());
            date = new Date(Long.parseLong(sectionValue.getStartDateTime()));
        } else {
            if (sectionValue.isGoal()) {
                alarmData.setAlarmPoint(AlarmData.AlarmPoint.GOAL.getCode());
            } else {
                alarmData.setAlarmPoint(AlarmData.AlarmPoint.VIA.getCode());
            }
            alarmData.setTimeText(DateUtil.convert(sectionValue.getGoalDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_HH_mm));
            alarmData.setDateTime(sectionValue.getGoalDateTime());
            date = new Date(Long.parseLong(sectionValue.getGoalDateTime()));
        }
        alarmData.setTime(DateUtil.toAlarmTime(String.valueOf(date.getTime())));
        return alarmData;
    }

    private void requestRouteSearch(ContentsSearcher searcher) {
        try {
            // A malformed route-list URL is rethrown as an unchecked exception and is not shown as
            // a search error.
            searcher.search(getActivity(), UrlBuilder.buildRouteListUrl());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private void openUrl(TransferResultSectionValue sectionValue, String url) {
        // MyRouteUrlBuilder rewrites the URL with the section's data; an empty result opens
        // nothing.
        url = MyRouteUrlBuilder.buildShareUrl(sectionValue, url);
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * 長い方の駅名を詰めて、文字数上限に収まる「出発→到着」表記を作る.
     */
    private String joinStationNames(String start, String goal, int threshold) {
        // The +1 counts the arrow. For start "ABCDEFGHIJ" (10) and goal "KLMNOP" (6), 17 exceeds
        // 15, so the start becomes 8 letters plus an ellipsis (9). Then 16 still exceeds 15, so it
        // becomes 7 letters plus an ellipsis (8), and 8+6+1=15 fits.
        String text;
        if (start.length() + goal.length() + 1 <= threshold) {
            text = start + "\u2192" + goal;
        } else {
            if (start.length() > goal.length()) {
                // Each pass removes two characters and adds one ellipsis, so the longer name
                // shrinks by one character each time; on a tie the goal is trimmed.
                start = start.substring(0, start.length() - 2) + "\u2026";
            } else {
                goal = goal.substring(0, goal.length() - 2) + "\u2026";
            }
            text = joinStationNames(start, goal, threshold);
        }
        return text;
    }

    public void moveToTab(int index) {
        // Safe to call before onCreateView, when the pager does not yet exist.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
        }
    }

    private void setupPager() {
        // The adapter is built for the my-route search type with the search data and result it
        // holds now; a later result requires another call.
        pagerAdapter = new TransferResultPagerAdapter(getActivity(), getChildFragmentManager(), false, null, null, UrlBuilder.SearchType.MY_ROUTE);
        pagerAdapter.setSearchData(searchCondition);
        pagerAdapter.setResultValue(routeResult);
        mViewPager.setAdapter(pagerAdapter);
        setupTabs(pagerAdapter);
    }

    private void setupTabs(TransferResultPagerAdapter adapter) {
        // Skips tab setup when the fragment is no longer usable, such as when it is detached.
        if (isInvalidityFragment()) {
            return;
        }
        final int pageCount = adapter.getCount();
        // Tabs are rebuilt from scratch so that their count matches the new adapter.
        tabLayout.removeAllTabs();
        for (int i = 0; i < pageCount; i++) {
            final TabLayout.Tab tab = tabLayout.newTab();
            if (i == 0) {
                tab.setText(R.string.transfer_result_summary_title);
            } else if (i == 1) {
                tab.setText(R.string.transfer_result_detail_now_tab);
            } else {
                // Tabs after the second are labelled from the adapter's title of the previous
                // page; for example, tab 2 uses getPageTitle(1).
                tab.setText(getString(R.string.transfer_result_detail_after_tab, adapter.getPageTitle(i - 1)));
            }
            tabLayout.addTab(tab, i);
        }
    }

    private void fetchCongestionInfo() {
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createTaxiSearchListener());
        try {
            // The activity gives tile coordinates as x then y; -1 in either marks no location, and
            // then no request is made.
            int[] xy = getPageActivity().getLocationTileXY();
            final int destX = xy[0];
            final int destY = xy[1];
            if (destX != -1 && destY != -1) {
                // buildTileUrl takes y before x; the response goes to the taxi-allocation
                // listener.
                final URL url = UrlBuilder.buildTileUrl(destY, destX);
                if (url != null) {
                    searcher.search(getActivity(), url);
                }
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private void showResult() {
        // Nothing is shown when the fragment is detached or the result holds no routes. With no
        // routes the layout is switched to the error state.
        if (getActivity() == null || getState().routeResult.getDetailValues().getValueList().size() == 0) {
            if (getActivity() != null) {
                mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
            }
            return;
        }
        // Details are cached for showNodeDetails before the pager is rebuilt with the new result.
        resultDetails = getState().routeResult.getDetailValues().getValueList();
        setupPager();
        // The tile request is made only when congestion info or congestion reports are enabled.
        if (AppProperty.isCongestionInfoEnabled(getActivity()) || AppProperty.isCongestionReportEnabled(getActivity())) {
            fetchCongestionInfo();
        }
        // The normal layout and tabs appear only after the pager holds the result.
        mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void showShortUrlStartToast() {
        // Toasts are skipped when the fragment is detached, since a toast needs the activity
        // context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_start), Toast.LENGTH_SHORT).show();
        }
    }

    private void showShortUrlFailedToast() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.transfer_result_detail_create_shorturl_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void setRouteListListener(OnRouteListUpdateListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.routeListListener = listener;
    }

    public MyRouteItem getSelectedItem() {
        return selectedItem;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * 経路のShortUrl.
     */
    private String shortUrl;

    /**
     * 短縮URLを取得する.
     */
    public void requestShortUrl(RouteShareTarget shareTarget, TransferResultDetailValue detailValue, String routeUrl, Context context, String selectedKey) {
        // The short URL is fetched for routeUrl; the share listener then performs the share for
        // the given target.
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(createShareListener(shareTarget, detailValue, selectedKey));
        URL url = null;
        try {
            url = UrlBuilder.buildShortUrl(routeUrl);
        } catch (MalformedURLException e) {
            // A malformed URL shows the failure toast right away and sends no request.
            showShortUrlFailedToast();
        }
        if (url != null) {
            searcher.search(context, url);
        }
    }

    /**
     * 経路を共有する.
     *
     * @param shareTarget 共有先の指定
     */
    public void shareRoute(RouteShareTarget shareTarget, TransferResultValue resultValue, TransferResultDetailValue detailValue, String shortUrl, String selectedKey) {
        // A null short URL ends silently; an empty one is handled only by the URL case below.
        if (isInvalidityFragment() || shortUrl == null) {
            return;
        }
        // The route ids of all routes are sent with every share log.
        String kthRouteIds = resultValue.getDetailRouteInfo().getRouteIdList();
        switch (shareTarget) {
            case TEXT:
                AppInstallChecker.shareText(getActivity(), detailValue,
                        resultValue.getStartName(), resultValue.getGoalName(), shortUrl);
                sendShareLog("shareRoute", resultValue, kthRouteIds, selectedKey);
                break;

            case CALENDAR:
                AppInstallChecker.shareCalendar(getActivity(), detailValue,
                        resultValue.getStartName(), resultValue.getGoalName(), shortUrl);
                sendShareLog("shareRoute", resultValue, kthRouteIds, selectedKey);
                break;

            case URL:
                // Only URL sharing requires a non-empty short URL; text, calendar and LINE shares
                // go ahead even with an empty one.
                if (!TextUtils.isEmpty(shortUrl)) {
                    AppInstallChecker.shareUrl(getActivity(), detailValue.getSNSInfoValue(), shortUrl);
                    sendShareLog("shareRoute", resultValue, kthRouteIds, selectedKey);
                } else {
                    showShortUrlFailedToast();
                }
                break;
            case LINE:
                // Shares to the LINE app through AppInstallChecker with the route's start and goal
                // names.
                AppInstallChecker.shareToApp(getActivity(), detailValue, resultValue.getStartName(),
                        resultValue.getGoalName(), shortUrl, AppInstallChecker.ShareChannel.LINE);
                sendShareLog("shareRoute", resultValue, kthRouteIds, selectedKey);
                break;

            default:
                break;
        }
    }


    /**
     * 短縮URL取得のリスナを作成する.
     *
     * @return リスナ
     */
    private SearchCallback createShareListener(final RouteShareTarget shareTarget, final TransferResultDetailValue detailValue, final String selectedKey) {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                // Target NONE fetches the short URL silently, with no start toast and no share.
                if (shareTarget != RouteShareTarget.NONE) {
                    showShortUrlStartToast();
                }
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // Turns the JSON reply into a String value; a missing field gives an empty string,
                // which the URL share then reports as a failure.
                parseShortUrl(searchResult);
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // For target NONE an empty result falls through; with no String value, nothing
                // happens.
                if (searchResult.isEmpty() && shareTarget != RouteShareTarget.NONE) {
                    showShortUrlFailedToast();
                    return;
                }
                Object value = searchResult.getValue();
                if (value != null && value instanceof String) {
                    // 短縮URLを受信する
                    shortUrl = (String) value;
                    Intent intent = new Intent("TransferResultFragment.ACTION_SHORT_URL_COMPLETED");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    if (shareTarget != RouteShareTarget.NONE) {
                        // The share uses the routeResult field, which is the result currently
                        // shown.
                        shareRoute(shareTarget, routeResult, detailValue, shortUrl, selectedKey);
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                // Do nothing
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                showShortUrlFailedToast();
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                showShortUrlFailedToast();
            }
        };
    }

    protected void createShortcut(Bookmark fav) {
        if (fav != null) {
            // A null bookmark shows no dialog; the request code lets onClickDialogFragment
            // recognise the reply.
            showDialogFragment(ShortcutCreateDialogFragment.newInstance(ShortcutCreator.ShortcutSource.MYROUTE_TOP, fav, null), DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    private void parseShortUrl(SearchResult result) {
        // Only a JSON reply sets a value; any other reply leaves the result without a String, and
        // the listener then does nothing.
        if (result.isJson()) {
            JSONObject json = result.getJson();
            if (json != null) {
                result.setValue(json.optString("shorturl"));
            }
        }
    }

    /**
     * 経路の共有ログ送信を行う.
     *
     * @param action             アクション
     * @param resultValue        検索結果
     * @param kthRouteIds        ルートIDの一覧
     * @param selectedKthRouteId 選択ルートID
     */
    public void sendShareLog(String action, TransferResultValue resultValue, String kthRouteIds, String selectedKthRouteId) {
        // URLの作成
        try {
            // A malformed URL or a JSON error drops the log silently; sharing itself is not
            // affected.
            URL url = UrlBuilder.buildRouteLogUrl();
            // Postデータの作成
            JSONObject postJson = new JSONObject();
            postJson.put("event", action);
            postJson.put("routeInfoID", resultValue.getRouteInfoId());
            postJson.put("kthRouteIDList", kthRouteIds);
            postJson.put("selectedKthRouteID", selectedKthRouteId);
            postJson.put("sort", resultValue.getSort());
            // Fixed service name sent with app version, OS version, device model and the app's
            // UUID.
            postJson.put("service", "android_transfer");
            postJson.put("appVersion", CarrierUtils.getAppVersion(getActivity()));
            postJson.put("os", CarrierUtils.getOsVersion());
            postJson.put("device", CarrierUtils.getModel());
            postJson.put("deviceId", UuidHelper.getUuid(getActivity(), getString(R.string.uuid_indification)));

            if (url != null) {
                // The log is posted with no callback, so its outcome is not observed.
                new ContentsSearcher().post(getActivity(), url, postJson.toString());
            }
        } catch (MalformedURLException e) {
            // 何もしない
        } catch (JSONException e) {
            // 何もしない
        }
    }

    public void openStopStation(TransferResultSectionValue sectionValue) {
        // The stop-station page gets the train, the section's start and goal nodes, and the start
        // date converted to the date format.
        startPage(StopStationFragment.newInstance(new StopSearchData(sectionValue.getTrainId(), sectionValue.getStartNodeId(), sectionValue.getGoalNodeId(), DateUtil.convert(sectionValue.getStartDateTime(), DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_DATE), false), null), false);
    }

    @Override
    public boolean isTaxiAllocated() {
        // False until a tile response sets it through the taxi listener.
        return taxiAllocated;
    }

    @Override
    public JSONObject getAdParams() {
        // This page supplies no ad parameters, ad sources or coupon ads to the result pages.
        return null;
    }

    @Override
    public boolean isAdBannerSdk() {
        return false;
    }

    @Override
    public FacebookAdView getContentsAdSource() {
        return null;
    }

    @Override
    public MediaCouponInfeedAdDataList getMediaCouponAdList() {
        return null;
    }

    @Override
    public String getShortUrl() {
        // Null until a short-URL request succeeds; an empty string is possible when the reply
        // lacks the field.
        return shortUrl;
    }
}
