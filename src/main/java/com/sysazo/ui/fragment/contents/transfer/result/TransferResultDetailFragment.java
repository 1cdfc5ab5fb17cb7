/*
 * Shows the detail page for one route of a transfer search result and runs every action offered
 * from it. onCreate reads the serialized result, route index and search state from the arguments.
 * It also pulls coupon, short-URL, taxi and native-ad data from a parent that is a
 * ResultNavigator, and onCreateView binds the summary, fare, congestion, buttons, section list and
 * coupon area from that state. Data that arrives later comes through local broadcasts registered
 * between onResume and onPause, and is pushed into the section view, share dialog and coupon area.
 * Dialog button presses return through onClickDialogFragment, which handles bookmarks, My Route,
 * geofences and entry options and forwards other request codes to the parent; the screenshot path
 * runs takeScreenShot, ScreenShotTask, onScreenShotSaved, the media scan and sendScreenShot in
 * that order.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.commons.log.Logger;
import com.sysazo.commons.permission.PermissionHelper;
import com.sysazo.util.StringUtils;
import com.sysazo.gcm.GcmHelper;
import com.sysazo.geofence.GeofenceAvailability;
import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.request.RequestManager;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.ConfirmExternalLinkDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.ad.FacebookAdView;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkInvalidRegisterDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.transfer.TransferBookmarkHistoryFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoEditFragment;
import com.sysazo.ui.fragment.contents.myroute.GeofenceUtils;
import com.sysazo.ui.fragment.contents.myroute.MyRouteFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteHelper;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.timetable.TimetableUtil;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.TransferDateFormatter;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchUtil;
import com.sysazo.ui.fragment.contents.transfer.result.value.DetailRouteInfo;
import com.sysazo.ui.fragment.contents.transfer.result.value.RouteSection;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferCaptureOptions;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultRailInfoDetailData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponGourmetCouponItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdData;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdItem;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponItem;
import com.sysazo.ui.fragment.contents.webview.CommuterWebViewFragment;
import com.sysazo.ui.fragment.contents.webview.MediaCouponListWebViewFragment;
import com.sysazo.util.CongestionUtil;
import com.sysazo.util.DateUtil;
import com.sysazo.util.FareUtil;
import com.sysazo.util.InputMethodUtil;
import com.sysazo.util.LocalSettings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 乗換検索の結果詳細を表示するフラグメント.
 */
public class TransferResultDetailFragment extends BasePageFragment implements GoogleApiClient.ConnectionCallbacks,
        DialogFragmentListener, TransferResultFareDetailFragment.SectionClickListener,
        TransferResultSectionView.SectionActionListener, ScreenShotTask.Listener,
        TransferResultDetailEvents.ProgressListener {

    /**
     * Argument keys written by newInstance and read back in onCreate. Each value must be put and
     * read under the same key, and the search type travels as its int value rather than as the
     * enum.
     */
    private static final String BUNDLE_KEY_RESULT_DATA = "TransferResultDetailFragment.BUNDLE_KEY_RESULT_DATA";
    private static final String BUNDLE_KEY_ROUTE_INDEX = "TransferResultDetailFragment.BUNDLE_KEY_ROUTE_INDEX";
    private static final String BUNDLE_KEY_ROUTE_ID = "TransferResultDetailFragment.BUNDLE_KEY_ROUTE_ID";
    private static final String BUNDLE_KEY_SEARCH_DATA = "TransferResultDetailFragment.BUNDLE_KEY_SEARCH_DATA";
    private static final String BUNDLE_KEY_IS_RESEARCH = "TransferResultDetailFragment.BUNDLE_KEY_IS_RESEARCH";
    private static final String BUNDLE_KEY_IS_BOOKMARK = "TransferResultDetailFragment.BUNDLE_KEY_IS_BOOKMARK";
    private static final String BUNDLE_KEY_BOOKMARK_DATA = "TransferResultDetailFragment.BUNDLE_KEY_BOOKMARK_DATA";
    private static final String BUNDLE_KEY_SPECIFIED_TRAIN = "TransferResultDetailFragment.BUNDLE_KEY_SPECIFIED_TRAIN";
    private static final String BUNDLE_KEY_DETOUR_RAIL_LIST = "TransferResultDetailFragment.BUNDLE_KEY_DETOUR_RAIL_LIST";
    private static final String BUNDLE_KEY_SEARCH_TYPE = "TransferResultDetailFragment.BUNDLE_KEY_SEARCH_TYPE";

    /**
     * Sections of the shown route, taken from the detail value in onCreate. The section view,
     * screenshot view, fare detail page, geofence spot creation and the rail-info fallback all
     * read this list, and the section and screenshot views skip binding when it is empty.
     */
    private ArrayList<TransferResultSectionValue> mSectionList;

    /**
     * Zero-based position of the shown route in both the summary list and the detail list of
     * resultData. onCreate leaves the page when either list is not longer than this index.
     */
    private int mRouteIndex;
    private String routeId;
    /**
     * Whole search result holding every route. Only the entry at mRouteIndex is displayed, but the
     * full value is passed on to sharing, bookmarks and section setup, and prepareBookmarkData
     * writes the search type into it.
     */
    private TransferResultValue resultData;
    private TransferResultDetailValue mDetailValue;
    private TransferSearchData searchData;
    /**
     * Passed through from the arguments to the station-details dialog and to a new result page
     * started by the over-time research button.
     */
    private boolean isResearch = false;
    /**
     * Decides which drawable the bookmark button shows and whether a click opens the delete dialog
     * or the register dialog; setBookmarkBackground keeps it in step with the drawable.
     */
    private boolean isBookmarked = false;
    private ImageButton bookmarkButton;
    private BookmarkRegistrar bookmarkManager;
    /**
     * Bookmark offered to the register or delete dialog. It starts from the arguments, is rebuilt
     * by prepareBookmarkData before a register dialog or shortcut, and is set to null after a
     * confirmed delete.
     */
    private Bookmark bookmarkData;
    private ContentsSearcher transitSearcher;
    /**
     * Platform progress dialog used only by the route-feedback search. It is created lazily by
     * startTransitSearch and must exist before onSearchStart, because showDialog does nothing
     * while it is null.
     */
    private ProgressDialog progressDialog;
    private MyRouteHelper myRouteHelper;
    /**
     * Non-cancelable progress shown while a route is added to My Route; both result callbacks
     * installed by addMyRoute dismiss it.
     */
    private ProgressDialogFragment updateProgressDialog;
    private TransferResultSectionView sectionView;
    private SpecifiedTrainData specifiedTrain;
    /**
     * Coupon and ad blocks supplied by the parent. Read in onCreate and again on the coupon
     * broadcast, then rendered into couponArea and handed to the section view.
     */
    private MediaCouponInfeedAdDataList couponData;
    /**
     * Short URL from the parent, kept here so bindSectionView can apply it to a section view
     * created after the URL arrived.
     */
    private String shortUrl;
    /**
     * Summary entry at mRouteIndex: total time, fares, transfer count and congestion shown at the
     * top, also used for the screenshot and as the total time given to geofence spot creation.
     */
    private TransferCaptureOptions routeSummary;
    /**
     * Container that coupon, in-feed and native-ad blocks are inserted into. Every insertion goes
     * before its last child, so that child stays at the bottom. It is null until onCreateView
     * binds it.
     */
    private LinearLayout couponArea;
    private List<RailInfoDetailData> detourRailList;
    /**
     * Taxi flag from the parent, passed to the section view and the station dialog, and refreshed
     * by the taxi broadcast.
     */
    private boolean isTaxiAllocated = false;
    /**
     * Outer block for the native ad, created by addFacebookAd; bindFacebookAd and the failure
     * broadcast change only its visibility.
     */
    private View facebookAdView;
    /**
     * Inner list of the native-ad block. It first holds a progress placeholder, and bindFacebookAd
     * replaces its children with the filled ad item.
     */
    private LinearLayout facebookAdListLayout;
    private FacebookAdView facebookAdWrapper;
    /**
     * Set by onFacebookAdRegistered; while true, each ad item bound by bindFacebookAd is
     * registered again for interaction.
     */
    private boolean isFacebookAdRegistered = false;
    private RelativeLayout facebookAdLayout;

    /**
     * Receiver for the parent's completion broadcasts. Built in onCreate, registered with
     * LocalBroadcastManager in onResume and unregistered in onPause, so broadcasts sent while the
     * page is paused are not handled here.
     */
    private BroadcastReceiver couponReceiver;
    /**
     * Share dialog built in onCreate so a short URL arriving later can be set on it before it is
     * shown; the share button rebuilds it only when it is null.
     */
    private TransferResultShareDialogFragment shareDialog;
    /**
     * Search kind restored from its int argument. It picks the bookmark result index, the entry
     * dialog's parent type and whether sendScreenShot builds a bookmark.
     */
    private UrlBuilder.SearchType searchType;
    /**
     * Path of the last saved screenshot; once set, takeScreenShot reuses that file instead of
     * capturing again.
     */
    private String screenShotPath;
    private ProgressDialogFragment screenShotProgressDialog;

    /**
     * Location client for geofence registration. Built only when GeofenceAvailability reports
     * geofencing available, connected in onResume and disconnected in onPause, so every use checks
     * it for null.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; callers use
     * newInstance so that the arguments read in onCreate are present.
     */
    @Deprecated
    public TransferResultDetailFragment() {
        super();
    }

    /**
     * Uses the class name as the page tag, so all instances of this page share one tag.
     */
    @Override
    protected String getPageFragmentTag() {
        return this.getClass().getName();
    }

    /**
     * Builds the route-feedback URL from the search id, the route index, the app access parameter
     * and the URL-encoded route key, then runs the searcher. The searcher's callback must already
     * be set, which startFeedbackSearch does before calling here.
     */
    private void startTransitSearch() {
        try {
            String version = AppProperty.getAccessParameter(getActivity());
            URL url = UrlBuilder.buildFeedbackUrl(
                    resultData.getSearchId(), String.valueOf(mRouteIndex), version,
                    StringUtils.encodeUrlParameter(resultData.getRouteKey()));
            // A null URL ends the request quietly, with no dialog and no search.
            if (url != null) {

                // The dialog is created before the search starts because onSearchStart calls
                // showDialog, which skips a null dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                }

                if (transitSearcher != null) {
                    transitSearcher.search(getActivity(), url);
                }
            }

        } catch (MalformedURLException e) {
            // A malformed URL cannot be recovered from here, so it is rethrown unchecked with the
            // exception text.
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Combines the search conditions with the detail's My Route parameter; the result goes
     * straight to MyRouteHelper.addRoute.
     */
    private MyRouteItem createMyRouteItem() {
        return new MyRouteItem(searchData, mDetailValue.getMyRouteParam());
    }

    /**
     * ブックマークデータを作成します.
     */
    private void prepareBookmarkData() {
        LocalSettings.Region region = LocalSettings.getCurrentRegion(getActivity());
        TransferResultDetailValue detailValue =
                resultData.getDetailList().getValueList().get(mRouteIndex);

        String basisTime = null;
        // 到着時間、または出発時間を表す場合.
        if (BasisType.fromCode(searchData.getBasisType()) == BasisType.ARRIVAL) {
            basisTime = detailValue.getGoalDate();
        } else if (BasisType.fromCode(searchData.getBasisType()) == BasisType.DEPARTURE) {
            basisTime = detailValue.getStartDate();
        }

        // それ以外の場合は検索日時を使用する.
        else {
            basisTime = TimetableUtil.formatBasisDateTime(
                    searchData.getDateTime(), searchData.getBasisType());
            // TimetableUtil gives minute precision; converting to yyyyMMddHHmmss matches the input
            // format passed to formatDateTime below, which is also the format the route start date
            // is read in by bindOverTimeMessage.
            basisTime = DateUtil.convert(
                    basisTime,
                    DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm,
                    DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss);
        }

        String conditionValue = TransferDateFormatter.formatDateTime(
                getActivity(), basisTime, String.valueOf(searchData.getBasisType()),
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss, 32794);

        // For before and after searches the bookmark index is one less than the detail's route
        // index: a route index of 3 with BEFORE_SEARCH gives "2", while any other type keeps "3".
        String resultIndex = (searchType == UrlBuilder.SearchType.BEFORE_SEARCH || searchType == UrlBuilder.SearchType.AFTER_SEARCH) ?
                String.valueOf(mDetailValue.getRouteIndex() - 1) : String.valueOf(mDetailValue.getRouteIndex());
        // Writes the current search type into resultData, so the result carries it when it is
        // handed to createNodeParameter below.
        resultData.setSearchType(searchType.getValue());
        bookmarkData = bookmarkManager.createBookmark(
                TransferSearchUtil.createNodeParameter(getActivity(), resultData),
                conditionValue, getString(region.labelRes), resultData.getRouteTitle(),
                resultIndex, specifiedTrain);
    }

    /**
     * Opens the fare breakdown page with this fragment as its section listener, so a section
     * chosen there comes back through one of the onSectionClick methods.
     */
    private void showFareDetail() {
        TransferResultFareDetailFragment fragment =
                TransferResultFareDetailFragment.newInstance(mSectionList, mDetailValue.getFareDetailList());
        fragment.setSectionClickListener(TransferResultDetailFragment.this);
        startPage(fragment, false);
    }

    /**
     * Inflates the capture layout without a parent. It is filled only when the summary and at
     * least one section exist; otherwise the unbound layout is returned and captured as it is.
     */
    private TransferResultScreenShotView createScreenShotView() {
        TransferResultScreenShotView layoutRoot = (TransferResultScreenShotView) getActivity().getLayoutInflater().inflate(R.layout.screenshot, null);
        if (routeSummary != null && mSectionList != null && mSectionList.size() > 0) {
            layoutRoot.bindCaptureContent(TransferResultDetailFragment.this,
                    mRouteIndex,
                    searchData,
                    specifiedTrain,
                    mDetailValue,
                    mSectionList,
                    routeSummary);
        }

        return layoutRoot;
    }

    /**
     * Reuses one searcher but sets its callback again on each click, then starts the request.
     */
    private void startFeedbackSearch() {
        if (transitSearcher == null) {
            transitSearcher = new ContentsSearcher();
        }

        transitSearcher.setCallback(createTransitSearcherListener());
        startTransitSearch();
    }

    /**
     * Only installs the result callback. The caller must call myRouteHelper.addRoute afterwards,
     * as the TRANSFER_ADD_MY_ROUTE branch of onClickDialogFragment does, for the callback to
     * receive the outcome.
     */
    private void addMyRoute() {

        if (myRouteHelper == null) {
            myRouteHelper = new MyRouteHelper(getActivity());
        }

        myRouteHelper.setCallback(new MyRouteHelper.Callback(){

            @Override
            public void onAddFailed(Context context, String errorCode, String errorMessage) {
                // A failure shows the server message when there is one, then dismisses the update
                // progress dialog.
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }

                if (updateProgressDialog != null) {
                    updateProgressDialog.dismiss();
                }
            }

            @Override
            public void onRouteReceived(Context context, int errorCode, MyRouteItem routeItem) {
            }

            @Override
            public void onAddFinished(Context context, String routeKey, int successMessageId) {
                // A message id of -1 means no toast and no geofence work; only the add-success
                // message also creates geofence spots.
                if (successMessageId != -1) {
                    Toast.makeText(context, successMessageId, Toast.LENGTH_SHORT).show();
                    if (successMessageId == R.string.transfer_result_my_route_add_success) {
                        final GeofenceStore geofenceStore = new GeofenceStore(context);
                        // Spots are built from the new route key, the result, the sections and the
                        // total time, and each is saved to the GeofenceStore before the user is
                        // asked anything.
                        ArrayList<GeofenceSpot> geofenceData = new ArrayList<GeofenceSpot>(GeofenceUtils.createGeofenceSpots(context, routeKey,
                                resultData, mSectionList, String.valueOf(routeSummary.getTotalTime())));
                        for (GeofenceSpot spot : geofenceData) {
                            geofenceStore.save(spot);
                        }
                        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                        // The geofence setting dialog appears only when the location client is
                        // connected, the network location provider is enabled and fine location
                        // permission is held; otherwise the spots stay saved without the dialog.
                        if (googleApiClient != null && googleApiClient.isConnected()
                                && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                                && PermissionUtils.hasSelfPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                            GeofenceSettingDialogFragment geofenceSettingDialogFragment = GeofenceSettingDialogFragment.newInstance(context, geofenceData);
                            showDialogFragment(geofenceSettingDialogFragment, DialogType.TRANSFESR_GEOFENCE_SETTING.getRequestCode());
                        }
                    }
                }

                // Runs for every finish, including a message id of -1, so the progress dialog is
                // closed whether or not a message was shown.
                if (updateProgressDialog != null) {
                    updateProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Package-private factory used by setUnderlinedText. The listener opens the fare breakdown and
     * sends an analytics event whose escaped category and action literals are passed unchanged.
     */
    View.OnClickListener createFareDetailClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFareDetail();
                AnalyticsTracker.sendEvent(getContext(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                        "\u904b\u8cc3\u30fb\u6599\u91d1\u5185\u8a33(\u4e0b\u7dda)", null, 0L);
            }
        };
    }

    /**
     * インスタンスを生成します.
     */
    public static TransferResultDetailFragment newInstance(
            TransferResultValue resultData,
            int routeIndex,
            TransferSearchData searchData,
            boolean isResearch,
            Bookmark bookmark,
            boolean isBookmark,
            SpecifiedTrainData specifiedTrain,
            ArrayList<RailInfoDetailData> detourRailList,
            String routeId,
            UrlBuilder.SearchType searchType) {
        // The search type must be non-null because its getValue is stored. All values are read
        // back under the same keys in onCreate.
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_RESULT_DATA, resultData);
        args.putInt(BUNDLE_KEY_ROUTE_INDEX, routeIndex);
        args.putString(BUNDLE_KEY_ROUTE_ID, routeId);
        args.putSerializable(BUNDLE_KEY_SEARCH_DATA, searchData);
        args.putBoolean(BUNDLE_KEY_IS_RESEARCH, isResearch);
        args.putSerializable(BUNDLE_KEY_BOOKMARK_DATA, bookmark);
        args.putBoolean(BUNDLE_KEY_IS_BOOKMARK, isBookmark);
        args.putSerializable(BUNDLE_KEY_SPECIFIED_TRAIN, specifiedTrain);
        args.putSerializable(BUNDLE_KEY_DETOUR_RAIL_LIST, detourRailList);
        args.putInt(BUNDLE_KEY_SEARCH_TYPE, searchType.getValue());
        TransferResultDetailFragment fragment = new TransferResultDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on routeSummary, mDetailValue and resultData, which onCreate sets after checking the
     * route index. couponArea is bound last, so coupon data that arrived before the view existed
     * is rendered here from couponData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trn_result_detail_page_layout, null);

        bindRailInfoButton(view);
        bindRouteSummary(this, view, routeSummary, mDetailValue);
        bindButtons(view);
        bindSectionView(view);
        bindRouteFeedback(view);
        bindCouponArea(view);

        return view;
    }

    /**
     * ルート概要情報をViewにバインドします.
     */
    static void bindRouteSummary(TransferResultDetailFragment detailFragment, View targetView, TransferCaptureOptions routeSummary, TransferResultDetailValue detailValue) {

        // Static and driven only by the passed view and values, so it works on any view holding
        // these ids. Fare binding goes through bindFare, where a null fragment leaves the fare
        // without a click handler.
        TextView timeView = (TextView) targetView.findViewById(R.id.transfer_result_detail_time);
        timeView.setText(targetView.getContext().getString(R.string.trn_result_summary_total_time, routeSummary.getTotalTime()));

        bindFare(detailFragment, targetView, routeSummary, detailValue);

        TextView changeView = (TextView) targetView.findViewById(R.id.transfer_result_detail_changes);
        // Zero transfers uses a dedicated no-change text instead of a count.
        if (routeSummary.getTransferCount() == 0) {
            changeView.setText(targetView.getContext().getString(R.string.transfer_result_no_change));
        } else {
            changeView.setText(targetView.getContext().getString(
                    R.string.transfer_result_change, routeSummary.getTransferCount()));
        }

        bindCongestion(targetView, routeSummary.getCongestionRate(), routeSummary.isGreaterThanPeak());
    }

    /**
     * Prefers the IC total fare when FareUtil accepts it, otherwise the ticket fare. A non-zero
     * fare is underlined and opens the fare breakdown, a fare of exactly "0" is shown plain in
     * black, and an empty or unformattable fare hides the view. For example, a rejected IC fare
     * and a total of "230" give the yen string built from formatFare's output, underlined and
     * clickable.
     */
    static void bindFare(TransferResultDetailFragment detailFragment, View targetView, TransferCaptureOptions routeSummary, TransferResultDetailValue detailValue){
        TextView totalFare = (TextView) targetView.findViewById(R.id.transfer_result_detail_total_fare);

        String fareSummary = null;
        if (FareUtil.isValidFare(targetView.getContext(), routeSummary.getIcTotalFare())) {
            fareSummary = routeSummary.getIcTotalFare();
        } else {
            fareSummary = routeSummary.getTotalFare();
        }

        if (!TextUtils.isEmpty(fareSummary)) {
            String fareText = FareUtil.formatFare(fareSummary);
            if (!TextUtils.isEmpty(fareText)) {
                String fare = targetView.getContext().getString(R.string.common_yen, fareText);
                if (!TextUtils.equals(fareSummary, "0")) {
                    setUnderlinedText(detailFragment, totalFare, fare);
                } else {
                    totalFare.setText(fare);
                    totalFare.setTextColor(ContextCompat.getColor(targetView.getContext(), R.color.common_black));
                }
            } else {
                totalFare.setVisibility(View.GONE);
            }
        } else {
            totalFare.setVisibility(View.GONE);
        }

        TextView passFare = (TextView) targetView.findViewById(R.id.transfer_result_detail_pass_fare);

        // The IC pass fare is used only when FareUtil accepts it and it is zero or more; otherwise
        // the plain pass fare is used.
        int icPassFare = detailValue.getIcPassFare();
        int passFareSummary;
        if (FareUtil.isValidFare(targetView.getContext(), String.valueOf(icPassFare)) && icPassFare >= 0) {
            passFareSummary = detailValue.getIcPassFare();
        } else {
            passFareSummary = detailValue.getPassFare();
        }

        // The pass fare line shows only for members whose route has a pass route, and only when
        // the chosen fare is not -1 and formats to non-empty text; in every other case it is
        // hidden.
        if (AppProperty.isMember(targetView.getContext())
                && detailValue.hasPassRoute()) {
            if (passFareSummary == -1) {
                passFare.setVisibility(View.GONE);
            } else {
                String passFareText = FareUtil.formatFare(passFareSummary);
                if (!TextUtils.isEmpty(passFareText)) {
                    String fare = targetView.getContext().getString(R.string.transfer_result_detail_pass_fare, passFareText);
                    passFare.setText(fare);
                    passFare.setVisibility(View.VISIBLE);
                } else {
                    passFare.setVisibility(View.GONE);
                }
            }
        } else {
            passFare.setVisibility(View.GONE);
        }
    }

    /**
     * 混雑率表記用のテキストビューをバインドします.
     */
    static void bindCongestion(View targetView, String congestionRate, boolean isGreaterThanPeak) {
        TextView congestionView = (TextView) targetView.findViewById(R.id.transfer_result_detail_congestion);

        // Hidden when no rate is given, when the route is above the peak, or when CongestionUtil
        // returns resource id 0 for the rate. Otherwise the medium icon is drawn at the right end
        // of the text.
        if (TextUtils.isEmpty(congestionRate) || isGreaterThanPeak) {
            congestionView.setVisibility(View.GONE);
        } else {
            int congestionResId = CongestionUtil.getIconResource(
                    targetView.getContext(), congestionRate, CongestionUtil.ForecastSize.MEDIUM);
            if (congestionResId == 0) {
                congestionView.setVisibility(View.GONE);
            } else {
                congestionView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, congestionResId, 0);
                congestionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Underlines the whole text with one span and attaches the fare-detail click only when a
     * fragment is passed.
     */
    static void setUnderlinedText(final TransferResultDetailFragment detailFragment, TextView textView, String text) {
        Spannable content = Spannable.Factory.getInstance().newSpannable(text);
        UnderlineSpan underline = new UnderlineSpan();
        // The flags come from getSpanFlags on a span not yet attached, which returns 0.
        content.setSpan(underline, 0, text.length(), content.getSpanFlags(underline));
        textView.setText(content, TextView.BufferType.SPANNABLE);
        if (detailFragment != null) {
            textView.setOnClickListener(detailFragment.createFareDetailClickListener());
        }
    }

    /**
     * クーポン枠に広告を追加します.
     */
    private void addInfeedAd(
            final MediaCouponInfeedAdData couponItem) {
        // Returns when the fragment is no longer usable. With a container, the block is inserted
        // and filled only when the data is non-null; without one, the inflated view is hidden and
        // never attached.
        if (isInvalidityFragment()) {
            return;
        }
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.infeed_item_layout, null);
        if (couponArea != null) {
            if (couponItem != null) {
                LinearLayout mListLayout = (LinearLayout) inflate.findViewById(R.id.infeed_item_list_layout);
                TextView title = (TextView) inflate.findViewById(R.id.infeed_item_list_title);
                if (!TextUtils.isEmpty(couponItem.label)) {
                    title.setText(couponItem.label);
                }

                fillInfeedList(mListLayout, couponItem);
            }
            inflate.setVisibility(View.VISIBLE);
            // With an empty container the index is -1, which ViewGroup.addView treats as the end.
            couponArea.addView(inflate, couponArea.getChildCount() - 1);
        } else {
            inflate.setVisibility(View.GONE);
        }
    }

    /**
     * クーポン枠にクーポンを追加します.
     */
    private void addCouponItem(final MediaCouponInfeedAdData couponItem, String goalName) {
        // Builds one gourmet-coupon block whose title includes the goal name when one is given,
        // adds its coupon rows, and shows the more link only when both its title and its web link
        // are non-empty. The block goes before the container's last child.
        if (isInvalidityFragment()) {
            return;
        }

        if (couponArea == null || couponItem == null) {
            return;
        }

        LinearLayout mListLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.coupon_item_layout, null);
        TextView title = (TextView) mListLayout.findViewById(R.id.coupon_item_title);
        if (!TextUtils.isEmpty(goalName)) {
            title.setText(getString(R.string.coupon_item_title,goalName));
        }

        addGourmetCoupons(mListLayout, couponItem);
        TextView moreText = (TextView) mListLayout.findViewById(R.id.coupon_item_more);

        if (couponItem.more != null && !TextUtils.isEmpty(couponItem.more.title) && !TextUtils.isEmpty(couponItem.more.webViewLink)) {
            moreText.setText(couponItem.more.title);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more link opens in the in-app coupon web view page, not in an external
                    // browser; the activity check ignores clicks after detach.
                    if (getActivity() != null) {
                        Uri uri = Uri.parse(couponItem.more.webViewLink);
                        startPage(MediaCouponListWebViewFragment.newInstance(uri.toString()), false);
                    }
                }
            });

        }
        couponArea.addView(mListLayout, couponArea.getChildCount() - 1);
    }

    /**
     * ブックマークの登録・削除を行います.
     */
    private void updateBookmark(final boolean isNew, BaseDialogFragment dialog) {
        // The caller must pass a BookmarkDialogFragment, which onClickDialogFragment checks first.
        // The change listener is set before register or delete so the button drawable and
        // isBookmarked follow the outcome.
        BookmarkDialogFragment bookmarkDialog = (BookmarkDialogFragment) dialog;
        Bookmark bookmark = bookmarkDialog.getBookmarkData();
        bookmarkManager.setOnBookmarkChangeListener(new BookmarkRegistrar.OnBookmarkChangeListener() {
            @Override
            public void onBookmarkOn() {
                setBookmarkBackground(R.drawable.bookmark_on_selector);
            }

            @Override
            public void onBookmarkOff() {
                setBookmarkBackground(R.drawable.bookmark_off_selector);
            }
        });

        if (isNew) {
            bookmarkManager.register(BookmarkCategory.TRANSFER_BOOKMARK, bookmark, true);
        } else {
            bookmarkManager.delete(BookmarkCategory.TRANSFER_BOOKMARK, bookmark);
        }
    }

    /**
     * スクリーンショットのファイル名を作成します.
     *
     * @param searchData 検索条件のデータ.
     */
    private String createScreenShotFileName(TransferSearchData searchData, String appName) {
        // Builds start~goal(n)_time_app.jpg with a one-based route number: start "A", goal "B" and
        // mRouteIndex 0 give "A~B(1)_", then the current time as yyyyMMddHHmmss, then
        // "_TransferApp.jpg" for the name passed by takeScreenShot.
        StringBuilder builder = new StringBuilder();
        builder.append(searchData.getStartNode().getName());
        builder.append("~");
        builder.append(searchData.getGoalNode().getName());
        builder.append("(");
        builder.append(mRouteIndex + 1);
        builder.append(")");
        builder.append("_");
        builder.append(DateUtil.format(
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss));
        builder.append("_");
        builder.append(appName);
        builder.append(".jpg");
        return builder.toString();
    }

    /**
     * 広告アイテムをリストに追加します.
     *
     * @param ll        追加対象となるリストレイアウト.
     * @param infeedAd 広告情報.
     */
    private void fillInfeedList(LinearLayout ll, final MediaCouponInfeedAdData infeedAd) {
        // Clears the list, then adds one row per item. Row content is filled only when the block's
        // resultType is INFEED_AD; for other types the rows are added with their layout defaults.
        // A null item is skipped after its row is inflated, so it adds nothing.
        ll.removeAllViews();

        for (final MediaCouponItem item : infeedAd.item) {
            LinearLayout inflate = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.infeed_list_item_layout, null);
            TextView title = (TextView) inflate.findViewById(R.id.infeed_list_item_title);
            TextView body = (TextView) inflate.findViewById(R.id.infeed_list_item_text);
            TextView name = (TextView) inflate.findViewById(R.id.infeed_list_item_name);
            final ImageView image = (ImageView) inflate.findViewById(R.id.infeed_list_item_image);
            if (item == null) {
                continue;
            }

            if (TextUtils.equals(TransferResultFragment.AdResultType.INFEED_AD.getResultType(), infeedAd.resultType)) {
                final MediaCouponInfeedAdItem data = item.infeedAd;
                if (!TextUtils.isEmpty(data.title)) {
                    title.setText(data.title);
                }

                if (!TextUtils.isEmpty(data.text)) {
                    body.setText(data.text);
                }

                if (!TextUtils.isEmpty(data.providerName)) {
                    name.setText(data.providerName);
                }

                if (!TextUtils.isEmpty(data.image)) {
                    final String imgUrl = data.image;
                    // Volley loads the image with a maximum width and height of 0, so it is not
                    // scaled down; errors are ignored and the image view keeps its layout default.
                    ImageRequest htmlRequest = new ImageRequest(imgUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    image.setImageBitmap(response);
                                }
                            },
                            0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }
                    );
                    // The shared tag lets all these image requests be cancelled together through
                    // the request queue.
                    htmlRequest.setTag("volley_tag_get_image");
                    RequestManager.getInstance(getActivity()).add(htmlRequest);
                }

                // Rows with a link open it in an external app through ACTION_VIEW; the activity
                // check ignores clicks after the fragment is detached.
                if (!TextUtils.isEmpty(data.link)) {
                    inflate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() != null) {
                                Uri uri = Uri.parse(data.link);
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                getActivity().startActivity(browserIntent);
                            }
                        }
                    });
                }
            }
            // Each row gets a top margin of 5dp converted to pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, InputMethodUtil.dpToPx(getActivity(), 5), 0, 0);
            inflate.setLayoutParams(layoutParams);

            ll.addView(inflate);
        }
    }

    /**
     * グルメクーポンのアイテムをリストに追加します.
     *
     * @param ll        追加対象となるリストレイアウト.
     * @param couponItem クーポン情報.
     */
    private void addGourmetCoupons(LinearLayout ll,final MediaCouponInfeedAdData couponItem) {

        // Skips null items, items without a gourmet coupon, and every item when the block's
        // resultType is not GOURMET_COUPON. Each row is inserted before the list's last child, so
        // that child stays at the end.
        for (final MediaCouponItem item : couponItem.item) {
            if (item == null || null == item.gourmetCoupon
                    || !TextUtils.equals(
                    TransferResultFragment.AdResultType.GOURMET_COUPON.getResultType(), couponItem.resultType)) {
                continue;
            }

            ViewGroup inflate = (ViewGroup) LayoutInflater.from(
                    getActivity()).inflate(R.layout.coupon_list_item_layout, null);

            TextView title = (TextView) inflate
                    .findViewById(R.id.coupon_list_item_title);
            TextView caution = (TextView) inflate
                    .findViewById(R.id.coupon_list_item_caution);
            TextView spotname = (TextView) inflate
                    .findViewById(R.id.coupon_list_item_spotname);
            final ImageView image = (ImageView) inflate
                    .findViewById(R.id.coupon_list_item_image);
            TextView limitdate = (TextView) inflate
                    .findViewById(R.id.coupon_list_item_limitdate);


            final MediaCouponGourmetCouponItem data = item.gourmetCoupon;
            if (!TextUtils.isEmpty(data.title)) {
                title.setText(data.title);
            }

            // Caution text joins caution1 as key:value and caution2 as its value alone, with a
            // separator character only when both are present: caution1 key "K" and value "V" plus
            // caution2 "W" give "K:V", the separator, then "W"; caution2 alone gives just "W". An
            // empty result leaves the caution view as inflated.
            StringBuilder cautionStr = new StringBuilder();
            boolean hasCaution = false;
            if (data.caution1 != null
                    && !TextUtils.isEmpty(data.caution1.value)) {
                cautionStr.append(data.caution1.key).append(":").append(data.caution1.value);
                hasCaution = true;
            }

            if (data.caution2 != null
                    && !TextUtils.isEmpty(data.caution2.value)) {
                if (hasCaution) {
                    cautionStr.append("\uff0f");
                }

                cautionStr.append(data.caution2.value);
            }

            if (cautionStr.length() > 0) {
                caution.setText(cautionStr.toString());
            }

            if (!TextUtils.isEmpty(data.spotName)) {
                spotname.setText(data.spotName);
            }


            if (!TextUtils.isEmpty(data.image)) {
                final String imgUrl = data.image;

                ImageRequest htmlRequest = new ImageRequest(imgUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                image.setImageBitmap(response);
                            }
                        },
                        0, 0, null,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
                htmlRequest.setTag("volley_tag_get_image");
                RequestManager.getInstance(
                        getActivity()).add(htmlRequest);
            }

            // The limit date shows only when present and non-empty, formatted through the
            // date-limit string.
            if (data.limitDate != null && !TextUtils.isEmpty(data.limitDate.value)) {
                limitdate.setText(getString(R.string.coupon_list_item_datelimit, data.limitDate.value));
            }

            if (!TextUtils.isEmpty(data.link)) {
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            Uri uri = Uri.parse(data.link);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            getActivity().startActivity(browserIntent);
                        }
                    }
                });
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, InputMethodUtil.dpToPx(getActivity(), 5), 0, 0);
            inflate.setLayoutParams(layoutParams);
            ll.addView(inflate, ll.getChildCount() - 1);
        }
    }

    /**
     * 運行情報ボタンを設定します.
     */
    private void bindRailInfoButton(View view) {
        // The button is shown only when the detail carries at least one rail-info entry.
        View rootlayout = view.findViewById(R.id.cmn_rail_info_button);
        TextView buttonView = (TextView) view.findViewById(R.id.cmn_rail_info_button_text);
        TextView subTextView = (TextView) view.findViewById(R.id.cmn_rail_info_button_sub_text);
        ImageView iconView = (ImageView) view.findViewById(R.id.cmn_rail_info_button_icon);
        final ArrayList<TransferResultRailInfoDetailData> railInfoList = mDetailValue.getRailInfoDetailList();
        if (railInfoList != null && railInfoList.size() > 0) {
            rootlayout.setVisibility(View.VISIBLE);
            buttonView.setText(R.string.rail_info_detail_detuor_button);
            subTextView.setText(R.string.transfer_result_detail_rail_info_sub);
            iconView.setImageResource(R.drawable.icon_ukai_caution);
            rootlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click, all detail records of all rail-info entries are flattened into one
                    // list. If any exist, the detour page opens with them; otherwise it opens with
                    // the distinct non-empty real line ids of the sections, in section order.
                    ArrayList<RailInfoDetailData> body = new ArrayList<>();
                    for (TransferResultRailInfoDetailData railInfoTitle : railInfoList) {
                        for (RailInfoDetailData railInfoDetail : railInfoTitle.getRailinfoDetailList()) {
                            body.add(railInfoDetail);
                        }
                    }
                    if (!body.isEmpty()) {
                        BasePageFragment fragment = RailInfoDetourFragment.newInstance(
                                searchData, specifiedTrain, (ArrayList) detourRailList, body, false, false);
                        startPage(fragment, false);
                    } else {
                        // For sections on lines "L1", "L1", "" and "L2" the list becomes "L1",
                        // "L2".
                        ArrayList<String> lineList = new ArrayList<>();
                        for(TransferResultSectionValue sectionValue : mSectionList) {
                            String realLineId = sectionValue.getRealLineId();
                            if(!lineList.contains(realLineId) && !TextUtils.isEmpty(realLineId)) {
                                lineList.add(realLineId);
                            }
                        }
                        BasePageFragment fragment = RailInfoDetourFragment.newInstance(
                                searchData, specifiedTrain, (ArrayList) detourRailList, lineList, false);
                        startPage(fragment, false);
                    }
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                            "\u904b\u884c\u60c5\u5831",
                            null, 0L);
                }
            });
        } else {
            rootlayout.setVisibility(View.GONE);
        }
    }

    /**
     * 「ブックマーク」ボタンの表示処理を設定します.
     *
     * @param view Viewインスタンス.
     */
    private void bindBookmarkButton(View view) {
        // Creates the registrar once and reuses it. Inside a My Route parent the button is
        // INVISIBLE, so it keeps its space in the layout.
        if (bookmarkManager == null) {
            bookmarkManager = new BookmarkRegistrar(this);
        }
        bookmarkButton = (ImageButton) view.findViewById(R.id.transfer_result_detail_button_bookmark);

        if (getParentFragment() instanceof MyRouteFragment) {
            bookmarkButton.setVisibility(View.INVISIBLE);
        }

        if (isBookmarked) {
            bookmarkButton.setBackgroundResource(R.drawable.bookmark_on_selector);
        } else {
            bookmarkButton.setBackgroundResource(R.drawable.bookmark_off_selector);
        }
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a result a click does nothing.
                if (resultData == null) {
                    return;
                }

                // A bookmarked route offers deletion of the stored bookmarkData; an unbookmarked
                // one first rebuilds bookmarkData and then offers registration. Both answers come
                // back through onClickDialogFragment.
                if (isBookmarked) {
                    bookmarkManager.showDeleteDialog(
                            DialogType.TRANSFER_DELETE_DETAIL_BOOKMARK,
                            bookmarkData,
                            mRouteIndex);
                } else {
                    prepareBookmarkData();
                    bookmarkManager.showRegisterDialog(
                            DialogType.TRANSFER_DETAIL_BOOKMARK,
                            bookmarkData,
                            mRouteIndex, getActivity());
                }
            }
        });
    }

    /**
     * Binds the over-time notice, the bookmark button and the entry, capture and share buttons on
     * the same view.
     */
    private void bindButtons(final View view) {
        bindOverTimeMessage(view);
        bindBookmarkButton(view);
        bindActionButtons(view);
    }

    /**
     * Callback for the route-feedback search. onBackgroundParseContents stores the JSON field
     * pointingLinkUrl as the result value, and onSearchFinish opens that value as a link, either
     * behind the external-link confirm dialog or directly through a chooser, depending on the app
     * setting.
     */
    private SearchCallback createTransitSearcherListener() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                showDialog();
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                if (result.isEmpty()) {
                    Toast.makeText(getActivity(), getString(
                            R.string.common_page_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Only a String value counts as a link; when the field is missing the value is
                    // empty and no link is opened.
                    Object value = result.getValue();
                    String rediretUrl = null;
                    if (value != null && value instanceof String) {
                        rediretUrl = (String) value;
                    }
                    if (!TextUtils.isEmpty(rediretUrl)) {
                        dismissProgress();
                        if (AppProperty.isExternalLinkConfirmEnabled(getActivity())) {
                            showDialogFragment(ConfirmExternalLinkDialogFragment.createWithUrl(rediretUrl), DialogType.EXTERNAL_LINK_CONFIRM.getRequestCode());
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rediretUrl));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(Intent.createChooser(intent, null));
                        }
                    }
                }
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                parseSearchContents(result);
            }

            // Failure, content error and cancel each dismiss the progress; failure and content
            // error also show the generic page error toast.
            @Override
            public void onSearchFailure(SearchFailure failure) {
                dismissProgress();
                Toast.makeText(getActivity(), getString(
                        R.string.common_page_error), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                dismissProgress();
                Toast.makeText(getActivity(), getString(
                        R.string.common_page_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSearchCancel() {
                dismissProgress();
            }
        };
    }

    /**
     * "3時より前の場合は-1日"した日付の文字列を取得します.
     *
     */
    private String formatSearchDate(Calendar calendar) {
        // 時が3時より以前の場合は一日前とする.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 2 count as the previous day, and the passed calendar is changed in place:
        // 02:30 on the 5th formats as the 4th, 03:00 on the 5th as the 5th.
        if (hour < 3) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        return DateUtil.format(calendar, DateUtil.DateFormatType.DATETIME_yyyyMMdd);
    }

    /**
     * Compares today and the route start as dates from formatSearchDate, and shows the research
     * area only when the start lies at least one day before today. The calendar variable is reused
     * for the route start after today's date is taken.
     */
    private void bindOverTimeMessage(View view) {
        Calendar calendar = Calendar.getInstance();
        String dateStr = formatSearchDate(calendar);
        String patern = DateUtil.DateFormatType.DATETIME_yyyyMMdd.getPattern();
        Date today = DateUtil.parseDate(dateStr, patern);

        // The route start is cut from seconds to minutes before parsing, then mapped to its date
        // the same way as today.
        String startTime = mDetailValue.getStartDate();
        startTime = DateUtil.convert(
                startTime,
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss,
                DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm);
        calendar = DateUtil.parseCalendar(
            startTime,
            DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());

        startTime = formatSearchDate(calendar);
        Date start = DateUtil.parseDate(startTime, patern);

        // If either date fails to parse, no notice is bound.
        if (today == null || start == null) {
            return;
        }

        // Whole days between the two midnights: today the 10th and a start on the 8th gives 2 and
        // the counted message, 10 days or more uses the fixed over-ten message, and 0 or a start
        // after today returns early.
        long diff = 	today.getTime() - start.getTime();
        long day = diff / (1000 * 3600 * 24);
        if (day <= 0) {
            return;
        }

        LinearLayout parent = (LinearLayout) view.findViewById(R.id.transfer_result_detail_research_area);
        TextView alertView = (TextView) view.findViewById(R.id.transfer_result_detail_over_time_message);
        TextView buttonView = (TextView) view.findViewById(R.id.transfer_result_detail_research_button);
        if (day < 10) {
            alertView.setText(getString(R.string.transfer_result_detail_alert_message, day));
        } else {
            alertView.setText(getString(R.string.transfer_result_detail_alert_message_over_ten));
        }
        parent.setVisibility(View.VISIBLE);

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Research opens a new result page with research data from the current conditions,
                // keeping the detour list and the research flag.
                TransferResultFragment fragment = TransferResultFragment.newInstanceWithDetour(searchData.createResearchData(), (ArrayList) detourRailList, isResearch);
                startPage(fragment, false);
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                        "\u73fe\u5728\u6642\u523b\u3067\u518d\u691c\u7d22",
                        null, 0L);
            }
        });
    }

    /**
     * Called from the searcher callback; copies the link field into the result value so
     * onSearchFinish can read it. Non-JSON results keep their value.
     */
    private void parseSearchContents(SearchResult result) {
        if (result.isJson()) {
            JSONObject json = result.getJson();
            if (json != null) {
                result.setValue(json.optString("pointingLinkUrl"));
            }
        }
    }

    /**
     * Has no effect before the dialog has been created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Configures the feedback progress dialog each time it is shown: outside taps do not close it,
     * but back cancels it, and cancelling also cancels the running search.
     */
    private void showDialog() {
        if (progressDialog != null) {
            progressDialog.setMessage(getActivity().getString(R.string.common_loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (transitSearcher != null) {
                        transitSearcher.cancel();
                    }
                }
            });
            progressDialog.show();
        }
    }

    /**
     * The flag is derived from the drawable: only bookmark_on_selector marks the route as
     * bookmarked.
     */
    private void setBookmarkBackground(int resId) {
        bookmarkButton.setBackgroundResource(resId);
        isBookmarked = resId == R.drawable.bookmark_on_selector;
    }

    /**
     * ルート登録、スクリーンショット、共有ボタンを設定する.
     */
    private void bindActionButtons(View view) {
        view.findViewById(R.id.trn_result_detail_button_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent type is MYROUTE inside a My Route parent, BEFORE_AFTER for before and
                // after searches and NORMAL otherwise, passed as the enum ordinal.
                TransferResultEntryDialogFragment f = TransferResultEntryDialogFragment
                        .newInstance((getParentFragment() instanceof MyRouteFragment) ? TransferResultEntryDialogFragment.ParentType.MYROUTE.ordinal()
                                : ((searchType == UrlBuilder.SearchType.BEFORE_SEARCH || searchType == UrlBuilder.SearchType.AFTER_SEARCH) ?
                                TransferResultEntryDialogFragment.ParentType.BEFORE_AFTER.ordinal()
                                : TransferResultEntryDialogFragment.ParentType.NORMAL.ordinal()));
                showDialogFragment(f, DialogType.RESULT_ENTRY.getRequestCode());
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                        "\u30eb\u30fc\u30c8\u767b\u9332(\u5171\u6709\u7cfb\u30a8\u30ea\u30a2)", null, 0L);
            }
        });

        view.findViewById(R.id.trn_result_detail_button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screenshot runs through the permission wrapper; the analytics label differs
                // by whether a detour list is present.
                TransferResultDetailPermissions.takeScreenShotWithCheck(TransferResultDetailFragment.this);
                if (detourRailList != null && !detourRailList.isEmpty()) {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                            "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u4fdd\u5b58(\u5171\u6709\u7cfb\u30a8\u30ea\u30a2)",
                            "\u8fc2\u56de", 0L);
                } else {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                            "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u4fdd\u5b58(\u5171\u6709\u7cfb\u30a8\u30ea\u30a2)",
                            "\u901a\u5e38", 0L);
                }
            }
        });

        view.findViewById(R.id.trn_result_detail_button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If onCreate's share dialog is absent, one is built here and aimed at this page,
                // which hands the chosen target on to the parent.
                if (shareDialog == null) {
                    shareDialog = TransferResultShareDialogFragment
                            .newInstance(resultData, mDetailValue);
                    shareDialog.setTarget(TransferResultDetailFragment.this, DialogType.RESULT_SHARE.getRequestCode());
                }
                showDialogFragment(shareDialog, DialogType.RESULT_SHARE.getRequestCode());
                AnalyticsTracker.sendEvent(
                        getActivity(),
                        "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                        "\u5171\u6709(\u5171\u6709\u7cfb\u30a8\u30ea\u30a2)", null, 0L);
            }
        });
    }

    /**
     * Sets up the section view only when sections exist, passing this fragment both as host and as
     * action listener, together with the coupon data, taxi flag and search type known so far.
     * Later changes reach it through setCouponData, setShortUrl and the taxi broadcast.
     */
    private void bindSectionView(View view) {
        sectionView = (TransferResultSectionView) view.findViewById(R.id.transfer_result_section_view);
        // The top padding is 5 raw pixels, not converted from dp.
        sectionView.setPadding(0, 5, 0, 0);
        if (mSectionList != null && mSectionList.size() > 0) {
            sectionView.setup(this,
                    mRouteIndex,
                    searchData,
                    specifiedTrain,
                    resultData,
                    mDetailValue,
                    detourRailList,
                    mSectionList,
                    mDetailValue.getWeatherType(),
                    this,
                    couponData,
                    isTaxiAllocated,
                    searchType,
                    false);

            // Applies a short URL that arrived before the view was created.
            if (shortUrl != null) {
                sectionView.setShortUrl(shortUrl);
            }
        }
    }

    /**
     * ルートフィードバック導線を設定する.
     */
    private void bindRouteFeedback(View view) {
        // Smartpass builds use a two-line item with an extra note, others a single-line item. The
        // whole row is hidden when the result has no route key, the value startTransitSearch
        // encodes into the feedback URL.
        LinearLayout container = (LinearLayout) view.findViewById(R.id.transfer_result_detail_route_feedback);

        View itemView;
        if (AppProperty.isSmartpass(getActivity())) {
            itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cmn_list_item_two_line, null);
            TextView subText = (TextView) itemView.findViewById(R.id.cmn_list_item_sub_text);
            subText.setText(R.string.transfer_result_detail_smartpass_external);
            subText.setVisibility(View.VISIBLE);
        } else {
            itemView = LayoutInflater.from(getActivity()).inflate(R.layout.cmn_list_item_single_line, null);
        }

        TextView itemText = (TextView) itemView.findViewById(R.id.cmn_list_item_text);
        itemText.setText(R.string.transfer_result_detail_route_feedback);
        ImageView rightIcon = (ImageView) itemView.findViewById(R.id.cmn_list_item_icon_right);
        rightIcon.setImageResource(R.drawable.vector_exit_to_app_24dp);
        rightIcon.setVisibility(View.VISIBLE);
        container.addView(itemView);

        if (TextUtils.isEmpty(resultData.getRouteKey())) {
            container.setVisibility(View.GONE);
        }

        // A click sets up and runs the feedback search.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFeedbackSearch();
            }
        });
    }

    /**
     * Renders coupon data already known when the view is created. Each block is routed by
     * resultType to the gourmet-coupon, in-feed or native-ad builder, and unknown types are
     * skipped; gourmet titles use the goal section's node name.
     */
    private void bindCouponArea(View view) {
        couponArea = (LinearLayout) view.findViewById(R.id.transfer_result_detail_area);

        if (couponData != null && couponData.result != null) {

            for (MediaCouponInfeedAdData couponItem : couponData.result) {

                if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.GOURMET_COUPON.getResultType())) {
                    addCouponItem(couponItem, couponData.goalSection.getGoalNodeName());
                } else if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.INFEED_AD.getResultType())) {
                    addInfeedAd(couponItem);
                } else if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.FACEBOOK_SDK_AD.getResultType())) {
                    addFacebookAd(couponItem);
                }
            }
        }
    }

    /**
     * Opens the share dialog for the saved file, then registers the file path with GcmHelper
     * together with a bookmark built from the search conditions; for My Route searches the
     * bookmark is null.
     */
    private void sendScreenShot(String path) {

        showScreenShotShareDialog(path);
        //GCM用のブックマークを作成
        LocalSettings.Region region = LocalSettings.getCurrentRegion(getActivity());

        String basisTime = TimetableUtil.formatBasisDateTime(
                searchData.getDateTime(), searchData.getBasisType());

        // Unlike prepareBookmarkData, the basis time stays at minute precision and formatDateTime
        // is given that format.
        String conditionValue = TransferDateFormatter.formatDateTime(
                getActivity(), basisTime, String.valueOf(searchData.getBasisType()), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm, 32794);

        // Here only NORMAL_SEARCH keeps the route index; every other type uses it minus one.
        String resultIndex = (searchType == UrlBuilder.SearchType.NORMAL_SEARCH) ?
                String.valueOf(mDetailValue.getRouteIndex()) : String.valueOf(mDetailValue.getRouteIndex() - 1);
        Bookmark bookmark = null;
        // Beyond what createBookmark sets, this bookmark is marked editable and carries node data,
        // search type and search conditions.
        if (searchType != UrlBuilder.SearchType.MY_ROUTE) {
            if (bookmarkManager == null) {
                bookmarkManager = new BookmarkRegistrar(this);
            }
            bookmark = bookmarkManager.createBookmark(
                    TransferSearchUtil.createNodeParameter(getActivity(), resultData),
                    conditionValue, getString(region.labelRes), resultData.getRouteTitle(),
                    resultIndex, specifiedTrain);
            bookmark.setEditable(true);
            bookmark.setNode(resultData.getNodeData());
            bookmark.setSearchType(searchType);
            bookmark.setSearchData(searchData);
        }
        GcmHelper.register(
                getActivity(), path, bookmark);

    }

    /**
     * The file is handed to the media scanner before sharing. The scan-completion callback posts
     * sendScreenShot with the scanned path to the main thread.
     */
    private void scanScreenShot(String path) {
        MediaScannerConnection.scanFile(getActivity(),
                new String[] { path },
                new String[]{ "image/jpeg" },
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String subject, Uri uri) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                sendScreenShot(subject);
                            }
                        });
                    }
                });
    }

    /**
     * Ends the capture progress started by takeScreenShot, then opens the share dialog, telling it
     * whether a detour list exists, and logs that the dialog was shown.
     */
    private void showScreenShotShareDialog(String filePath){
        if (screenShotProgressDialog != null) {
            screenShotProgressDialog.dismiss();
        }
        ScreenShotShareDialogFragment dialog = ScreenShotShareDialogFragment.newInstance(filePath,
                detourRailList != null && !detourRailList.isEmpty());
        showDialogFragment(dialog, DialogType.RESULT_SCREEN_SHOT_SHARE.getRequestCode());

        AnalyticsTracker.sendEvent(
                getActivity(),
                "\u30b9\u30af\u30ea\u30fc\u30f3\u30b7\u30e7\u30c3\u30c8\u5171\u6709\u30c0\u30a4\u30a2\u30ed\u30b0",
                "\u8868\u793a", null, 0L);
    }

    /**
     * Leaving the screen closes the feedback progress dialog and cancels any running feedback
     * search.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();

        if (transitSearcher != null) {
            transitSearcher.cancel();
        }
    }

    /**
     * Dispatches on the dialog's request code and checks the dialog's class before acting. Request
     * codes not handled here go to the parent when it is a result page or a My Route page.
     */
    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int requestId, int which) {
        switch(DialogType.fromRequestCode(requestId)) {
            case TRANSFER_DETAIL_BOOKMARK:
                if (fragment instanceof BookmarkDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            updateBookmark(true, fragment);
                            AnalyticsTracker.sendEvent(
                                    getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                                    "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u767b\u9332", null, 0L);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case TRANSFER_DELETE_DETAIL_BOOKMARK:
                if (fragment instanceof BookmarkDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            updateBookmark(false, fragment);
                            // After a confirmed delete the stored bookmark is dropped, so the next
                            // register click rebuilds it.
                            bookmarkData = null;
                            AnalyticsTracker.sendEvent(
                                    getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                                    "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u524a\u9664", null, 0L);
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Reaching the bookmark limit is logged for any button; only the positive button opens
            // the bookmark history page.
            case INVALID_BOOKMARK:
                if (fragment instanceof BookmarkInvalidRegisterDialogFragment) {
                    AnalyticsTracker.sendEvent(
                            getActivity(),
                            "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                            "\u30d6\u30c3\u30af\u30de\u30fc\u30af\u4e0a\u9650\u30a8\u30e9\u30fc", null, 0L);
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            startPage(TransferBookmarkHistoryFragment.newInstance(), false);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case TRANSFESR_GEOFENCE_SETTING:
                if (fragment instanceof GeofenceSettingDialogFragment) {
                    FragmentActivity activity = fragment.getActivity();
                    // The toast is shown for any button of the geofence dialog, before the button
                    // is checked.
                    Toast.makeText(activity, R.string.transfer_result_my_route_add_toast_message, Toast.LENGTH_LONG).show();
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            AnalyticsTracker.sendEvent(
                                    activity,
                                    "\u30b8\u30aa\u30d5\u30a7\u30f3\u30b9\u30c0\u30a4\u30a2\u30ed\u30b0",
                                    "\u30ad\u30e3\u30f3\u30bb\u30eb", null, 0L);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // Without fine location permission at the moment of the click, only an
                            // error toast is shown and nothing is saved.
                            boolean permission = PermissionUtils.hasSelfPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                            if (!permission) {
                                Toast.makeText(activity, R.string.transfer_result_geofence_error, Toast.LENGTH_LONG).show();
                            } else {
                                GeofenceSettingDialogFragment geofenceSettingDialogFragment = (GeofenceSettingDialogFragment) fragment;
                                ArrayList<GeofenceSpot> geofenceSpots = geofenceSettingDialogFragment.getGeofenceData();
                                GeofenceStore geofenceStore = new GeofenceStore(activity);
                                for (GeofenceSpot spot : geofenceSpots) {
                                    geofenceStore.save(spot);
                                }
                                // 設定を有効にしている場合ジオフェンスに追加
                                if (geofenceSpots.get(0).isEnabled()) {
                                    Logger.trace(activity, "addGeofences");
                                    try {
                                        // The first two spots are registered as geofences through
                                        // the location client with a pending intent from
                                        // GeofenceUtils; a SecurityException is caught and
                                        // printed.
                                        LocationServices.GeofencingApi.addGeofences(
                                                googleApiClient,
                                                GeofenceUtils.createRequest(Arrays.asList(geofenceSpots.get(0).toGeofence(), geofenceSpots.get(1).toGeofence())),
                                                GeofenceUtils.createPendingIntent(activity));
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    }
                                }
                                AnalyticsTracker.sendEvent(
                                        activity,
                                        "\u30b8\u30aa\u30d5\u30a7\u30f3\u30b9\u30c0\u30a4\u30a2\u30ed\u30b0",
                                        "\u8a2d\u5b9a\u3059\u308b", null, 0L);
                            }
                            break;
                    }
                }
                break;
            case TRANSFER_ADD_MY_ROUTE:
                if (fragment instanceof AddMyRouteDialogFragment) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // The progress dialog is created once and cannot be cancelled.
                            // addMyRoute installs the callback before addRoute is called, so the
                            // outcome reaches it.
                            if (updateProgressDialog == null) {
                                updateProgressDialog = ProgressDialogFragment.newInstanceWithMessage(
                                        getString(R.string.common_updating));
                                updateProgressDialog.setCancelable(false);
                            }
                            showDialogFragment(updateProgressDialog, DialogType.PROGRESS.getRequestCode());
                            addMyRoute();
                            myRouteHelper.addRoute(createMyRouteItem());
                            AnalyticsTracker.sendEvent(
                                    fragment.getActivity(),
                                    "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                                    "My\u30eb\u30fc\u30c8\u767b\u9332\uff08\u5171\u6709\u7cfb\u30a8\u30ea\u30a2\uff09",
                                    null, 0L);
                            break;
                    }
                }
                break;
            case RESULT_ENTRY:
                if (fragment instanceof TransferResultEntryDialogFragment) {
                    switch (which) {
                        // which is the chosen item position. Position 0 opens the My Route add
                        // dialog with the route sections from the summary at mRouteIndex for
                        // members, or the member inducement page for My Route otherwise.
                        case 0:
                            if (AppProperty.isMember(getActivity())) {
                                AddMyRouteDialogFragment f = AddMyRouteDialogFragment
                                        .newInstance(
                                                (ArrayList<RouteSection>)
                                                        ((TransferCaptureOptions) resultData.getSummaryList()
                                                                .getValueList().get(mRouteIndex)).getSectionList(), searchData);
                                showDialogFragment(f, DialogType.TRANSFER_ADD_MY_ROUTE.getRequestCode());
                            } else {
                                startPage(MemberInducementFragment
                                        .newInstanceForPageType(UrlBuilder.AccountPage.ClientType.MY_ROUTE), false);
                            }
                            break;
                        case 1:
                            // Position 1 builds a shortcut from freshly prepared bookmark data
                            // through the parent, which is cast to TransferResultFragment.
                            prepareBookmarkData();
                            ((TransferResultFragment)getParentFragment()).createShortcut(bookmarkData);
                            break;
                        case 2:
                            // Position 2 opens the commuter pass URL for members, in an external
                            // browser chooser or the in-app web view depending on the setting; an
                            // empty URL does nothing.
                            if (AppProperty.isMember(getActivity())) {
                                String url = UrlBuilder.buildCommuterPassUrl(getActivity(), searchData);
                                if (!TextUtils.isEmpty(url)) {
                                    if (AppProperty.isExternalBrowserEnabled(getActivity())) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        startActivity(Intent.createChooser(intent, null));
                                    } else {
                                        CommuterWebViewFragment f = CommuterWebViewFragment.newInstance(url ,null);
                                        startPage(f, false);
                                    }
                                }
                            } else {
                                startPage(MemberInducementFragment
                                        .newInstanceForPageType(UrlBuilder.AccountPage.ClientType.PASS), false);
                            }
                            break;
                        case 3:
                            // Position 3 opens the fare memo editor for this detail and route key.
                            startPage(FareMemoEditFragment.newInstance(mDetailValue, resultData.getRouteKey()), false);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                if (getParentFragment() instanceof TransferResultFragment) {
                    ((TransferResultFragment) getParentFragment()).onClickDialogFragment(fragment, requestId, which);
                } else if (getParentFragment() instanceof MyRouteFragment) {
                    ((MyRouteFragment) getParentFragment()).onClickDialogFragment(fragment, requestId, which);
                }
                break;
        }
    }

    /**
     * Cancel, dismiss and show events need no handling on this page.
     */
    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int requestId) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int requestId) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int requestId) {
    }

    /**
     * Restores state from the arguments and checks the route index, then takes data from the
     * parent and prepares the share dialog, the broadcast receiver and, where available, the
     * location client.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultData = (TransferResultValue) getArguments().getSerializable(BUNDLE_KEY_RESULT_DATA);
        mRouteIndex = getArguments().getInt(BUNDLE_KEY_ROUTE_INDEX);
        routeId = getArguments().getString(BUNDLE_KEY_ROUTE_ID);
        searchData = (TransferSearchData) getArguments().getSerializable(BUNDLE_KEY_SEARCH_DATA);
        isResearch = getArguments().getBoolean(BUNDLE_KEY_IS_RESEARCH);

        // The page backs out when the fragment is no longer usable or the index is outside either
        // list: with two routes, index 2 fails. Returning early leaves the later fields unset.
        if (isInvalidityFragment()
                || resultData.getSummaryList().getValueList().size() == 0 || resultData.getSummaryList().getValueList().size() <= mRouteIndex
                || resultData.getDetailList().getValueList().size() == 0 || resultData.getDetailList().getValueList().size() <= mRouteIndex) {
            backPage();
            return;
        }

        routeSummary = resultData.getSummaryList().getValueList().get(mRouteIndex);

        mDetailValue = (TransferResultDetailValue)
                resultData.getDetailList().getValueList().get(mRouteIndex);
        mSectionList = mDetailValue.getSectionList();
        bookmarkData = (Bookmark) getArguments().getSerializable(BUNDLE_KEY_BOOKMARK_DATA);
        isBookmarked = getArguments().getBoolean(BUNDLE_KEY_IS_BOOKMARK);
        specifiedTrain = (SpecifiedTrainData) getArguments().getSerializable(BUNDLE_KEY_SPECIFIED_TRAIN);
        detourRailList = (List<RailInfoDetailData>) getArguments().getSerializable(BUNDLE_KEY_DETOUR_RAIL_LIST);
        searchType = UrlBuilder.SearchType.fromValue(getArguments().getInt(BUNDLE_KEY_SEARCH_TYPE));
        // Only a ResultNavigator parent supplies coupons, short URL, taxi flag and the native-ad
        // source; other parents leave them at their defaults.
        if (getParentFragment() instanceof ResultNavigator) {
            couponData = ((ResultNavigator) getParentFragment()).getMediaCouponAdList();
            // At this point sectionView and shareDialog are still null, so this only stores the
            // URL; it is set on the share dialog just below.
            setShortUrl(((ResultNavigator) getParentFragment()).getShortUrl());
            isTaxiAllocated = ((ResultNavigator) getParentFragment()).isTaxiAllocated();

            facebookAdWrapper = ((ResultNavigator) getParentFragment()).getContentsAdSource();
        }

        shareDialog = TransferResultShareDialogFragment
                .newInstance(resultData, mDetailValue);

        if (shortUrl != null){
            shareDialog.setShortUrl(shortUrl);
        }

        shareDialog.setTarget(this, DialogType.RESULT_SHARE.getRequestCode());

        // Each action re-reads the parent's current value instead of reading data from the intent.
        couponReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // setCouponData appends the new blocks to couponArea without removing earlier
                // ones.
                if (TextUtils.equals(action, "TransferResultFragment.ACTION_COUPON_COMPLETED")) {
                    if (getParentFragment() instanceof ResultNavigator) {
                        couponData = ((ResultNavigator) getParentFragment()).getMediaCouponAdList();
                        setCouponData(couponData);
                    }
                }

                if (TextUtils.equals(action, "TransferResultFragment.ACTION_SHORT_URL_COMPLETED")) {
                    if (getParentFragment() instanceof ResultNavigator) {
                        String url = ((ResultNavigator) getParentFragment()).getShortUrl();
                        setShortUrl(url);
                    }
                }

                if (TextUtils.equals(action, "TransferResultFragment.ACTION_TAXI_ALLOCATION_COMPLETED")) {
                    if (getParentFragment() instanceof ResultNavigator) {
                        isTaxiAllocated = ((ResultNavigator) getParentFragment()).isTaxiAllocated();
                        // The activity check keeps the taxi update from touching the section view
                        // after detach.
                        if (getActivity() != null) {
                            sectionView.showTaxiLink(TransferResultSectionView.MenuItem.TAXI, isTaxiAllocated);
                        }
                    }
                }

                if (TextUtils.equals(action, "TransferResultFragment.ACTION_FACEBOOK_AD_COMPLETED")) {
                    if (getParentFragment() instanceof ResultNavigator) {
                        facebookAdWrapper = ((ResultNavigator) getParentFragment()).getContentsAdSource();
                        bindFacebookAd();
                    }
                }

                // Failure only hides the native-ad block; its views stay in the container.
                if (TextUtils.equals(action, "TransferResultFragment.ACTION_FACEBOOK_AD_FAILED")) {
                    if (facebookAdView != null) {
                        facebookAdView.setVisibility(View.GONE);
                    }
                }
            }
        };

        if (GeofenceAvailability.isAvailable(getActivity())) {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
        }
    }

    /**
     * Reverses onResume: the receiver is unregistered and the location client disconnected.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (couponReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(couponReceiver);
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Passes the permission result on so the permission flow started by takeScreenShotWithCheck
     * receives it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TransferResultDetailPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Registers the receiver for all five parent actions and connects the location client when one
     * was built.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (couponReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("TransferResultFragment.ACTION_COUPON_COMPLETED");
            filter.addAction("TransferResultFragment.ACTION_SHORT_URL_COMPLETED");
            filter.addAction("TransferResultFragment.ACTION_TAXI_ALLOCATION_COMPLETED");
            filter.addAction("TransferResultFragment.ACTION_FACEBOOK_AD_COMPLETED");
            filter.addAction("TransferResultFragment.ACTION_FACEBOOK_AD_FAILED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(couponReceiver, filter);
        }

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * The shortcut item builds fresh bookmark data and asks the parent, cast to
     * TransferResultFragment, to create the shortcut; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean called = true;
        switch (item.getItemId()) {
            case R.id.menu_transfer_shortcut:
                prepareBookmarkData();
                ((TransferResultFragment)getParentFragment()).createShortcut(bookmarkData);
                break;
            default:
                called = super.onOptionsItemSelected(item);
                break;
        }
        return called;
    }

    /**
     * Stores the data and appends its blocks to the coupon area, routed by resultType as in
     * bindCouponArea. Before the view exists nothing is attached, and bindCouponArea renders the
     * stored data later.
     */
    public void setCouponData(MediaCouponInfeedAdDataList couponData) {
        this.couponData = couponData;
        if (couponData != null) {

            if (couponData.result != null) {

                for (MediaCouponInfeedAdData couponItem : couponData.result) {

                    if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.GOURMET_COUPON.getResultType())) {
                        addCouponItem(couponItem, couponData.goalSection.getGoalNodeName());
                    } else if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.INFEED_AD.getResultType())) {
                        addInfeedAd(couponItem);
                    } else if (TextUtils.equals(couponItem.resultType, TransferResultFragment.AdResultType.FACEBOOK_SDK_AD.getResultType())) {
                        addFacebookAd(couponItem);
                    }

                }
            }

            // The section view also receives the data once it has been bound.
            if (sectionView != null) {
                sectionView.setCouponData(couponData);
            }
        }
    }

    /**
     * Stores the URL and pushes it to the section view and share dialog when they exist; the
     * stored value covers whichever is created later.
     */
    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
        if (sectionView != null) {
            sectionView.setShortUrl(shortUrl);
        }
        if (shareDialog != null) {
            shareDialog.setShortUrl(shortUrl);
        }
    }

    /**
     * Builds the native-ad block with a progress placeholder, binds the ad if it is already loaded
     * and inserts the block before the container's last child. Without a container the view is
     * inflated but never attached.
     */
    private void addFacebookAd(
            final MediaCouponInfeedAdData couponItem) {
        if (isInvalidityFragment()) {
            return;
        }
        facebookAdView = getActivity().getLayoutInflater().inflate(R.layout.facebook_ads_item_layout, null);
        if (couponArea != null) {
            if (couponItem != null) {
                facebookAdListLayout = (LinearLayout) facebookAdView.findViewById(R.id.facebook_ads_item_list_layout);
                View facebookAdProgressView = getActivity().getLayoutInflater().inflate(R.layout.facebook_ads_progress, null);
                facebookAdListLayout.addView(facebookAdProgressView);

                TextView title = (TextView) facebookAdView.findViewById(R.id.facebook_ads_list_title);
                if (!TextUtils.isEmpty(couponItem.label)) {
                    title.setText(couponItem.label);
                }
                bindFacebookAd();
                couponArea.addView(facebookAdView, couponArea.getChildCount() - 1);
            } else {
                facebookAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs from addFacebookAd and again from the completion broadcast. It returns until both the
     * ad source and the list layout exist, hides the block when receipt failed or no ad is
     * present, and keeps the placeholder visible while nothing has been received.
     */
    public void bindFacebookAd() {
        if (isInvalidityFragment()) {
            return;
        }

        if (facebookAdWrapper == null || facebookAdListLayout == null) {
            return;
        }
        if (facebookAdWrapper.getStatus() == FacebookAdView.Status.RECEIVE_FAILED) {
            facebookAdView.setVisibility(View.GONE);
            return;
        }
        if (facebookAdWrapper.getStatus() == FacebookAdView.Status.NO_RECEIVE) {
            facebookAdView.setVisibility(View.VISIBLE);
            return;
        }
        if (facebookAdWrapper.getFacebookNativeAd() == null) {
            facebookAdView.setVisibility(View.GONE);
            return;
        }

        facebookAdView.setVisibility(View.VISIBLE);

        // Replaces the placeholder or an earlier item with a newly inflated ad item.
        facebookAdListLayout.removeAllViews();
        facebookAdLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.facebook_ads_list_item, null);
        ImageView coverImg = (ImageView) facebookAdLayout.findViewById(R.id.native_ad_cover_image);
        TextView adTitle = (TextView) facebookAdLayout.findViewById(R.id.native_title);
        TextView adBody = (TextView) facebookAdLayout.findViewById(R.id.native_ad_body);
        TextView adSocialContext = (TextView) facebookAdLayout.findViewById(R.id.native_social_context);
        RelativeLayout adChoicesContainer = (RelativeLayout) facebookAdLayout.findViewById(R.id.native_ad_choice_container);

        NativeAd nativeAd = facebookAdWrapper.getFacebookNativeAd();
        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());
        adSocialContext.setText(nativeAd.getAdSocialContext() != null ? nativeAd.getAdSocialContext() : "");
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), coverImg);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        // A registration reported earlier is applied again to the new item layout after the
        // previous one is removed.
        if (isFacebookAdRegistered) {
            nativeAd.unregisterView();
            nativeAd.registerViewForInteraction(facebookAdLayout);
        }
        // The list layout is handed to the wrapper before the item is added to it.
        facebookAdWrapper.delegateViewManagement(facebookAdListLayout);
        facebookAdListLayout.addView(facebookAdLayout);
    }

    /**
     * ScreenShotViewを使ってスクリーンショットを生成・保存します.
     * そのファイル名を元に、GCMプッシュ通知用のブックマークを作成し、共有対象へ送ります.
     */
    public void takeScreenShot() {
        // A saved file is reused directly. Otherwise a capture needs both start and goal nodes;
        // without them nothing is captured, though the event log below is still sent.
        if(!TextUtils.isEmpty(screenShotPath)) {
            sendScreenShot(screenShotPath);
        } else if (searchData != null && searchData.getStartNode() != null && searchData.getGoalNode() != null) {
            if (screenShotProgressDialog == null) {
                screenShotProgressDialog = ProgressDialogFragment.newInstanceWithMessage(
                        getString(R.string.common_communicating));
                screenShotProgressDialog.setCancelable(false);
            }
            // The progress stays open until showScreenShotShareDialog or dismissScreenShotProgress
            // closes it.
            showDialogFragment(screenShotProgressDialog, DialogType.PROGRESS.getRequestCode());
            // 保存先のディレクトリを用意する.
            File file = new File(Environment.getExternalStorageDirectory(), "TransferApp");
            if (!file.exists()) {
                file.mkdir();
            }

            TransferResultScreenShotView layoutRoot = createScreenShotView();
            // The task is posted to the current thread's handler so it runs after this method
            // returns; this fragment is its listener and receives the saved path in
            // onScreenShotSaved.
            Handler handler = new Handler();
            handler.post(new ScreenShotTask(layoutRoot,
                    new File(file, createScreenShotFileName(searchData, "TransferApp")), this));

        }

        // The camera event log is sent on every call, for reused and new captures, to either
        // parent type.
        BasePageFragment parent = ((BasePageFragment) getParentFragment());
        String cacheKey = resultData.getKthRouteIdList();
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment) parent).sendRouteEventLog("TransitCamera", resultData, cacheKey,
                    routeId);
        } else if (parent instanceof MyRouteFragment) {
            ((MyRouteFragment) parent).sendShareLog("TransitCamera", resultData, cacheKey,
                    routeId);
        }
    }

    /**
     * Adds this page's route id and passes the share to the parent; other parent types do nothing.
     */
    public void shareTransferResult(final RouteShareTarget target, final TransferResultValue data, final TransferResultDetailValue detailValue, final String zoomKey) {
        BasePageFragment parent = ((BasePageFragment) getParentFragment());
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment) parent).shareTransferResult(target, data, detailValue, zoomKey, routeId);
        } else if (parent instanceof MyRouteFragment) {
            ((MyRouteFragment) parent).shareRoute(target, data, detailValue, zoomKey, routeId);
        }
    }

    /**
     * Shows the guidance for a denied storage permission for route screenshots.
     */
    void checkStoragePermission() {
        PermissionHelper.showDeniedGuidance(getContext(), PermissionHelper.PermissionType.STORAGE_ROUTE_SCREENSHOT);
    }

    void releaseStoragePermission() {
        PermissionHelper.release(getContext(), PermissionHelper.PermissionType.STORAGE_ROUTE_SCREENSHOT);
    }

    /**
     * Bridges PermissionHelper to the PermissionsDispatcher request: the request path proceeds
     * with the request and a denial cancels it.
     */
    void requestStoragePermissionWithCallback(final PermissionRequest request) {
        PermissionHelper.checkPermission(getContext(), PermissionHelper.PermissionType.STORAGE_ROUTE_SCREENSHOT, new PermissionHelper.PermissionCallback() {
            @Override
            public void onRequestPermission() {
                request.proceed();
            }

            @Override
            public void onPermissionDenied() {
                request.cancel();
            }
        });
    }

    /**
     * Listener hook that closes the screenshot progress when it has been created.
     */
    @Override
    public void dismissScreenShotProgress(){
        if (screenShotProgressDialog != null) {
            screenShotProgressDialog.dismiss();
        }
    }

    /**
     * A result-page parent shares the URL, while a My Route parent requests a short URL; both
     * receive this page's route id.
     */
    public void shareTransferUrl(final RouteShareTarget target, final TransferResultDetailValue detailValue, final String zoomKey, Context context) {
        BasePageFragment parent = ((BasePageFragment) getParentFragment());
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment) parent).shareTransferUrl(target, detailValue, zoomKey, context, routeId);
        } else if (parent instanceof MyRouteFragment) {
            ((MyRouteFragment) parent).requestShortUrl(target, detailValue, zoomKey, context, routeId);
        }
    }

    /**
     * Opens the timetable for the chosen section through whichever parent type hosts this page.
     */
    public void forwardSectionOpen(TransferResultSectionValue selectedSection) {
        BasePageFragment parent = ((BasePageFragment)getParentFragment());
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment) parent).openTimetable(selectedSection);
        } else if (parent instanceof MyRouteFragment) {
            ((MyRouteFragment) parent).openTimetable(selectedSection);
        }
    }

    /**
     * Opens the stop-station list for the chosen section through the parent.
     */
    public void forwardSectionChange(TransferResultSectionValue selectedSection) {
        BasePageFragment parent = ((BasePageFragment)getParentFragment());
        if (parent instanceof TransferResultFragment) {
            ((TransferResultFragment) parent).openStopStation(selectedSection);
        } else if (parent instanceof MyRouteFragment) {
            ((MyRouteFragment) parent).openStopStation(selectedSection);
        }
    }

    /**
     * Menu clicks from the fare breakdown page are replayed on the section view; before it is
     * bound they are dropped.
     */
    @Override
    public void onSectionClick(TransferResultSectionView.MenuItem menuItem) {
        if (sectionView != null) {
            sectionView.onMenuItemClick(menuItem);
        }
    }

    /**
     * The station-details dialog is targeted at the parent page with the station-details request
     * code. The analytics label uses the previous section's start name, or null without one.
     */
    @Override
    public void onSectionClick(TransferResultSectionValue previousSection, TransferResultSectionValue nextSection, DetailRouteInfo routeInfo) {
        StationDetailsDialogFragment fragment = StationDetailsDialogFragment.newInstance(
                previousSection, nextSection, isResearch, routeInfo, mRouteIndex, isTaxiAllocated);
        if (getParentFragment() instanceof TransferResultFragment) {
            fragment.setTarget((TransferResultFragment) getParentFragment(), DialogType.STATION_DETAILS.getRequestCode());
        } else if (getParentFragment() instanceof MyRouteFragment) {
            fragment.setTarget((MyRouteFragment) getParentFragment(), DialogType.STATION_DETAILS.getRequestCode());
        }

        String stationName = (previousSection != null) ? previousSection.getStartNodeName() : null;
        AnalyticsTracker.sendEvent(
                getActivity(),
                "\u4e57\u63db\u691c\u7d22\u7d50\u679c\u8a73\u7d30\u64cd\u4f5c",
                "\u99c5\u8a73\u7d30\u3092\u8868\u793a",
                stationName, 0L);
        showDialogFragment(fragment, DialogType.STATION_DETAILS.getRequestCode());
    }

    /**
     * No work on connect; addMyRoute checks isConnected when it needs the client.
     */
    @Override
    public void onConnected(Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * Stores the flag; when true and an ad item is shown, the native ad is registered again on the
     * list layout.
     */
    @Override
    public void onFacebookAdRegistered(boolean isRegistered) {
        isFacebookAdRegistered = isRegistered;
        if (facebookAdWrapper != null && facebookAdWrapper.getFacebookNativeAd() != null && facebookAdLayout != null && isFacebookAdRegistered) {
            facebookAdWrapper.getFacebookNativeAd().unregisterView();
            facebookAdWrapper.getFacebookNativeAd().registerViewForInteraction(facebookAdListLayout);
        }
    }

    /**
     * Remembers the path so a later capture reuses it, then scans the file; sharing continues in
     * sendScreenShot after the scan.
     */
    @Override
    public void onScreenShotSaved(String path) {
        screenShotPath = path;
        scanScreenShot(path);
    }
}
