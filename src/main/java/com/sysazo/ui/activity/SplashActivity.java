/*
 * Runs the app's launch sequence. A background task runs initializeApp for version-change
 * migrations and setup, and that setup may start a rail-info data load whose callbacks can arrive
 * before or after it ends. The two paths meet through the shared flags initDone and
 * railInfoChecked, so whichever finishes second calls startMainScreen. The paused, pendingLaunch
 * and launchStarted flags hold the launch back while the activity is paused and replay it in
 * onResume. Pressing back, or the activity finishing, stops the task through canContinue and
 * suppresses the launch.
 */
package com.sysazo.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.sysazo.analytics.AnalyticsInitializer;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.area.CQNTTracker;
import com.sysazo.area.property.CQNTConfig;
import com.sysazo.commons.log.Logger;
import com.sysazo.commons.task.BackgroundTask;
import com.sysazo.gcm.PushManager;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.InitialCheckService;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AccountSettings;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AppProperty;
import com.sysazo.property.AppVersion;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.daily.DailyDataLoader;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.myrail.MyRailData;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.myroute.GeofenceNotificationIntentService;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.LocalSettings;
import com.sysazo.util.LocalSettings.SortOrder;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.uuid.UuidHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements BackgroundTask.TaskListener {

    /**
     * 路線情報設定値.
     */
    private RailSettingValues railSettingValues;

    /**
     * Calls back into doInBackground and onTaskResult through the listener interface, and is
     * cancelled in onDestroy.
     */
    private BackgroundTask<Boolean> initTask;

    /**
     * Set as soon as initialization reports success, even when the launch itself must wait because
     * the activity is paused or finishing. onResume and the rail-data callbacks read it to decide
     * whether they may launch.
     */
    private boolean initDone = false;

    /**
     * Set only once onInitComplete gets past its finishing/paused check, so a later onResume does
     * not repeat the tracker creation and service starts.
     */
    private boolean launchStarted = false;

    /**
     * 起動保留フラグ.<br>
     * 一時停止中に起動しようとした場合に立て、onResumeで起動を開始する。
     */
    boolean pendingLaunch = false;

    /**
     * Makes canContinue return false so the background task can tell that the user has backed out.
     */
    private boolean backPressed = false;

    /**
     * True between onPause and onResume. While it is set, onInitComplete returns early and
     * startMainScreen defers through pendingLaunch.
     */
    private boolean paused = false;

    /**
     * True once the rail-info step needs no more waiting: either no load was needed, or the load
     * reported data, failure or a contents error. onInitComplete does not launch until it is set.
     */
    private boolean railInfoChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 位置情報のパーミッションを確認する
        final ArrayList<String> permissionList = new ArrayList<>();
        // The rationale check returns false when the permission was never asked for, is already
        // granted or was permanently denied, so the request is made in those cases.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionList.isEmpty()) {
            // リクエストするパーミッションがあればリクエストする
            final String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
            // The request is asynchronous, so the initialization below starts without waiting for
            // the user's answer.
            ActivityCompat.requestPermissions(this, permissionArray, 10);
        }

        initTask = new BackgroundTask<>(getApplicationContext(), this);
        // The Boolean result comes back through onTaskResult, which passes it on to onInitResult.
        initTask.exec();

        // With the widget enabled, or with analytics enabled and geofencing not disabled, the
        // rail-info step counts as done up front, so the launch waits only for initialization.
        if (AppProperty.isWidgetEnabled(this) || (AppProperty.isAnalyticsEnabled(this) && !AppProperty.isGeofenceDisabled(this))) {
            railInfoChecked = true;
        }
    }

    /**
     * Compares the stored version code with the installed one to drive per-upgrade migrations, and
     * ends by loading application data. A stored value of -1 means no version has been stored yet,
     * which is a first launch. Most steps key on prevVersion, which stays at the old value for the
     * whole method even after the new code is saved.
     */
    private void initializeApp() {
        final Context context = getApplicationContext();

        PushManager.initialize(getApplicationContext());

        int prevVersion = AppPreferences.getVersionCode(context);
        final int currentVersion = CarrierUtils.getAppVersionCode(context);
        // Runs on a first launch and on any change of version code, downgrades included.
        if (prevVersion == -1 || prevVersion != currentVersion) {
            Logger.debug("Initialize>> Version up");

            // 以前のバージョンと異なる（バージョンアップ）場合. バージョンコードを保存
            AppPreferences.setVersionCode(context, currentVersion);
            // Worked cases: a first launch with analytics gives firstLaunch=true and
            // versionUp=false. A first launch without analytics gives versionUp=false on the
            // standard edition and true on other editions. A real upgrade always gives
            // versionUp=true and firstLaunch=false.
            if (prevVersion == -1 && AppProperty.isAnalyticsEnabled(context)) {
                AppPreferences.setFirstLaunchFlag(context, true);
                AppPreferences.setVersionUpFlag(context, false);
            } else {
                if (AppProperty.isStandardEdition(context)) {
                    if (prevVersion == -1) {
                        AppPreferences.setVersionUpFlag(context, false);
                    } else {
                        AppPreferences.setVersionUpFlag(context, true);
                    }
                } else {
                    AppPreferences.setVersionUpFlag(context, true);
                }
                AppPreferences.setFirstLaunchFlag(context, false);
            }
            // Cleared again in onInitComplete once the launch-side services have been started.
            AppPreferences.setUpdatePending(getApplicationContext(), true);
        }

        if (AppPreferences.needsLaunchDateReset(getApplicationContext())) {
            AppPreferences.resetLaunchDate(getApplicationContext());
        }

        // Fires only for an upgrade that crosses RAILMAP_VERSION, from below it to at or above it.
        // Fresh installs are excluded by the -1 check.
        if (prevVersion != -1 && prevVersion < AppVersion.RAILMAP_VERSION && currentVersion >= AppVersion.RAILMAP_VERSION) {
            // 路線図の更新フラグを立てる
            PreferenceHelper.putBoolean(context, "railmap_config", "pref_local_railmap_need_update_flag", true);
        }

        if (prevVersion != currentVersion) {
            // Chooses a widget only when no widget setting is stored yet. On an upgrade, a stored
            // countdown value above zero selects the countdown widget. Otherwise, including every
            // fresh install, the default widget is selected.
            if (!AppPreferences.hasWidgetSetting(this) && AppProperty.isWidgetEnabled(this)) {
                final int prevWidgetVersion = PreferenceHelper.getInt(this, "pref_wgt_countdown_key");
                if (prevWidgetVersion > 0 && prevVersion != -1) {
                    AppPreferences.setDefaultWidgetEnabled(this, false);
                    AppPreferences.setCountdownWidgetEnabled(this, true);
                } else {
                    AppPreferences.setDefaultWidgetEnabled(this, true);
                    AppPreferences.setCountdownWidgetEnabled(this, false);
                }
            }
        }

        // Matches exactly DAILY_VERSION, so only devices coming from that one version, with daily
        // data registered, reload.
        if (prevVersion == AppVersion.DAILY_VERSION && PreferenceHelper.getBoolean(this, "pref_daily", "is_register_daily_data", false)) {
            final DailyDataLoader dailyDataLoader = new DailyDataLoader(this);
            dailyDataLoader.reload();
        }

        // ショートカット関連の表示状態をリセットする
        if (prevVersion <= AppVersion.SHORTCUT_VERSION) {
            AppPreferences.resetRailInfoTopShortcut(this);
            AppPreferences.resetRailInfoStationShortcut(this);
            AppPreferences.resetRailInfoAreaShortcut(this);
            AppPreferences.resetRailMapTopShortcut(this);
            AppPreferences.resetTimetableTopShortcut(this);
            AppPreferences.resetMyRouteTopShortcut(this);
            AppPreferences.resetTransferMyRouteShortcut(this);
            AppPreferences.resetShortcutSettings(this);
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_screen_shot_share_dialog");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_railinfo_top");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_railinfo_station");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_railinfo_area");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_railmap_top");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_timetable_top");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_my_route_top");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_shortcut_icon_transfer_my_route");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_alkoo_drawer");
            PreferenceHelper.remove(this, "pref_sysazo", "is_show_new_daily_drawer");
        }

        // Uses a strict <, so a device already on CARD_VERSION is not migrated again.
        if (prevVersion < AppVersion.CARD_VERSION) {
            CardRepository cardRepository = new CardRepository(this);
            cardRepository.migrate();
        }

        if (prevVersion < AppVersion.ACCOUNT_VERSION) {
            AccountSettings.setDefault(this, AdProperty.getDefaultAccountSetting());
        }

        // 初めて起動する場合、おすすめルート検索ダイアログを表示する
        if (prevVersion == -1) {
            PreferenceHelper.putBoolean(context, "pref_sysazo", "key_is_show_recommend_route_dialog", true);
        }

        // The key_is_setting_show_route flag makes this change one-shot: once it is written, the
        // sort order is never rewritten here again.
        if (prevVersion < AppVersion.ROUTE_VERSION) {
            // 識別のためのフラグが存在しなければ処理を行う
            final boolean isSettingShowRoute = PreferenceHelper.getBoolean(this, "pref_sysazo", "key_is_setting_show_route", false);
            if (!isSettingShowRoute) {
                // 現在のルート条件がエレベーター・エスカレーター以外なら、おすすめの並び順をセットする
                final SortOrder currentRouteType = LocalSettings.SortOrder.from(context, LocalSettings.getSort(context));
                // Elevator and escalator orders are kept as the user chose them. Any other current
                // order is replaced with the recommended one in the default shared preferences,
                // which apply() writes asynchronously.
                if (currentRouteType != SortOrder.ELEVATOR && currentRouteType != SortOrder.ESCALATOR) {
                    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.key_order), getString(SortOrder.RECOMMEND.orderResId));
                    editor.apply();
                }

                // 次に呼び出した時には条件の変更処理を呼び出さない
                PreferenceHelper.putBoolean(this, "pref_sysazo", "key_is_setting_show_route", true);
            }
        }

        // Either sets railInfoChecked directly or starts a rail data load. Because this runs
        // inside initialization, the load's callbacks may arrive before or after onInitComplete.
        checkRailInfoPushDialog();

        // Uuid生成
        UuidHelper.initialize(context, getString(R.string.uuid_indification));

        // Reads the UUID that was just initialized. onInitComplete reads it again with the same
        // resource string to create the tracker.
        Logger.debug("Initialize>> Load uuid:" + UuidHelper.getUuid(context, getString(R.string.uuid_indification)));

        if (AppProperty.isAnalyticsEnabled(this)) {
            AnalyticsInitializer.initTracker(context);
            AnalyticsInitializer.sendUserProperty(context);
            AnalyticsInitializer.sendDeviceInfo(context);
            AnalyticsInitializer.sendSettingInfo(context);
            AnalyticsInitializer.sendLaunchInfo(context);
        }

        // アプリのデータ充填処理
        Logger.debug("Initialize>> Application data [component / route data / etc]");
        ((TransferSysazoApplication)getApplication()).loadApplicationData();
    }

    @Override
    protected void setupContentView() {
        setTheme(R.style.SplashActivityTheme);
    }

    /**
     * Tells the background task whether its work may continue: false once back was pressed or the
     * activity is finishing.
     */
    @Override
    public boolean canContinue() {
        return !backPressed && !isFinishing();
    }

    @Override
    public Object doInBackground(int taskID) {
        return initialize(taskID);
    }

    @Override
    public void onTaskProgress(int taskID) {
    }

    /**
     * The cast holds because initialize returns a Boolean on every path.
     */
    @Override
    public void onTaskResult(int taskID, Object result) {
        onInitResult(taskID, (Boolean) result);
    }

    /**
     * Runs initializeApp to completion, then returns FALSE if the activity began finishing
     * meanwhile, so onInitResult skips onInitComplete. It returns TRUE otherwise.
     */
    public Boolean initialize(int taskID) {
        Logger.debug("BGThread: Initialize start...");
        initializeApp();
        if (isFinishing()) {
            Logger.debug("BGThread: Activity finished");
            return Boolean.FALSE;
        }
        Logger.debug("BGThread: Initialize end.");
        return Boolean.TRUE;
    }

    /**
     * A FALSE result leaves initDone unset, so neither onResume nor the rail-data callbacks will
     * launch.
     */
    public void onInitResult(int taskID, Boolean result) {
        if (result == Boolean.TRUE) {
            onInitComplete();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before finish() so canContinue turns false at once.
        backPressed = true;
        finish();
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int requestCode, int buttonType) {
        switch (DialogType.fromRequestCode(requestCode)) {
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        initTask.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        // Handles two resume cases. If initialization finished while paused, initDone is set but
        // launchStarted is not, and onInitComplete is replayed in full. If onInitComplete already
        // ran but startMainScreen was deferred while paused, pendingLaunch is set and only the
        // launch is repeated.
        if (initDone && !launchStarted) {
            onInitComplete();
        } else if (pendingLaunch && railInfoChecked) {
            // 一時停止中に保留された起動を開始する
            startMainScreen();
        }
    }

    private void onInitComplete() {
        // Set before the early return so that a completion arriving while paused is remembered for
        // onResume and for the rail-data callbacks.
        initDone = true;
        if (isFinishing() || paused) {
            return;
        }

        // Set only past the guard, so the tracker and service starts below run once per activity.
        launchStarted = true;

        // エリア品質計測: 端末のUUIDで生成し(電話状態のリスナーのためメインスレッドで)、アプリのサーバーへ送る
        CQNTTracker.createInstance(this, CQNTConfig.ProductType.NTTRANSFER, UuidHelper.getUuid(this, getString(R.string.uuid_indification)));
        // Uses the UUID set up in initializeApp as the tracker's device identifier.
        CQNTTracker.getInstance().setCQEnable(CQNTConfig.CQEnableType.ENABLE);
        startInitialCheckService();
        if (!AppProperty.isGeofenceDisabled(this)) {
            resetGeofence();
        }

        // Clears the pending flag set on a version change in initializeApp.
        AppPreferences.setUpdatePending(getApplicationContext(), false);

        // If the rail load is still running, its callback calls startMainScreen once it sees
        // initDone.
        if (!railInfoChecked) {
            return;
        }
        startMainScreen();
    }

    private void startInitialCheckService() {
        final Intent serviceIntent = new Intent(getApplicationContext(), InitialCheckService.class);
        startService(serviceIntent);
    }

    private void resetGeofence() {
        final Intent geofenceIntent = new Intent(this, GeofenceNotificationIntentService.class);
        geofenceIntent.setAction("nttransfer.intent.action.RESET_GEOFENCE");
        startService(geofenceIntent);
    }

    private void startMainScreen() {
        // The rail search may end after the main screen was already started: start it once.
        if (isFinishing()) {
            return;
        }
        Logger.debug("Start application.");
        // While paused, it only records pendingLaunch. onResume calls this method again once
        // railInfoChecked is also true.
        if (paused) {
            pendingLaunch = true;
            return;
        }
        ActivityIntentBuilder builder = ActivityIntentBuilder.create(this);
        // CLEAR_TOP combined with finish() below keeps the splash from remaining beneath the main
        // screen.
        builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent intent = builder.createIntent();
        // 路線情報設定値を設定
        intent.putExtra("MyRailSettingFragment.BUNDLE_KEY_VALUE", getRailSettingValues());

        // The rail setting values travel as a Serializable extra. They carry items only if a rail
        // load delivered data; otherwise items is null.
        startActivity(intent);
        overridePendingTransition(R.anim.activity_splash_close_enter, R.anim.activity_splash_close_exit);
        finish();
    }

    /**
     * Starts a rail data load in two cases: on the standard or member edition while the
     * introduction flag, which defaults to true, is still set; or with analytics on, geofencing
     * disabled and the dialog not yet shown. In every other case it marks the step done and
     * returns. The empty branches only select the load path.
     */
    private void checkRailInfoPushDialog() {
        if ((AppProperty.isStandardEdition(this) || AppProperty.isMemberEdition(this))
                && PreferenceHelper.getBoolean(this, "pref_sysazo", "is_show_rail_info_push_introduction_dialog", true)) {
            // 導入ダイアログの表示対象
        } else if (AppProperty.isAnalyticsEnabled(this)
                && AppProperty.isGeofenceDisabled(this)
                && !PreferenceHelper.getBoolean(this, "pref_sysazo", "has_shown_rail_info_push_introduction_dialog", false)) {
            // 導入ダイアログを未表示の場合
        } else {
            railInfoChecked = true;
            return;
        }

        final MyRailActions myRailActions = MyRailActions.getInstance();
        myRailActions.load(this, createRailInfoPushListener());
    }

    private MyRailActions.RailDataListener createRailInfoPushListener() {
        return new MyRailActions.RailDataListener() {
            @Override
            public void onSearchStart() {
                // Clears the introduction flag when the search starts. onRailDataLoaded sets it
                // back only when data arrives, so a failure, error or cancel leaves it cleared and
                // the first case in checkRailInfoPushDialog will not load again.
                PreferenceHelper.putBoolean(SplashActivity.this, "pref_sysazo", "is_show_rail_info_push_introduction_dialog", false);
            }

            @Override
            public void onRailDataLoaded(MyRailData railData) {
                // Each finishing callback sets railInfoChecked first and launches only if
                // initialization is done. Otherwise onInitComplete launches later when it sees the
                // flag.
                railInfoChecked = true;
                if (railData != null) {
                    // Fills the same lazily created holder that startMainScreen puts into the
                    // intent.
                    getRailSettingValues().items = railData.getValueList();
                    PreferenceHelper.putBoolean(SplashActivity.this, "pref_sysazo", "is_show_rail_info_push_introduction_dialog", true);
                }
                if (initDone) {
                    startMainScreen();
                }
            }

            @Override
            public void onSearchFailure() {
                railInfoChecked = true;
                if (initDone) {
                    startMainScreen();
                }
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                railInfoChecked = true;
                if (initDone) {
                    startMainScreen();
                }
            }

            // A cancelled search leaves railInfoChecked unchanged, so onInitComplete does not
            // launch on its account.
            @Override
            public void onSearchCancel() {
                // 処理なし
            }
        };
    }

    /**
     * 路線情報設定値を取得する.
     *
     * @return 設定値
     */
    private RailSettingValues getRailSettingValues() {
        // Created on first use, so the rail-data callback and startMainScreen share one instance.
        // When no data was loaded, its items stay null.
        if (railSettingValues == null) {
            railSettingValues = new RailSettingValues();
        }
        return railSettingValues;
    }

    /**
     * 路線情報設定値.
     */
    public static final class RailSettingValues implements Serializable {
        public List<MyRailItem> items;
    }
}
