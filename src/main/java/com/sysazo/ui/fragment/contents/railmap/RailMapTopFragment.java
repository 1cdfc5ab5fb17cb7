/*
 * Shows the rail map's top screen and overlays operating (rail) information on it. When the map is
 * shown, the overlays are reset and requestRailInfo either redisplays the RailInfoData cached in
 * the Bundle-backed SavedState or downloads it with a ContentsSearcher whose callback stores the
 * result. buildRailInfo turns the detail list into drawable lines, one mark per detail, and the
 * list of details that matched at least one line. Tapping the summary draws those overlays and
 * opens the RailInfoView pager for members, and pager page changes move the map to the matching
 * mark. Station popup choices go through handleStationAction, which sets markers, opens the
 * timetable or the surroundings map, or hands a TransferStationInfo to the transfer screen.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.map.MapFunction;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AppProperty;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.provider.railinfo.RailInfoProvider;
import com.sysazo.provider.railinfomark.RailInfoMarkProvider;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailLink;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoData;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoItem;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoLine;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoLink;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoMarkLoader;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoParser;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoSvgLoader;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoView;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferStationInfo;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.util.NavigationItems;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 路線図のトップ画面フラグメント
 */
public class RailMapTopFragment extends RailMapBaseFragment {

    /**
     * Cached reference to the SavedState held in the arguments Bundle; always read it through
     * getSavedState, which fills this field on first use.
     */
    private RailMapTopFragment.SavedState savedState;

    /**
     * 保存する情報
     */
    private static final class SavedState implements Serializable {
        /**
         * Last successfully downloaded rail info; stays null until onSearchFinish receives a
         * RailInfoData, and hasRailInfo tests exactly this field.
         */
        private RailInfoData railInfo;
    }

    private TextView summaryView;
    /**
     * Details that produced at least one drawable line on the current map; its size is the count
     * shown in the summary text, and it is null until buildRailInfo first runs in this instance.
     */
    private ArrayList<RailInfoDetailData> railInfoDetails;
    /**
     * One entry per detail link that had matching links on this map, handed to RailInfoSvgLoader
     * to draw the lines.
     */
    private List<RailInfoLine> railInfoLines;
    /**
     * At most one mark per detail (the middle of its collected marks), handed to
     * RailInfoMarkLoader.
     */
    private List<RailInfoItem> railInfoMarks;
    private RailInfoView railInfoView;

    /**
     * インスタンス生成.
     *
     * @return インスタンス
     */
    public static RailMapTopFragment newInstance() {
        // The arguments start with an empty SavedState, so getSavedState finds the key for any
        // instance created here.
        Bundle bundle = new Bundle();
        RailMapTopFragment.SavedState savedState = new RailMapTopFragment.SavedState();
        bundle.putSerializable("RailMapTopFragment.BUNDLE_KEY_VALUE", savedState);
        RailMapTopFragment fragment = new RailMapTopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean hasRailInfo() {
        return getSavedState().railInfo != null;
    }

    /**
     * 運行情報を取得して表示
     */
    private void requestRailInfo() {
        // 対象外の路線図では何もしない
        int mapId = mapView.getMapFunction().getMapState().getMapId();
        // Maps with these two ids get neither a summary nor a download.
        if (mapId == 2 || mapId == 8) {
            return;
        }

        // 取得済みなら運行情報の概要を再表示
        if (!mapSwitchPending && hasRailInfo()) {
            if (railInfoDetails == null) {
                buildRailInfo(getSavedState().railInfo.getRailInfoDetailList());
            }
            // The summary is shown only when at least one detail matched a line; otherwise it
            // stays hidden as onMapReady left it.
            if (hasRailInfo() && railInfoDetails != null && !railInfoDetails.isEmpty()) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(getString(R.string.rm_railinfo_summry, railInfoDetails.size()));
            }
            return;
        }
        // Cleared before the download so that a later call with data present takes the reuse path
        // instead of fetching again.
        mapSwitchPending = false;

        // 対象の路線図の運行情報を取得
        RailMapParameter parameter = RailMapParameterLoader.getInstance(getActivity()).getParameter(mapId);
        // Only parameters that ask for a download trigger a request; otherwise no rail information
        // is shown for this map.
        if (parameter.needsDownload()) {
            ContentsSearcher searcher = new ContentsSearcher();
            searcher.setCallback(createRailInfoCallback());

            URL url = null;
            try {
                url = UrlBuilder.createUrl(parameter.getUrl());
            } catch (MalformedURLException e) {
            }
            searcher.search(getActivity(), url);
        }
    }

    /**
     * 路線運行情報検索コールバックの生成
     */
    private SearchCallback createRailInfoCallback() {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // Returns early whenever isInvalidityFragment reports true, so no view, resource
                // or activity is touched after the fragment is no longer usable.
                if (isInvalidityFragment()) {
                    return;
                }

                Object obj = searchResult.getValue();
                // Only a RailInfoData value is stored and shown; any other value, including null,
                // is ignored without a message.
                if (obj != null && obj instanceof RailInfoData) {
                    getSavedState().railInfo = (RailInfoData) obj;

                    // 運行情報を表示
                    ArrayList<RailInfoDetailData> details = ((RailInfoData) obj).getRailInfoDetailList();
                    // Rebuilds the lines, marks and detail list against the map id current at the
                    // time the result arrives.
                    buildRailInfo(details);
                    if (railInfoDetails != null && !railInfoDetails.isEmpty()) {
                        summaryView.setVisibility(View.VISIBLE);
                        summaryView.setText(getString(R.string.rm_railinfo_summry, railInfoDetails.size()));
                    } else {
                        // When no detail matches a line on this map, the overlays are cleared and
                        // a short toast reports that there is no information.
                        onMapReady();
                        String message = getString(R.string.rm_download_railinfo_no);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSearchFailure(SearchFailure searchFailure) {
                if (isInvalidityFragment()) {
                    return;
                }

                // Download failure only shows a toast; the stored rail info, if any, is kept.
                String message = getResources().getString(R.string.rm_download_railinfo_fail);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                if (isInvalidityFragment()) {
                    return;
                }

                // A contents error is reported with the same message as a failure.
                String message = getResources().getString(R.string.rm_download_railinfo_fail);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // RailInfoParser receives the raw result here; onSearchFinish later accepts the
                // result value only if it is a RailInfoData.
                RailInfoParser.parse(searchResult);
            }
        };
    }

    /**
     * Lazily reads and caches the SavedState from the arguments; requires the arguments set up as
     * in newInstance.
     */
    private SavedState getSavedState() {
        if (savedState == null) {
            savedState = (RailMapTopFragment.SavedState) getArguments().getSerializable("RailMapTopFragment.BUNDLE_KEY_VALUE");
        }

        return savedState;
    }

    /**
     * Walks links in order and keeps the run from the link that meets the current link's start
     * node to the one that meets its end node. For direction "down" a link starts the run when its
     * from-node equals the current from-node and ends it when its to-node equals the current
     * to-node; any other direction compares the opposite ends. Links before the start are skipped,
     * and links with an empty from name or line name are dropped but still count as start or end.
     * Example: links A→B, B→C, C→D and down B→C give [B→C]. Null input gives null, and no start
     * match gives an empty list.
     */
    private ArrayList<RailInfoLink> filterRailLinks(RailInfoDetailLink currentLink, ArrayList<RailInfoLink> links) {
        if (links == null) {
            return null;
        }

        ArrayList<RailInfoLink> hitLinks = new ArrayList<RailInfoLink>();
        boolean isBackward = true;
        boolean isForward = false;
        for (RailInfoLink link : links) {
            // Node ids are compared as parsed integers, so ids that differ only in leading zeros
            // match.
            if (TextUtils.equals(currentLink.getDirection(), "down")) {
                if (Integer.parseInt(link.getFromNodeId()) == Integer.parseInt(currentLink.getFromNode().getNodeId())) {
                    isBackward = false;
                }
                if (Integer.parseInt(link.getToNodeId()) == Integer.parseInt(currentLink.getToNode().getNodeId())) {
                    isForward = true;
                }
            } else {
                if (Integer.parseInt(link.getToNodeId()) == Integer.parseInt(currentLink.getFromNode().getNodeId())) {
                    isBackward = false;
                }
                if (Integer.parseInt(link.getFromNodeId()) == Integer.parseInt(currentLink.getToNode().getNodeId())) {
                    isForward = true;
                }
            }

            // Once a start link has been seen, isBackward stays false for the rest of the walk.
            if (isBackward) {
                continue;
            }
            if (!TextUtils.isEmpty(link.getFromName()) && !TextUtils.isEmpty(link.getLineName())) {
                hitLinks.add(link);
            }
            // The end link is added (if it has names) before the loop stops, so the run includes
            // both boundary links.
            if (isForward) {
                break;
            }
        }
        return hitLinks;
    }

    /**
     * 路線運行情報マーク抽出
     *
     * @param detail     運行情報詳細
     * @param detailLink 運行情報のリンク
     * @param marks      抽出元のマーク
     * @return 区間内のマーク
     */
    private List<RailInfoItem> collectRailInfoMarks(RailInfoDetailData detail, RailInfoDetailLink detailLink, List<RailInfoItem> marks) {
        if (marks == null) {
            return null;
        }

        List<RailInfoItem> hitMarks = new ArrayList<RailInfoItem>();
        boolean isBackward = true;
        boolean isForward = false;
        for (RailInfoItem link : marks) {
            if (TextUtils.equals(detailLink.getDirection(), "down")) {
                if (Integer.parseInt(link.getFromNodeId()) == Integer.parseInt(detailLink.getFromNode().getNodeId())) {
                    isBackward = false;
                }
                if (Integer.parseInt(link.getToNodeId()) == Integer.parseInt(detailLink.getToNode().getNodeId())) {
                    isForward = true;
                }
            } else {
                if (Integer.parseInt(link.getToNodeId()) == Integer.parseInt(detailLink.getFromNode().getNodeId())) {
                    isBackward = false;
                }
                if (Integer.parseInt(link.getFromNodeId()) == Integer.parseInt(detailLink.getToNode().getNodeId())) {
                    isForward = true;
                }
            }

            if (isBackward) {
                continue;
            }
            if (link.getX() != 0 && link.getY() != 0) {
                link.setIconType(RailInfoItem.IconType.fromName(detail.getIconName()));
                link.setRailInfoId(detail.getRailInfoId());
                hitMarks.add(link);
            }
            if (isForward) {
                break;
            }
        }
        return hitMarks;
    }

    /**
     * 路線図の駅でアクションが発生した際の共通処理
     *
     * @param action       アクション種別
     * @param railStation  路線図上の駅
     * @param localStation 駅情報
     */
    private void handleStationAction(final RailMapPopup.PopupType action, final RailMapStation railStation, final NodeData localStation) {
        // Nothing happens unless both station objects and the activity are present, so an unknown
        // node id or a node missing from the current map does nothing.
        if (railStation == null || localStation == null || getActivity() == null) {
            return;
        }

        final TransferStationInfo info = new TransferStationInfo();
        // FROM and TO only record a marker and one end of the route; TIMETABLE and MAP leave for
        // another screen and skip the transfer hand-off below.
        switch (action) {
            case FROM:
                // 出発駅
                mapView.setMarker(this, railStation, RailMapSurfaceView.MarkerType.START);
                info.setStartStation(localStation);

                // Each branch sends one analytics event with fixed category and action labels and
                // a per-branch final label.
                AnalyticsTracker.sendEvent(getActivity(), "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c",
                        "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u64cd\u4f5c",
                        "\u51fa\u767a\u99c5", 0L);
                break;
            case TO:
                // 到着駅
                mapView.setMarker(this, railStation, RailMapSurfaceView.MarkerType.GOAL);
                info.setGoalStation(localStation);

                AnalyticsTracker.sendEvent(getActivity(), "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c",
                        "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u64cd\u4f5c",
                        "\u5230\u7740\u99c5", 0L);
                break;
            case TIMETABLE:
                // 時刻表を見る
                String nodeId = localStation.getNodeId();
                String name = localStation.getName();
                // The current map id is passed along with the station so the timetable can start
                // from this map.
                Intent timeTableIntent = TimetableResultActivity.createRailSelectIntent(
                        getActivity(),
                        nodeId,
                        name,
                        null,
                        mapView.getMapFunction().getMapState().getMapId()
                );
                startActivity(timeTableIntent);

                AnalyticsTracker.sendEvent(getActivity(), "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c",
                        "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u64cd\u4f5c",
                        "\u6642\u523b\u8868\u3092\u898b\u308b", 0L);
                break;
            case MAP:
                // 周辺を見る
                BasePageActivity activity = (BasePageActivity) getActivity();
                activity.openMapAroundStation(activity, localStation.getName(),
                        String.valueOf(localStation.getLatitudeMillisec()),
                        String.valueOf(localStation.getLongitudeMillisec()));

                AnalyticsTracker.sendEvent(activity, "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c",
                        "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7\u64cd\u4f5c", "\u5468\u8fba\u3092\u898b\u308b", 0L);
                break;
            default:
                break;
        }
        // Every action except TIMETABLE and MAP hands the partly filled TransferStationInfo to the
        // transfer screen.
        if (action != RailMapPopup.PopupType.TIMETABLE && action != RailMapPopup.PopupType.MAP) {
            final NavigationItems.NavigationItem item = NavigationItems.getCurrentItem(getContext());
            // When the current navigation item is the timetable or train info section, the
            // transfer page is pushed within this activity; otherwise a new activity is started
            // with the info and this one is finished.
            if (item == NavigationItems.NavigationItem.TIMETABLE || item == NavigationItems.NavigationItem.TRAIN_INFO) {
                startPage(TransferTopFragment.newInstanceWithStationInfo(info), false);
            } else {
                // 乗換案内の画面を起動し、この画面を閉じる
                Activity activity = getActivity();
                ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
                builder.setTransferStationInfo(info);
                Intent intent = builder.createIntent();
                startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    protected void onMapShown() {
        // onMapReady runs before requestRailInfo so stale overlays are cleared first;
        // requestRailInfo may then show the summary again.
        focusOnStation(false, false);

        onMapReady();
        requestRailInfo();
    }

    @Override
    protected void onMapReady() {
        // Shared reset that hides the summary and pager and clears everything drawn on the map;
        // the back key and the empty-result path also use it.
        summaryView.setVisibility(View.GONE);
        railInfoView.setVisibility(View.GONE);
        mapView.clearAll();
    }

    @Override
    protected void onNodeSelected(NodeData nodeData) {
        focusOnStation(true, true);
    }

    @Override
    public void onSelected(final RailMapPopup.PopupType action, final String nodeId) {
        if (getActivity() != null) {
            // 対象の駅を取得
            RailMapStation railStation = null;
            // A node can have stations on several maps; the first one on the current map is taken,
            // and if none is found railStation stays null and handleStationAction does nothing.
            List<RailMapStation> railStationList = RailMapProvider.getStationsForNode(getActivity(), nodeId);
            for (RailMapStation station : railStationList) {
                if (station.getMapId() == mapView.getMapFunction().getMapState().getMapId()) {
                    railStation = station;
                    break;
                }
            }
            handleStationAction(action, railStation, LocalStationProvider.getStation(getActivity(), nodeId));
        }
    }

    @Override
    protected void onMapViewUpdated(MapFunction mapFunction, int screenPointX, int screenPointY, int mapPointX, int mapPointY) {
        // 現在選択されている駅を取得
        RailMapStation station = RailMapProvider.getStationAt(getActivity(), mapFunction.getMapState().getMapId(), screenPointX, screenPointY);

        // 運行情報が隠れていたら駅をハイライト表示する
        boolean isHighlighted = railInfoView.getVisibility() != View.VISIBLE;
        if (station != null) {
            // 現在選択されている駅をセット
            mapView.setSelectedMarker(this, station, isHighlighted);
        } else {
            mapView.clearSelectedMarker();
        }

        // selectRailInfoAt runs before getFocusRailInfoId so the pager switches to the information
        // under the new map position.
        mapView.selectRailInfoAt(mapPointX, mapPointY);

        // フォーカス中の運行情報のページを表示
        String id = mapView.getFocusRailInfoId();
        railInfoView.setCurrentPage(id);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        bindViews(view);
    }

    /**
     * ビューの紐づけ・初期化
     *
     * @param view ルートビュー
     */
    private void bindViews(final View view) {
        summaryView = (TextView) view.findViewById(R.id.rm_railinfo_sumarry);
        summaryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Non-members are sent to the member inducement page instead of seeing the
                // details.
                if (AppProperty.isMember(getActivity())) {
                    // 運行情報を表示
                    showRailInfoOnMap(railInfoDetails);
                    showRailInfoView(railInfoDetails);
                    // Any open station popup and its selected marker are cleared once the rail
                    // info is shown.
                    if (mapView.getPopup() != null) {
                        mapView.setPopup(null);
                        mapView.clearSelectedMarker();
                    }
                } else {
                    // 会員誘導画面を表示する
                    final BasePageFragment fragment = MemberInducementFragment
                            .newInstanceForPageType(UrlBuilder.AccountPage.ClientType.RAILMAP_RAIL_INFO);
                    startPage(fragment, false);
                }
            }
        });

        railInfoView = (RailInfoView) view.findViewById(R.id.rm_transfer_rail_info_view);
        railInfoView.bindListener(new RailInfoView.RailInfoListener() {

            @Override
            public void onRailInfoChanged(String id) {
                // Paging in RailInfoView moves the map focus to that item and pans to the nearest
                // mark point; resetRoute is called before moveTo.
                mapView.setFocusRailInfoId(id);

                // 選択された運行情報のマークの位置に移動
                Point point = mapView.findNearestRailInfoPoint();
                mapView.getMapFunction().resetRoute();
                mapView.getMapFunction().moveTo(point, null);
            }
        });
        // The pager stays hidden until the summary is tapped.
        railInfoView.setVisibility(View.GONE);
    }

    /**
     * 運行情報の情報を構築.
     *
     * @param details 運行情報詳細
     */
    private void buildRailInfo(ArrayList<RailInfoDetailData> details) {
        // All three lists are replaced on each call, so nothing from a previous map survives. For
        // each detail, every link yields filtered lines and windowed marks; a detail enters
        // railInfoDetails only if some link produced a line.
        railInfoDetails = new ArrayList<RailInfoDetailData>();
        railInfoLines = new ArrayList<RailInfoLine>();
        railInfoMarks = new ArrayList<RailInfoItem>();

        // 対象の路線図の路線情報を取得
        int mapId = mapView.getMapFunction().getMapState().getMapId();
        for (RailInfoDetailData detail : details) {
            // 対象のマークを一時保管
            List<RailInfoItem> tempMarks = new ArrayList<RailInfoItem>();
            boolean hasLine = false;

            // 対象の路線情報を取得
            List<RailInfoDetailLink> detailLinks = detail.getLinks();
            for (RailInfoDetailLink detailLink : detailLinks) {
                // リンクを含む路線を抽出
                String linkId = detailLink.getLinkId();
                ArrayList<RailInfoLink> links;
                // Provider lookup is by map id, link id and direction, so the same link id can
                // give different links on different maps.
                links = RailInfoProvider.getRailLinks(getActivity(), mapId, linkId, detailLink.getDirection());
                links = filterRailLinks(detailLink, links);
                if (links != null && !links.isEmpty()) {
                    RailInfoLine line = new RailInfoLine();
                    line.setColor(detail.getColor());
                    line.setOpacity(detail.getOpacity());
                    line.setLinks(links);
                    line.setLinkId(linkId);
                    // The line takes the first non-empty line name among its links.
                    for (RailInfoLink railInfoLink : links) {
                        if (!TextUtils.isEmpty(railInfoLink.getLineName())) {
                            line.setLineName(railInfoLink.getLineName());
                            break;
                        }
                    }
                    railInfoLines.add(line);
                    hasLine = true;
                }

                // リンクを含む駅を抽出
                List<RailInfoItem> marks;
                marks = RailInfoMarkProvider.getMarks(getActivity(), mapId, linkId, detailLink.getDirection());
                marks = collectRailInfoMarks(detail, detailLink, marks);
                if (marks != null && !marks.isEmpty()) {
                    tempMarks.addAll(marks);
                }
            }

            if (!tempMarks.isEmpty()) {
                // The middle mark stands for the whole detail: 5 marks give index 2 (the third), 4
                // marks give index 2 (the third), 1 mark gives index 0.
                int position = tempMarks.size() / 2;
                RailInfoItem item = tempMarks.get(position);
                railInfoMarks.add(item);
            }
            if (hasLine) {
                railInfoDetails.add(detail);
            }
        }
    }

    /**
     * 地図上に運行情報を表示.
     *
     * @param details 運行情報詳細
     */
    private void showRailInfoOnMap(ArrayList<RailInfoDetailData> details) {
        // 路線運行情報の線を表示
        RailInfoSvgLoader.load(getActivity(), mapView.getMapFunction().getMapState().getMapId(), railInfoLines, new RailInfoSvgLoader.SvgListener() {

            @Override
            public void onSvgLoaded(String svg) {
                mapView.setRailInfoSvg(svg);
            }
        });
        // 路線運行情報のマークを表示
        RailInfoMarkLoader.load(getActivity(), mapView.getMapFunction().getMapState().getMapId(), railInfoMarks, new RailInfoMarkLoader.MarksListener() {
            @Override
            public void onMarksLoaded(List<RailInfoItem> listItem) {
                mapView.setRailInfoMark(listItem);
            }
        });
        // After both loaders are started, the rail info layer is switched on and the map redrawn.
        mapView.getMapFunction().setRailInfoVisible(true);
        mapView.refresh();
    }

    /**
     * 運行情報の表示.
     *
     * @param details 運行情報詳細
     */
    private void showRailInfoView(ArrayList<RailInfoDetailData> details) {
        // Hides the summary while the pager shows the given details.
        summaryView.setVisibility(View.GONE);
        railInfoView.setRailInfoData(details);
        railInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Nearby search is run once; the flag is written back as false so later calls to this
        // method skip it, and it runs before the base class setup.
        if (getArguments().getBoolean("RailMapTopFragment.BUNDLE_KEY_IS_MOVE_TO_NEAR_BY", false)) {
            // 近くの駅へ移動
            performNearbySearch();

            // 処理済みのためフラグを無効化
            getArguments().putBoolean("RailMapTopFragment.BUNDLE_KEY_IS_MOVE_TO_NEAR_BY", false);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public BackKeyAction onBackKeyPressed() {
        // Back closes the pager first and returns to the summary (cached data is reused unless a
        // map switch is pending), then clears any popup, and only otherwise defers to the base
        // class.
        if (railInfoView.getVisibility() == View.VISIBLE) {
            // 運行情報の表示を消して運行情報の概要を表示
            onMapReady();
            requestRailInfo();
            return BackKeyAction.STACK_SAVE;
        } else if (mapView.getPopup() != null) {
            // ポップアップの選択を解除
            mapView.setPopup(null);
            mapView.clearSelectedMarker();
            return BackKeyAction.STACK_SAVE;
        }

        return super.onBackKeyPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager adapter listener is set again on every resume.
        railInfoView.setRailInfoPagerAdapterListener(this);
    }

}
