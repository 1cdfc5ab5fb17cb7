/*
 * Abstract base page that hosts the rail map surface view and decides which downloaded map it
 * draws. On start it re-reads map availability and then does one of four things: draws the saved
 * or first downloaded map, asks to re-download after a local data takeover, shows a progress
 * dialog while the initial check service runs with the tokyo-area update flag set, or opens the
 * map selection menu. Dialog results arrive in onClickDialogFragment and onCancelDialogFragment,
 * keyed by DialogType request codes, and lead to downloads, deletions or map switches. Downloads
 * report back through the listener callbacks of the retained download fragment. Subclasses supply
 * the onMapShown, onMapReady, onNodeSelected and onMapViewUpdated hooks, and share selectedNode,
 * selectedMapIndex and mapSwitchPending with this class.
 */
package com.sysazo.ui.fragment.contents.railmap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.commons.io.FileUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.location.LocationProvider;
import com.sysazo.map.MapDrawInfo;
import com.sysazo.map.MapFunction;
import com.sysazo.map.MapFunctionListener;
import com.sysazo.net.InitialCheckService;
import com.sysazo.preference.PreferenceStore;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.provider.railmap.RailMapProvider;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railmap.dialog.RailMapMenuDialogFragment;
import com.sysazo.ui.fragment.contents.railmap.file.RailMapFiles;
import com.sysazo.ui.fragment.contents.railmap.parameter.RailMapParameter;
import com.sysazo.ui.fragment.contents.railmap.railinfo.RailInfoPagerAdapter;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.suggest.StationInputFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopContract;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.DateUtil;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * 路線図のベースクラスです。
 */
public abstract class RailMapBaseFragment extends BasePageFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        DialogFragmentListener, RailMapDownloadRetainFragment.FinishListener,
        RailMapDownloadRetainFragment.RailMapListener, RailMapSurfaceView.SelectListener, RailInfoPagerAdapter.RailInfoListener {

    /** 路線図View */
    protected RailMapSurfaceView mapView = null;

    /** 選択されているノードデータ */
    protected NodeData selectedNode;

    /** 表示している路線図のインデックス */
    protected int selectedMapIndex;

    /** 駅検索の絞り込みに使うIDのSet */
    private HashSet<String> selectedLines;

    /** 路線図の表示設定 */
    private MapDrawInfo mapSetting;

    /** メニューダイアログ */
    private RailMapMenuDialogFragment menuDialog;

    /** マップ切り替え中フラグ */
    protected boolean mapSwitchPending;

    /** イベントリスナーを登録済みのMapFunction */
    private MapFunction listenedMapFunction;

    /** 近接検索ボタン */
    ImageView nearbyButton;
    /**
     * Single progress dialog instance, created lazily by showTokyoUpdateProgress and reused on
     * later calls; dismissProgress only dismisses it and keeps the reference.
     */
    protected ProgressDialogFragment progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the generic title first; showRailMap later replaces it with a title that contains
        // the shown map's name.
        setupActionBar(R.string.navigation_item_railmap);
        View view = inflater.inflate(R.layout.fragment_railmap, null);
        // initView must run before anything touches mapView, because it assigns mapView and the
        // menu and nearby buttons from the inflated layout.
        initView(view);
        // 路線データを取得しておく
        selectedLines = new HashSet<>();
        List<RailMapParameter> paramList = RailMapParameterLoader.getInstance(getActivity()).getParameters();
        for (RailMapParameter param : paramList) {
            if (param.isDownloaded()) {
                List<String> lines = RailMapProvider.getNodeIdsForMap(getActivity(), param.getMapId());
                if (lines != null && !lines.isEmpty()) {
                    HashSet<String> hashSet = new HashSet<>(lines);
                    selectedLines.addAll(hashSet);
                }
            }
        }
        // Runs on every view creation, so the rail map directory is cleared and a version check is
        // started each time the page builds its view.
        checkLocalRailMapVersion();
        return view;
    }

    @Override
    protected String getPageFragmentTag() {
        // Uses the concrete subclass name, so each subclass gets its own page tag.
        return getClass().getName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_railmap, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_railmap_free_word_search:
                // Request code 0 matches the check in onPageResult, which keeps the picked
                // NodeData for onStart to show.
                startPageForResult(StationInputFragment.newInstanceWithFilter(
                        TransferTopContract.FieldKind.DEFAULT,
                        selectedLines, false),
                        0);
                return true;
            case R.id.menu_transfer_shortcut:
                Bookmark bookmark = new Bookmark();
                RailMapParameterLoader loader = RailMapParameterLoader.getInstance(getActivity());
                RailMapParameter param = loader.getParameters().get(selectedMapIndex);
                bookmark.setTitle(getString(R.string.navigation_item_railmap));
                // The bookmark key is the current time in yyyyMMddHHmmss form, so it changes once
                // per second; the title is the fixed rail map navigation label.
                String key = DateUtil.format(Calendar.getInstance(), DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss);
                bookmark.setKey(key);
                createShortcut(bookmark);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public BackKeyAction onBackKeyPressed() {
        // While a station popup is open, the first back press closes it and clears the marker;
        // returning STACK_SAVE keeps the page on the stack instead of leaving it.
        if (mapView.getPopup() != null) {
            mapView.setPopup(null);
            mapView.clearSelectedMarker();
            return BackKeyAction.STACK_SAVE;
        }

        return super.onBackKeyPressed();
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment fragment, int requestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment fragment, int requestCode, int which) {
        // Dialog callbacks can arrive after the fragment is detached; without an activity the
        // loader and preferences below could not be reached.
        if (getActivity() == null) {
            return;
        }
        RailMapParameterLoader loader = RailMapParameterLoader.getInstance(getActivity());
        List<RailMapParameter> mapList = loader.getParameters();
        switch (DialogType.fromRequestCode(requestCode)) {
            // 路線図選択
            case RAIL_MAP_SELECT:
                // The menu dialog has already closed by the time it reports a choice, so its
                // reference is dropped here to keep dismissRailMapMenu from acting on it.
                menuDialog = null;
                mapSwitchPending = true;
                // For the selection menu, which is the tapped position in the parameter list, not
                // a map ID; the download and update confirm dialogs read it back later.
                selectedMapIndex = which;
                RailMapParameter param = mapList.get(selectedMapIndex);
                // Three outcomes: a downloaded map that needs an update asks for confirmation, a
                // downloaded map without one is shown at once, and a map that is not yet
                // downloaded asks to download.
                if (param.isDownloaded()) {
                    // 更新確認を表示
                    if (param.isUpdateRequired()) {
                        showUpdateConfirm(mapList.get(selectedMapIndex));
                    }
                    // ダウンロード済みの場合は表示
                    else {
                        showRailMap(param);
                    }
                } else {
                    // ダウンロード確認を表示
                    showDownloadConfirm(mapList.get(selectedMapIndex));
                }
                break;

            // ダウンロード確認
            case RAIL_MAP_DL_CONFIRM:
            // Both confirm dialogs share one handler, because an update is done as a fresh
            // download of the same map.
            case RAIL_MAP_UPDATE_CONFIRM:
                // OKタップ時
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // ダウンロード開始
                    if (selectedMapIndex >= 0 && selectedMapIndex < mapList.size()) {
                        downloadRailMap(mapList.get(selectedMapIndex));
                    }
                    // 先頭の路線図を選択した場合は削除フラグを解除
                    if (selectedMapIndex == 0) {
                        // Position 0 is the tokyo-area map by the preference key name; downloading
                        // it again clears the deleted flag that RAIL_MAP_DELETE sets for the same
                        // position.
                        PreferenceHelper.putBoolean(getActivity(), "railmap_config", "pref_key_is_delete_tokyo_area", false);
                    }
                }
                // キャンセルの場合は路線図が無ければTopActivityに遷移
                else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    // openTopActivity leaves only if no map file is usable, so a cancel with other
                    // maps present keeps the user on this page.
                    openTopActivity();
                }
                break;

            // ダウンロードエラー
            case RAIL_MAP_DL_ERROR:
                // 路線図が無ければTopActivityに遷移
                openTopActivity();
                break;

            // ローカルデータ更新
            case RAIL_MAP_TAKEOVER_CONFIRM:
                // OK
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The surface is hidden while the takeover re-download runs; a later
                    // showRailMap makes it visible again.
                    mapView.setVisibility(View.GONE);
                    // applyLocalMapUpdates also clears the need-update flag, so the takeover
                    // prompt is not shown again on the next refresh.
                    applyLocalMapUpdates(mapList);
                }
                // Cancel
                else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
                    // Declining the takeover restarts the activity built by ActivityIntentBuilder
                    // with CLEAR_TOP, and passing 0, 0 to overridePendingTransition suppresses the
                    // transition animation.
                    builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(builder.createIntent());
                    getActivity().overridePendingTransition(0, 0);
                }
                break;

            case SHORTCUT_CREATE:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The cast holds because only createShortcut shows a dialog with the
                    // SHORTCUT_CREATE request code.
                    ShortcutCreateDialogFragment dialog = (ShortcutCreateDialogFragment) fragment;
                    ShortcutData shortcutData = dialog.getShortcut();
                    ShortcutCreator shortcutCreator = new ShortcutCreator(getActivity(), shortcutData);
                    shortcutCreator.create();
                    AnalyticsTracker.sendEvent(getActivity(), "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c"
                            , "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u767b\u9332", null, 0L);
                }
                break;
            case RAIL_MAP_DELETE:
                // The position comes from the dialog's arguments rather than from
                // selectedMapIndex, because a delete can target any map in the list, not only the
                // shown one.
                int deleteMapPosition = fragment.getArguments().getInt("RailMapSelectionListAdapter.mapPosition");
                RailMapParameter deleteParam = mapList.get(deleteMapPosition);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    RailMapFiles.deleteMapFiles(getActivity(), deleteParam);
                    // Deleting position 0 records the tokyo-area deleted flag; a later download of
                    // position 0 clears it again.
                    if (deleteMapPosition == 0) {
                        PreferenceHelper.putBoolean(getActivity(), "railmap_config", "pref_key_is_delete_tokyo_area", true);
                    }
                    RailMapFiles.deleteMapIndex(getActivity(), deleteParam);

                    // refreshRailMapState then draws another downloaded map, or hides the view and
                    // opens the menu when no map file remains.
                    refreshRailMapState();
                    AnalyticsTracker.sendEvent(getActivity(), "\u8def\u7dda\u56f3\u753b\u9762\u64cd\u4f5c"
                            , "\u8def\u7dda\u56f3\u524a\u9664", null, 0L);
                }
                break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment fragment, int requestCode) {
        // RAIL_MAP_SELECT has no break, so cancelling the menu clears menuDialog and then falls
        // through to the same openTopActivity call as the other three cases.
        switch (DialogType.fromRequestCode(requestCode)) {
            // ダイアログを閉じたとき、路線図が無ければTopActivityに遷移
            case RAIL_MAP_SELECT:
                menuDialog = null;
            case RAIL_MAP_DL_CONFIRM:
            case RAIL_MAP_DL_ERROR:
            case RAIL_MAP_TOKYO_UPDATE_PROGRESS:
                openTopActivity();
                break;
        }
    }

    @Override
    protected void onPageResult(Object resultObject, int resultCode, int requestCode) {
        // The superclass handler runs first, then this class keeps the chosen node for onStart.
        super.onPageResult(resultObject, resultCode, requestCode);
        // Only a NodeData result with request code 0 is taken; onStart then switches to and focuses
        // on that node.
        if (requestCode == 0) {
            if (resultObject instanceof NodeData) {
                selectedNode = (NodeData) resultObject;
            }
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWillPopbackPage() {
        if (mapView != null) {
            // Hides the surface view while the page is popped; onResume makes it visible again if
            // the page comes back.
            mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
        }
        // 路線図ナビゲーションに変更
        FragmentActivity activity = getActivity();
        // Only TopActivity has the navigation bar, so other host activities skip the highlight.
        if (activity instanceof TopActivity) {
            ((TopActivity) activity).setNavigationButton(NavigationItems.NavigationItem.RAILMAP);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered here and removed in onStop, so tokyo-area update progress is
        // tracked only while the page is started.
        PreferenceHelper.registerListener(getActivity(), "railmap_config", this);
        // Refresh runs before the selected-node check, so the map ID that findMapIndexForNode
        // compares against is the one just restored.
        refreshRailMapState();
        // 選択ノードを含む路線図を表示
        if (selectedNode != null && getActivity() != null) {
            // Despite the variable name this is a map ID; findMapIndexForNode returns -1 only when
            // no map is drawn yet.
            int mapIndex = findMapIndexForNode();
            if (mapIndex != -1) {
                if (mapIndex != mapView.getMapFunction().getMapDrawInfo().getMapId()) {
                    mapSwitchPending = true;
                    RailMapParameter param = RailMapParameterLoader.getInstance(getActivity()).getParameter(mapIndex);
                    showRailMap(param);
                }
                // The station is both marked and centred; focusOnStation clears the marker instead
                // when the node has no station on the map now shown.
                focusOnStation(true, true);
            }
        }
    }

    @Override
    public void onSelected(RailMapPopup.PopupType type, String id) {

    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceHelper.unregisterListener(getActivity(), "railmap_config", this);

        // State is saved only when a map is actually drawn, so a page showing only the menu leaves
        // the stored map ID and camera untouched.
        if (mapView != null && mapView.getMapFunction().getMapDrawInfo() != null) {
            FragmentActivity activity = getActivity();
            Point mapCenter = mapView.getMapFunction().getCenter();
            // mapSetting is assigned by showRailMap, which also sets the draw info checked above.
            PreferenceStore.setMapId(activity, mapSetting.getMapId());
            // Center, rotation and zoom are stored next to the map ID so the same view can be
            // restored later.
            PreferenceStore.setCenterX(activity, mapCenter.x);
            PreferenceStore.setCenterY(activity, mapCenter.y);
            PreferenceStore.setRotation(activity, mapView.getMapFunction().getRotation());
            PreferenceStore.setZoom(activity, mapView.getMapFunction().getZoom());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed whenever the page pauses; onStart calls
        // refreshRailMapState, which shows it again if the update is still running.
        dismissProgress();
    }


    @Override
    public void onFailed() {
        // エラーダイアログを表示
        ErrorDialogFragment dialog = ErrorDialogFragment.create(
                R.string.error_communication_title,
                R.string.rm_download_error_message,
                R.string.common_ok,
                -1);
        // Clicking or cancelling this error dialog goes to openTopActivity, which leaves the page
        // only when no map is usable.
        showDialogFragment(dialog, DialogType.RAIL_MAP_DL_ERROR.getRequestCode());
    }

    @Override
    public void onFinished() {
        // When the download flow reports it has finished, the map selection menu is reopened.
        showRailMapMenu();
    }

    @Override
    public void onRailMapLoaded(RailMapParameter railMapParameter) {
        // 選択したマップを表示
        showRailMap(railMapParameter);
        // 路線リストを更新
        if (railMapParameter != null) {
            // Node IDs of the newly loaded map are added to the search filter; IDs are only ever
            // added here and in onCreateView.
            List<String> lines = RailMapProvider.getNodeIdsForMap(getActivity(), railMapParameter.getMapId());
            if (lines != null && !lines.isEmpty()) {
                HashSet<String> hashSet = new HashSet<>(lines);
                selectedLines.addAll(hashSet);
            }
        }
    }

    @Override
    public void openRailInfoDetail(RailInfoDetailData data) {
        ArrayList<RailInfoDetailData> list = new ArrayList<RailInfoDetailData>();
        list.add(data);

        ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
        builder.setDetourRailInfoList(list);
        startActivity(builder.createIntent());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the tokyo-area update flag is handled: true shows the progress dialog, false
        // dismisses it and redraws the current map state.
        if (key.equals("pref_key_is_updating_tokyo_area")) {
            if (preferences.getBoolean(key, false)) {
                showTokyoUpdateProgress();
            } else {
                dismissProgress();
                refreshRailMapState();
            }
        }
    }

    /**
     * Hook called at the end of showRailMap once a map has been set on the view.
     */
    abstract void onMapShown();

    /**
     * Hook called by refreshRailMapState when no map file is usable and the view is hidden.
     */
    abstract void onMapReady();

    /**
     * 近接検索ボタンのクリックを実行します。
     */
    protected void performNearbySearch() {
        if (nearbyButton != null) {
            // Reuses the button's own click handler, so location permission and the location
            // request follow the same path as a tap.
            nearbyButton.performClick();
        }
    }

    /**
     * 東京エリアの更新プログレスを表示します。
     */
    private void showTokyoUpdateProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstanceWithMessage(
                    getString(R.string.rm_initialize_message));
        }
        // Closing the menu stops the user from picking a map while the update runs; cancelling the
        // progress dialog goes to openTopActivity.
        showDialogFragment(progressDialog, DialogType.RAIL_MAP_TOKYO_UPDATE_PROGRESS.getRequestCode());
        dismissRailMapMenu();
    }

    /**
     * プログレスダイアログを破棄します。
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 路線図マップを状態に合わせて更新します。
     */
    private void refreshRailMapState() {
        // Order of checks: a running tokyo-area update wins, then a pending takeover, then drawing
        // a map, and the menu comes last when no map file exists.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 東京の路線図を初期化中の場合
        if (CarrierUtils.isServiceRunning(activity, InitialCheckService.class.getName())
                && PreferenceHelper.getBoolean(activity, "railmap_config", "pref_key_is_updating_tokyo_area", false)) {
            showTokyoUpdateProgress();
            return;
        }

        // マップパラメータを取得
        RailMapParameterLoader loader = RailMapParameterLoader.getInstance(activity);
        // マップファイルが存在する場合はマップを描画、しない場合は選択ダイアログを表示
        if (RailMapFiles.isAvailable(activity, loader)) {
            // The need-update flag is cleared only by applyLocalMapUpdates, so this confirmation
            // keeps appearing until the user accepts it.
            if (PreferenceHelper.getBoolean(activity, "railmap_config", "pref_local_railmap_need_update_flag", false)) {
                showTakeoverConfirm();
            } else {
                mapView.setVisibility(View.VISIBLE);
                // すでに設定済みのマップがある場合は、それを表示
                int mapId = PreferenceStore.getSelectedMapId(activity);
                RailMapParameter param = null;
                if (mapId != -1) {
                    param = RailMapParameterLoader.getInstance(getActivity()).getParameter(mapId);
                }
                // A saved ID of -1, an unknown ID or a map that is no longer downloaded falls back
                // to the first downloaded entry in loader order.
                if (param == null || !param.isDownloaded()) {
                    // 最初に見つかったダウンロード済みの路線図を表示
                    List<RailMapParameter> params = loader.getParameters();
                    for (RailMapParameter railMapParameter : params) {
                        if (railMapParameter.isDownloaded()) {
                            mapSwitchPending = true;
                            showRailMap(railMapParameter);
                            break;
                        }
                    }
                } else {
                    showRailMap(param);
                }
            }
        }
        // 路線図ファイルが存在しない
        else {
            mapView.setVisibility(View.GONE);
            onMapReady();
            showRailMapMenu();
        }
    }

    /**
     * 選択ノードを表示する路線図のIDを返します。
     */
    protected int findMapIndexForNode() {
        // Returns -1 only when nothing is drawn; every other path returns a map ID.
        if (mapView.getMapFunction().getMapDrawInfo() == null) {
            return -1;
        }
        // 関連する路線図一覧を取得
        if (selectedNode != null && !selectedNode.isEmpty() && getActivity() != null) {
            List<RailMapStation> stationList = RailMapProvider.getStationsForNode(getActivity(), selectedNode.getNodeId());
            if (stationList != null && stationList.size() > 0) {
                // 一致する路線図が含まれている場合は、選択を保持
                for (RailMapStation station : stationList) {
                    if (station.getMapId() == mapView.getMapFunction().getMapDrawInfo().getMapId()) {
                        return station.getMapId();
                    }
                }

                // ダウンロード済みの路線図のうち最小のIDを選択
                int map_id = Integer.MAX_VALUE;
                for (RailMapStation station : stationList) {
                    RailMapParameterLoader loader = RailMapParameterLoader.getInstance(getActivity());
                    RailMapParameter param = loader.getParameter(station.getMapId());
                    // A node whose stations are all on maps not yet downloaded leaves map_id at
                    // MAX_VALUE, and the method falls back to the current map.
                    if (param.isDownloaded() && map_id > station.getMapId()) {
                        map_id = station.getMapId();
                    }
                }
                if (map_id != Integer.MAX_VALUE) {
                    return map_id;
                }
            }
        }
        // 該当する路線図が無い場合は現在の路線図
        return mapView.getMapFunction().getMapDrawInfo().getMapId();
    }

    /**
     * True whenever the provider lists any station for the node, whether or not that map has been
     * downloaded; searchNearbyStation uses it to choose the not-downloaded message.
     */
    protected boolean hasMapForNode() {
        // 関連する路線図一覧を取得
        if (selectedNode != null && !selectedNode.isEmpty() && getActivity() != null) {
            List<RailMapStation> stationList = RailMapProvider.getStationsForNode(getActivity(), selectedNode.getNodeId());
            if (stationList != null && stationList.size() > 0) {
                // 路線図が含まれている場合
                return true;
            }
        }
        return false;
    }

    protected boolean isNodeOnCurrentMap() {
        // findMapStation returns the first listed station when none is on the current map, so its
        // map ID is compared against the current one here; a map must be drawn.
        RailMapStation selectedStation = findMapStation(selectedNode);
        int map_id = mapView.getMapFunction().getMapDrawInfo().getMapId();
        return selectedStation != null && selectedStation.getMapId() == map_id;
    }

    private void dismissRailMapMenu() {
        // The reference stays set after dismiss; it is cleared only in the dialog click and cancel
        // handlers.
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    /**
     * 路線図選択メニューを表示します。
     */
    private void showRailMapMenu() {
        // A new menu instance is made on each call, replacing any earlier reference; this fragment
        // is set as target so choices come back to onClickDialogFragment.
        menuDialog = RailMapMenuDialogFragment.newInstance();
        menuDialog.setTargetFragment(this, 0);
        showDialogFragment(menuDialog, DialogType.RAIL_MAP_SELECT.getRequestCode());
    }

    /**
     * ローカルデータ取得済みであることを警告するダイアログを表示します。
     */
    private void showTakeoverConfirm() {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                getString(R.string.rm_update_title),
                getString(R.string.rm_takeover_localfile_confirm_message),
                R.string.rm_takeover_localfile_confirm_positive,
                R.string.rm_takeover_localfile_confirm_negative);
        dialog.setTarget(this, DialogType.RAIL_MAP_TAKEOVER_CONFIRM.getRequestCode());
        showDialogFragment(dialog, DialogType.RAIL_MAP_TAKEOVER_CONFIRM.getRequestCode());
    }

    /**
     * ローカルデータのバージョンチェックを開始します。
     */
    private void checkLocalRailMapVersion() {
        // Any existing rail map directory is deleted before the version check fragment is created
        // with that same directory.
        File fileDirectory = RailMapFiles.getRailMapDirectory(getActivity());
        if (fileDirectory.exists()) {
            FileUtils.delete(fileDirectory);
        }
        RailMapVersionCheckFragment.newInstance(getFragmentManager(), fileDirectory);
    }

    /**
     * 利用可能な路線図が一つも存在しない場合は画面を遷移します。
     */
    private void openTopActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // マップが存在しない場合は遷移
        if (!RailMapFiles.isAvailable(activity, RailMapParameterLoader.getInstance(activity))) {
            ActivityIntentBuilder builder = new ActivityIntentBuilder(getActivity());
            builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(builder.createIntent());
            // Passing 0, 0 turns off the transition animation for the restart.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * ダウンロード済みの路線図から対象を選んで再ダウンロードします。
     *
     * @param list パラメータリスト
     */
    private void applyLocalMapUpdates(List<RailMapParameter> list) {
        RailMapParameter updateParam = null;

        // 更新対象のマップを取得
        for (RailMapParameter param : list) {
            if (param.isDownloaded()) {
                // ID 2の路線図は他に候補が無い場合のみ対象にする
                if (updateParam == null || param.getMapId() != 2) {
                    updateParam = param;
                }
                // ID 1の路線図が見つかった場合はそれを優先する
                if (param.getMapId() == 1) {
                    updateParam = param;
                    break;
                }
            }
        }

        if (updateParam != null) {
            downloadRailMap(updateParam);
        }
        // The need-update flag is cleared even when nothing was downloaded, so the takeover prompt
        // does not come back.
        PreferenceHelper.putBoolean(getActivity(), "railmap_config", "pref_local_railmap_need_update_flag", false);
    }

    /**
     * ビューを初期化します。
     *
     * @param view ベースView
     */
    protected void initView(View view) {
        // メニューを表示
        ImageView btnMenu = (ImageView) view.findViewById(R.id.btn_download);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRailMapMenu();
            }
        });

        // 近接検索
        nearbyButton = (ImageView) view.findViewById(R.id.btn_nearby);
        nearbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No location is requested without permission; checkLocationPermission belongs to
                // the base activity.
                if (getBaseActivity().checkLocationPermission()) {
                    LocationProvider locationProvider = new LocationProvider(getActivity());
                    locationProvider.requestLocation(new LocationProvider.LocationUpdateListener() {
                        @Override
                        public void onLocationChanged(int lat, int lon) {
                            // Both the changed and updated callbacks run the same search, so each
                            // location the provider reports moves the selection again.
                            searchNearbyStation(lat, lon);
                        }

                        @Override
                        public void onLocationUpdated(int lat, int lon) {
                            searchNearbyStation(lat, lon);
                        }

                        @Override
                        public void onLocationError() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_location, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLocationUnavailable() {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_location, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onLocationSearching() {
                            Toast.makeText(getActivity(), R.string.common_current_location_start, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // 路線図表示
        mapView = (RailMapSurfaceView) view.findViewById(R.id.railmap_surfaceviews);
        // The view's select events come back to this fragment through its SelectListener methods.
        mapView.setRailMapListener(this);
    }

    /**
     * A node can have stations on several maps, so the one on the map now drawn is preferred, else
     * the first listed; null or empty nodes and nodes with no stations return null.
     */
    protected RailMapStation findMapStation(NodeData nodeData) {
        // ノードの駅データを取得
        // 駅データはノードごとに複数存在するため、現在表示している路線図に該当する駅データを取得
        if (nodeData != null && !nodeData.isEmpty()) {
            List<RailMapStation> stationList = RailMapProvider.getStationsForNode(getActivity(), nodeData.getNodeId());
            if (stationList != null && stationList.size() > 0) {
                // 同じ路線図に含まれる駅データを取得
                for (RailMapStation station : stationList) {
                    // This comparison requires a drawn map, because it reads the current draw
                    // info's map ID.
                    if (station.getMapId() == mapView.getMapFunction().getMapDrawInfo().getMapId()) {
                        return station;
                    }
                }

                return stationList.get(0);
            }
        }
        return null;
    }

    /**
     * ダウンロードを実行します。
     *
     * @param param 対象マップパラメータ
     */
    public void downloadRailMap(RailMapParameter param) {
        // マップファイルが存在する場合は削除
        File file = RailMapFiles.getFile(getActivity(), param);
        if (file.exists()) {
            FileUtils.delete(file);
        }
        String url = RailMapParameterLoader.getInstance(getActivity()).getDownloadUrl(param);
        // getOrCreate reuses a retained download fragment when one exists; this fragment is the
        // listener, so results come back through onFailed, onFinished and onRailMapLoaded.
        RailMapDownloadRetainFragment.getOrCreate(
                getFragmentManager(),
                url,
                file,
                "",
                getString(R.string.rm_downloading_message),
                param,
                this);
    }

    /**
     * ショートカットを生成
     */
    protected void createShortcut(Bookmark b) {
        // A null bookmark shows nothing; a confirmed dialog is handled under SHORTCUT_CREATE in
        // onClickDialogFragment.
        if (b != null) {
            ShortcutCreateDialogFragment dialog = ShortcutCreateDialogFragment.newInstance(
                    ShortcutCreator.ShortcutSource.RAILMAP_TOP,
                    b, null);
            showDialogFragment(dialog, DialogType.SHORTCUT_CREATE.getRequestCode());
        }
    }

    /**
     * 選択した路線図をダウンロード済みの場合表示します。
     *
     * @param parameter 選択したマップ情報
     */
    protected void showRailMap(RailMapParameter parameter) {
        // A null parameter hides the view and destroys its map instead of drawing one.
        if (parameter == null) {
            mapView.setVisibility(View.GONE);

            if (mapView != null) {
                mapView.destroy();
            }

            return;
        }

        // The listener is attached before the new draw info is set, so the draw-info change from
        // setParameter is already observed and the map ID stored.
        setMapFunctionListener();
        mapView.setVisibility(View.VISIBLE);
        mapSetting = RailMapFactory.create(getActivity(), parameter);
        mapView.setParameter(mapSetting);
        // Markers and overlays of the previous map are cleared so they do not carry over onto the
        // new one.
        mapView.clearAll();
        setupActionBar(getString(R.string.actionbar_titlte_railmap, parameter.getName()));
        onMapShown();
    }

    /**
     * 選択ノードの駅が現在の路線図上にあれば選択状態にします。
     *
     * @param selectMarker   マーカー選択の指定
     * @param moveMapSurface 駅を中心に移動するか
     */
    protected void focusOnStation(boolean selectMarker, boolean moveMapSurface) {
        // Marks and optionally centres the node's station only when that station lies on the map
        // now drawn; otherwise any existing marker is cleared.
        RailMapStation selectedStation = findMapStation(selectedNode);
        int map_id = mapView.getMapFunction().getMapDrawInfo().getMapId();
        if (selectedStation != null && selectedStation.getMapId() == map_id) {
            mapView.setSelectedMarker(this, selectedStation, selectMarker);

            // スクロールさせる場合
            if (moveMapSurface) {
                // Centres on the station's map coordinates; the second argument is passed as null.
                mapView.getMapFunction().setCenter(new Point(selectedStation.getMapX(), selectedStation.getMapY()), null);
            }
        } else {
            mapView.clearSelectedMarker();
        }
    }

    /**
     * Hook called by searchNearbyStation with the nearest node, whether or not it could be shown.
     */
    abstract void onNodeSelected(NodeData nodeData);

    /**
     * Hook fed by the MapFunction listener each time the view's scale, rotation or center changes.
     */
    abstract void onMapViewUpdated(MapFunction mapFunction, int scale, int rotation, int centerX, int centerY);

    /**
     * MapViewのイベントリスナーを設定します。
     */
    private void setMapFunctionListener() {
        MapFunction mapFunction = mapView.getMapFunction();
        // Identity check so a MapFunction that already carries this listener is not given a second
        // one, which would double every callback.
        if (mapFunction == listenedMapFunction) {
            return;
        }
        listenedMapFunction = mapFunction;
        mapFunction.addListener(new MapFunctionListener() {
            @Override
            public void onMapEvent(MapFunction mapFunction, int eventType, int param1, MapFunction.MapFunctionEvent param2) {

            }

            @Override
            public void onMapViewUpdated(MapFunction mapFunction, int scale, int rotation, int centerX, int centerY) {
                RailMapBaseFragment.this.onMapViewUpdated(mapFunction, scale, rotation, centerX, centerY);
            }

            @Override
            public void onMapDrawInfoChanged(MapFunction mapFunction, MapDrawInfo mapDrawInfo) {
                // Each draw-info change stores its map ID, so the stored ID follows the shown map
                // even between onStop saves.
                PreferenceStore.setMapId(getActivity(), mapDrawInfo.getMapId());
            }

            @Override
            public void onMapTap(MapFunction mapFunction, int x, int y) {
            }

            @Override
            public void onMapDoubleTap(MapFunction mapFunction, int x, int y) {
            }

            @Override
            public void onMapLongPress(MapFunction mapFunction, int x, int y) {
            }

            @Override
            public void onMapScrollStart(MapFunction mapFunction, int x, int y) {
            }

            @Override
            public void onMapScrollEnd(MapFunction mapFunction, int x, int y) {
            }

            @Override
            public void onMapZoomChanged(MapFunction mapFunction, int x, int y) {
            }
        });
    }

    /**
     * 更新確認ダイアログを表示します。
     *
     * @param param パラメータ
     */
    private void showUpdateConfirm(RailMapParameter param) {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                getString(R.string.rm_update_title),
                getString(R.string.rm_update_message, param.getName()),
                R.string.common_ok,
                R.string.common_cancel);
        // The update confirm reuses the download path; OK downloads the map stored at
        // selectedMapIndex.
        dialog.setTarget(this, DialogType.RAIL_MAP_UPDATE_CONFIRM.getRequestCode());
        showDialogFragment(dialog, DialogType.RAIL_MAP_UPDATE_CONFIRM.getRequestCode());
    }

    /**
     * ダウンロード確認ダイアログを表示します。
     *
     * @param param パラメータ
     */
    private void showDownloadConfirm(RailMapParameter param) {
        AlertDialogFragment dialog = AlertDialogFragment.create(
                getString(R.string.rm_download_title),
                getString(R.string.rm_download_message, param.getName()),
                R.string.common_ok,
                R.string.common_cancel);
        // OK starts the download of the selected map; cancel goes to openTopActivity.
        dialog.setTarget(this, DialogType.RAIL_MAP_DL_CONFIRM.getRequestCode());
        showDialogFragment(dialog, DialogType.RAIL_MAP_DL_CONFIRM.getRequestCode());
    }

    /**
     * 近接検索を行い、一番近い駅を画面に表示します。
     */
    private void searchNearbyStation(int nx, int ny) {
        if (getActivity() != null) {
            // Only the first result is used, which assumes findNearby lists the nearest node
            // first.
            List<NearbyNodeData> nearbyNodes = LocalStationProvider.findNearby(getActivity(), nx, ny);
            if (nearbyNodes != null && nearbyNodes.size() > 0) {
                NearbyNodeData nearbyNodeData = nearbyNodes.get(0);
                // 検索結果が2000未満の場合のみ有効
                if (nearbyNodeData.getDistance() < 2000) {
                    selectedNode = nearbyNodeData;
                    // Example: nearest node with stations only on map 3, downloaded, while map 1
                    // is shown: the result is 3, so the map switches and the toast adds the
                    // formatted distance.
                    int mapIndex = findMapIndexForNode();
                    if (mapIndex == -1) {
                        selectedNode = null;
                        return;
                    }

                    String text = nearbyNodeData.getName();
                    if (mapIndex != mapView.getMapFunction().getMapDrawInfo().getMapId()) {
                        mapSwitchPending = true;
                        int mapId = mapIndex;
                        RailMapParameter param = RailMapParameterLoader.getInstance(
                                getActivity())
                                .getParameter(mapId);
                        showRailMap(param);
                        text += "(" + StringUtils.formatNumber(String.valueOf(nearbyNodeData.getDistance())) + ")";
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    } else if (isNodeOnCurrentMap()) {
                        text += "(" + StringUtils.formatNumber(String.valueOf(nearbyNodeData.getDistance())) + ")";
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    } else if (hasMapForNode()) {
                        Toast.makeText(getActivity(), getString(R.string.error_railmap_not_download, text), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_no_station_on_railmap, text), Toast.LENGTH_LONG).show();
                    }
                    onNodeSelected(nearbyNodeData);
                    // The selection is cleared after the hook runs, so onStart does not refocus
                    // this node later.
                    selectedNode = null;
                    mapView.redraw();
                    return;
                }
            }
            Toast.makeText(getActivity(), R.string.error_no_nearby_station, Toast.LENGTH_SHORT).show();
        }
    }
}
