/*
 * Base activity that hosts a stack of page fragments behind a navigation drawer. Page changes go
 * through startPage or showPage into PageManager. The back key closes the drawer first, then asks
 * the current page for a BackKeyAction, and otherwise finishes the activity. Each onResume
 * consumes the application's pending launch action once: it dispatches on the launch type and may
 * start a daily re-authentication. The prefetch service is bound in onStart or when the
 * initial-check broadcast arrives, and unbound in onStop; the receiver is registered in onResume
 * and unregistered in onPause.
 */
package com.sysazo.ui.base.page;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.appupdate.sdk.core.AppUpdateChecker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.AppLauncher;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.commons.log.Logger;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.location.LocationProvider;
import com.sysazo.location.LocationUtil;
import com.sysazo.net.BeforehandSearchService;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.preference.AppPreferences;
import com.sysazo.preference.SmartpassAuthDateStore;
import com.sysazo.preference.SugotokuAuthDateStore;
import com.sysazo.property.AccountSettings;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.SmartpassActivity;
import com.sysazo.ui.activity.SugotokuAuthActivity;
import com.sysazo.ui.activity.WebViewActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.fragment.contents.account.AccountInfoFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.util.ActionBarHelper;
import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * ページング可能なActivity
 */
public abstract class BasePageActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, LocationProvider.LocationUpdateListener, PageEventListener {

    /**
     * Created in onCreate; getLocationTileXY dereferences it without a null check, so it must not
     * be called before onCreate has run.
     */
    protected LocationProvider locationProvider;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Runs the toggle's slide offset from 1 to 0 (arrow back to drawer icon) and is used when the
     * top page becomes current; closeDrawerAnimator runs the reverse, 0 to 1.
     */
    protected ValueAnimator openDrawerAnimator;
    protected ValueAnimator closeDrawerAnimator;

    /**
     * -1 means no offset has been reported yet by onContentOffsetChanged or onContentScrolled.
     */
    private int contentOffsetX = -1;
    private int contentOffsetY = -1;
    private BroadcastReceiver initialCheckReceiver;
    private BeforehandSearchService beforehandSearchService;
    /**
     * Set only from the connection callback, so an unbind is attempted only after the service has
     * actually connected.
     */
    private boolean isServiceBound;
    protected DrawerLayout drawerLayout;
    protected ActionBarHelper actionBarHelper = new ActionBarHelper(this);
    /**
     * A single instance is shared by every page hosted in this activity and is never replaced.
     */
    private final PageData pageData = new PageData(null, false);

    private void initLocationProvider() {
        // Built on the application context rather than the activity; this activity receives its
        // updates as the listener.
        locationProvider = new LocationProvider(getApplicationContext());
        locationProvider.setLocationListener(this);
    }

    /**
     * True when there is no pending launch action, it has no type, or its type is INTENT. onResume
     * clears the action after handling it, so later resumes also count as a plain launch.
     */
    private boolean isNoLaunchIntent() {
        TransferSysazoApplication app = getTransferApplication();
        AppLaunchAction launchAction = app.getAppLaunchAction();
        return launchAction == null || launchAction.getLaunchType() == null
                || launchAction.getLaunchType() == LaunchType.INTENT;
    }

    /**
     * Requests the account-status URL and parses the result off the UI thread; a toast is shown
     * only when the JSON has isMember true and info equal to "2".
     */
    private void checkAccountStatus() {
        ContentsSearcher accountSearcher = new ContentsSearcher();
        accountSearcher.setCallback(new SearchCallback() {

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                if (result != null && result.isSuccess()) {
                    JSONObject data = result.getJson();
                    if (data != null) {
                        if (data.optBoolean("isMember")
                                && TextUtils.equals("2", data.optString("info"))) {
                            // onBackgroundParseContents runs on a background thread, so the toast
                            // is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.contents_account_status_update,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onSearchFinish(SearchResult content) {

            }

            @Override
            public void onSearchCancel() {

            }

            @Override
            public void onSearchFailure(SearchFailure failureContents) {
                // A status code of 0 shows no toast; any non-zero code, for example 500, shows the
                // check-error toast.
                if (failureContents.getStatusCode() != 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.contents_account_check_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSearchContentsError(ContentsError mapInfoError) {
                Toast.makeText(getApplicationContext(), getString(R.string.contents_account_check_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSearchStart() {

            }
        });

        // If the built URL is malformed, no search starts and only the update-failed toast is
        // shown.
        String url = UrlBuilder.getAccountStatusUrl();
        try {
            accountSearcher.search(this, new URL(url));
        } catch (MalformedURLException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.contents_account_status_update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * すごとく認証が必要か.
     * @return 必要な場合：true
     */
    private boolean isSugotokuAuthRequired() {
        // Compares the stored date with today's date formatted as yyyyMMdd. A missing stored date
        // is not equal to today, so auth is required; a date saved on any earlier day also
        // differs.
        String latestDate = SugotokuAuthDateStore.getAuthDate(this);
        String today = DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd);
        return !today.equals(latestDate);
    }

    /**
     * すごとく認証。
     */
    private void startSugotokuAuth() {
        // The "again" flag is set to true before the auth screen opens; onResume resets it to
        // false when a non-INTENT launch or a same-day launch skips auth.
        PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", true);
        Intent intent = new Intent(this, SugotokuAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * スマートパス認証が必要か.
     * @return 必要な場合：true
     */
    private boolean isSmartpassAuthRequired() {
        String latestDate = SmartpassAuthDateStore.getAuthDate(this);
        String today = DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd);
        // TextUtils.isEmpty covers both null and "", so a store with no saved date always requires
        // auth.
        return TextUtils.isEmpty(latestDate) || !TextUtils.equals(latestDate, today);
    }

    /**
     * スマートパス認証。
     */
    private void startSmartpassAuth() {
        PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_smartpass_again", true);
        Intent intent = new Intent(this, SmartpassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Firebase Remote Configのフェッチ＆ロードを行う.
     */
    private void setupRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched off here, so the expression below yields a 3600-second cache:
        // a fetch within an hour of the last one is served from the cache.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // 開発者モードが有効の場合はフェッチキャッシュしない
        long cacheExpiration = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600;
        Task<Void> fetchTask = remoteConfig.fetch(cacheExpiration);
        fetchTask.addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values become active only on success; on failure the defaults or
                    // previously activated values stay in effect. This runs on every onPostResume
                    // while remote config is enabled.
                    remoteConfig.activateFetched();
                }
            }

        });
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Layouts without drawer_layout get no toggle and no animators; updateDrawerState and the
        // animator listeners check drawerToggle for null for this reason.
        if(drawerLayout != null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
                @Override
                public void onDrawerOpened(View view) {
                    // Forces the options menu to be rebuilt so it reflects the drawer's open or
                    // closed state.
                    BasePageActivity.this.supportInvalidateOptionsMenu();
                    AnalyticsTracker.sendEvent(BasePageActivity.this, "\u5171\u901aUI",
                            "\u30c9\u30ed\u30ef\u30fc\u8868\u793a", BasePageActivity.this.getClass().getSimpleName(), 0L);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    BasePageActivity.this.supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Keeps the sliding drawer drawn above the content and re-lays out the
                    // container on every slide step.
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }
            };
            // The toolbar's navigation button only reaches this listener when the drawer indicator
            // is disabled (non-top pages), and there it behaves like the back key.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Driving onDrawerSlide directly with a null view animates only the toggle's icon; the
            // drawer itself does not move.
            openDrawerAnimator = ValueAnimator.ofFloat(1, 0);
            openDrawerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (drawerToggle != null) {
                        drawerToggle.onDrawerSlide(null, value);
                    }
                }
            });
            openDrawerAnimator.setInterpolator(new DecelerateInterpolator());
            openDrawerAnimator.setDuration(500);

            closeDrawerAnimator = ValueAnimator.ofFloat(0, 1);
            closeDrawerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (drawerToggle != null) {
                        drawerToggle.onDrawerSlide(null, value);
                        // The last animation frame yields exactly 1, so the indicator is disabled
                        // only once the arrow is fully drawn. From then on, navigation clicks go
                        // to the listener above.
                        if (value == 1) {
                            drawerToggle.setDrawerIndicatorEnabled(false);
                        }
                    }
                }
            });
            closeDrawerAnimator.setInterpolator(new DecelerateInterpolator());
            closeDrawerAnimator.setDuration(500);

            // Aligns the icon with the current page before the toggle starts receiving real drawer
            // events.
            updateDrawerState();
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * False when no page is shown yet.
     */
    private boolean isTopPage() {
        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        return currentPage != null && currentPage.isTopFragment();
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The connection callback fills
     * beforehandSearchService and isServiceBound.
     */
    private void bindBeforehandService() {
        Intent intent = new Intent(this, BeforehandSearchService.class);
        bindService(intent, beforehandServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindBeforehandService() {
        if (isServiceBound) {
            unbindService(beforehandServiceConnection);
            isServiceBound = false;
        }
    }

    /**
     * The binder is cast to BeforehandSearchService.LocalBinder, so the service must run in this
     * process.
     */
    private ServiceConnection beforehandServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BeforehandSearchService.LocalBinder binder = (BeforehandSearchService.LocalBinder) service;
            beforehandSearchService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared, so unbindBeforehandService will skip unbinding after a
            // disconnect.
            isServiceBound = false;
        }
    };

    /**
     * All three values must be non-empty; otherwise the not-supported toast is shown. The URL is
     * launched through AppLauncher against the given activity.
     */
    public void openMapAroundStation(Activity act, String stationCode, String allStopCodeList, String name) {
        if (!TextUtils.isEmpty(stationCode) && !TextUtils.isEmpty(allStopCodeList) && !TextUtils.isEmpty(name)) {
            String url = UrlBuilder.getMapAroundStationUrl(stationCode, allStopCodeList, name);

            AppLauncher launch = new AppLauncher();
            launch.launch(act, AppLauncher.LaunchSource.SysazoMapAroundStation, Uri.parse(url));
        } else {
            Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ページ開始.
     *
     * @param nextPage ページのインスタンス
     * @param clearTop    ページ履歴をクリアするかどうか.
     * @param transitAnim   遷移アニメーションを実行するかどうか。
     */
    public void showPage(BasePageFragment nextPage, boolean clearTop, boolean transitAnim) {
        // Same flow as startPage, except the transition animation is selectable. When clearing, it
        // neither marks nextPage as top nor calls onWillPopbackPage on the current page.
        if (nextPage == null) {
            throw new IllegalArgumentException("Page is null!");
        }

        // Captured before any clearing, so the old page still gets onWillStartPage and may still
        // pass on its back-stack id.
        BasePageFragment currentPage = PageManager.getCurrentPage(this);

        // 現在のページと同じ場合はスタートしない.
        if (currentPage != null && currentPage.getPageFragmentTag().equals(nextPage.getPageFragmentTag())) {
            Logger.debug("Start page: Next page equals current page.");
            return;
        }

        if (clearTop) {
            Logger.debug("Start page: Clear Top: " + nextPage.getClass().getSimpleName());
            PageManager.clearPages(this);
        }

        if (currentPage != null) {
            currentPage.onWillStartPage();
            // When the current page may not stay in back history, the next page records the
            // current page's back-stack id. popBackStackPage later pops inclusively to that id,
            // skipping the current page too.
            if (!currentPage.isEnableBackPage()) {
                // 戻る履歴に登録できない場合のみ、対象の履歴IDを持たせる.
                nextPage.setSpecifyBackStackId(currentPage.getBackStackId());
            }
        }

        // When clearTop is true, the last two flags are passed as false.
        PageManager.showPage(this, nextPage, true, transitAnim, !clearTop, !clearTop);
    }

    @Override
    public void onContentOffsetChanged(int x, int y) {
        contentOffsetX = x;
        contentOffsetY = y;
    }

    /**
     * Scrolling and explicit offset changes update the same two fields, so the getters report
     * whichever came last.
     */
    @Override
    public void onContentScrolled(int x, int y) {
        contentOffsetX = x;
        contentOffsetY = y;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // The back key is not forwarded to the page here; it reaches pages through onBackPressed
        // and handleBackKey.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                BasePageFragment currentPage = PageManager.getCurrentPage(this);
                if (currentPage != null) {
                    // The page's handling does not consume the event: normal dispatch below runs
                    // regardless.
                    currentPage.onDispatchKeyEvent(event);
                }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ページに対しActivityResultを通知する.
        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        // Only the page currently shown receives results; pages lower in the stack do not.
        if (currentPage != null) {
            currentPage.onBaseActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority over page navigation: the first back press only closes it.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // The activity finishes when there is no page, the page asks for STACK_REMOVE with fewer
        // than two back-stack entries, or the page returns any action other than STACK_REMOVE or
        // STACK_SAVE.
        if (!handleBackKey()) {
            // ページで処理されなかった場合は終了する.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ヘッダにバックボタンを表示する
        if (getSupportActionBar() != null) {
            // The up button is shown whenever an action bar exists; setupDrawer later swaps it for
            // the drawer toggle where a drawer layout exists.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 位置情報プロバイダを初期化.
        initLocationProvider();

        // アップデートアプリの存在チェックを行う.
        // 起動経由がIntentではない場合、チェックはスキップする.
        if (AppProperty.isUpdateCheckEnabled(this) && isNoLaunchIntent()) {
            // Network and other update-check failures are ignored. The same check runs again in
            // onResume, so a fresh launch performs it in both callbacks.
            try {
                AppUpdateChecker.check(this);
            } catch (AppUpdateChecker.AppUpdateNetworkException e) {
                // do nothing.
            } catch (AppUpdateChecker.AppUpdateException e) {
                // do nothing.
            }
        }

        // Created once here but registered only between onResume and onPause. It binds the service
        // only when beforehand search is enabled at the time the broadcast arrives.
        initialCheckReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "ACTION_INITIAL_CHECK_COMPLETED")
                        && AppPreferences.isBeforehandSearchEnabled(BasePageActivity.this)) {
                    bindBeforehandService();
                }
            }

        };
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The menu action runs before the drawer closes.
        PageMenuHelper.onMenuItemSelected(this, menuItem);
        // メニューを閉じる
        if(drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returning false leaves the tapped item unselected in the NavigationView.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (initialCheckReceiver != null) {
            // Pairs with the registration in onResume, so broadcasts are missed while the activity
            // is paused.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initialCheckReceiver);
        }
    }

    @Override
    public void onPageHidden() {
        // do nothing.
    }

    @Override
    public void onPageShown() {
        // do nothing.
    }

    @Override
    public void onPageResumed() {
        // do nothing.
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the drawer views must already be set through setContentView by
        // then.
        setupDrawer();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 有効な場合はリモートコンフィグをセットアップする。
        if (AppProperty.isRemoteConfigEnabled(this)) {
            setupRemoteConfig();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener on the shared AccountSettings is replaced on every resume, so only the most
        // recently resumed host reacts. A login change clears MyRail data and restarts the app
        // screen with CLEAR_TOP.
        AccountSettings.getInstance().setPropertyChangeListener(new AccountSettings.PropertyChangeListener() {
            @Override
            public void onPropertyChanged(boolean isLogin) {
                // マイレール設定をクリアする.
                MyRailActions.getInstance().clear();

                ActivityIntentBuilder builder = ActivityIntentBuilder.create(BasePageActivity.this);
                builder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(builder.createIntent());
            }
        });

        // アップデートアプリの存在チェックを行う.
        // 起動経由がIntentではない場合、チェックはスキップする.
        if (AppProperty.isUpdateCheckEnabled(this) && isNoLaunchIntent()) {
            try {
                AppUpdateChecker.check(this);
            } catch (AppUpdateChecker.AppUpdateNetworkException e) {
                // do nothing.
            } catch (AppUpdateChecker.AppUpdateException e) {
                // do nothing.
            }
        }

        // 初期チェック完了のブロードキャストを監視
        if (initialCheckReceiver != null) {
            // Registered on each resume and unregistered in onPause, keeping registrations
            // balanced.
            LocalBroadcastManager.getInstance(this).registerReceiver(initialCheckReceiver, new IntentFilter("ACTION_INITIAL_CHECK_COMPLETED"));
        }

        // The pending launch action is handled at most once, because it is set to null after the
        // switch below.
        TransferSysazoApplication app = getTransferApplication();
        // アプリ外からの起動項目を取得
        AppLaunchAction launchAction = app.getAppLaunchAction();
        if (launchAction != null) {
            LaunchType launchType = launchAction.getLaunchType();
            // 起動Intentを取得
            Intent intent = launchAction.getIntent();
            // Only the BROWSER case uses the data URI, and it starts nothing when the URI is null.
            Uri uri = intent.getData();

            // プッシュ通知(FCM)から起動された場合には、リンク先のURLを開く
            if (TextUtils.equals(intent.getStringExtra("key_from_notification_fcm"), "true")) {
                String url = intent.getStringExtra("url");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browserIntent.putExtra("key_from_notification", true);
                startActivity(browserIntent);
            }

            // The page is notified before the type-specific handling, so it sees the action even
            // when the switch then starts another page or activity.
            BasePageFragment currentPage = PageManager.getCurrentPage(this);
            if (currentPage != null) {
                // 起動要求をページに通知する.
                currentPage.onIntentAppLaunchAction(launchAction);
            }

            switch (launchType) {
                case ACCOUNT:
                    // アカウント情報画面を表示.
                    startPage(AccountInfoFragment.newInstance(), false);
                    break;
                case ACCOUNT_CARRIER:
                    // ログイン会員情報の取得を行う.(アカウント情報画面以外)
                    if (currentPage != null) {
                        if(!(currentPage instanceof AccountInfoFragment)) {
                            checkAccountStatus();
                        }
                    }
                    break;
                case WEBVIEW:
                    if (intent.getComponent() != null) {
                        // The intent is started only when its explicit component is
                        // WebViewActivity; any other component is ignored.
                        if (TextUtils.equals(intent.getComponent().getClassName(), WebViewActivity.class.getName())) {
                            startActivity(intent);
                        }
                    }
                    break;
                case BROWSER:
                    if (uri != null) {
                        startActivity(intent);
                    }
                    break;
                case ACTIVITY:
                    try {
                        // Any failure to start the activity, for example when no activity handles
                        // the intent, is silently ignored.
                        startActivity(intent);
                    } catch (Exception e) {
                        // 起動できない場合はなにもしない.
                    }
                    break;
                case CLEAR_TOP_ACTIVITY:
                    // setFlags replaces every flag the intent already had with CLEAR_TOP alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    // do nothing.
                    break;
            }

            // 取得済み要求は削除しておく.
            app.setAppLaunchAction(null);

            // すごとく認証が必要な場合、認証を行う.
            if (AppProperty.isSugotoku(this)) {
                // Only an INTENT launch triggers the daily auth. Other launch types reset the
                // "again" flag to false without authenticating.
                if (launchType == LaunchType.INTENT && isSugotokuAuthRequired()) {
                    startSugotokuAuth();
                } else {
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", false);
                }
            } else if (AppProperty.isSmartpass(this)) {
                // スマートパス認証が必要な場合、認証を行う.
                if (launchType == LaunchType.INTENT && isSmartpassAuthRequired()) {
                    startSmartpassAuth();
                } else {
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_smartpass_again", false);
                }
            }
        } else {
            // すごとく認証が必要な場合、認証を行う.
            if (AppProperty.isSugotoku(this) && isSugotokuAuthRequired()) {
                // With no pending action, auth runs if due and the "again" flags are left
                // untouched.
                startSugotokuAuth();
            }
            // スマートパス認証が必要な場合、認証を行う.
            else if (AppProperty.isSmartpass(this) && isSmartpassAuthRequired()) {
                startSmartpassAuth();
            }
        }

        // The drawer menu is set up, updated and refreshed on every resume so it reflects state
        // that may have changed while the activity was in the background.
        if (navigationView != null && navigationView.getMenu() != null) {
            final Menu menu = navigationView.getMenu();
            PageMenuHelper.setupMenu(this, menu);
            PageMenuHelper.updateMenu(this, menu);
            PageMenuHelper.refreshMenu(this, menu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound for the visible lifetime and released in onStop. The initial-check broadcast may
        // also bind it while the activity is resumed.
        if (AppPreferences.isBeforehandSearchEnabled(this)) {
            bindBeforehandService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindBeforehandService();
    }

    @Override
    protected void setupContentView() {
        // setTheme only affects views inflated afterwards, so this must run before the layout is
        // set. Theme types other than DARK and LIGHT fall back to the dark theme.
        switch (DressUpManager.getInstance().getThemeType(this)) {
            case DARK:
                setTheme(R.style.AppNoTitleTheme);
                break;
            case LIGHT:
                setTheme(R.style.AppNoTitleTheme_Light);
                break;
            default:
                setTheme(R.style.AppNoTitleTheme);
                break;
        }
        applyStatusBarTheme();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The navigation view can only be found after the layout is inflated. This activity
        // handles its item selections through onNavigationItemSelected.
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }
    }

    /**
     * ツールバーをアクションバーとして設定する.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * ページがバックキーを処理したときに呼ばれる. ドロワーの表示状態を合わせる.
     */
    public void onPageBackKeyPressed() {
        // Keeps the toggle icon consistent after a page changes the stack on its own.
        updateDrawerState();
    }

    /**
     * @return 表示中の検索の状態
     */
    public PageData getPageData() {
        return pageData;
    }

    /**
     * Order matters: the title is set first, then the subclass hook, then the drawer icon is
     * synced to the current page.
     */
    public void setupActionBar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        setupActionBar();
        updateDrawerState();
    }

    /**
     * ページがタイトルを設定した後に呼ばれる. アクションバーを画面ごとに調整する場合に上書きする.
     */
    protected void setupActionBar() {
    }

    public BeforehandSearchService getBeforehandSearchService() {
        // A page created before this host's binding connects (the first page of a new activity)
        // uses the service that the previous host bound, so it can reuse that host's prefetch.
        return beforehandSearchService != null ? beforehandSearchService : BeforehandSearchService.getRunningService();
    }

    /**
     * ページ開始.
     *
     * @param nextPage ページのインスタンス
     * @param clearTop ページ履歴をクリアするかどうか.
     */
    public void startPage(BasePageFragment nextPage, boolean clearTop) {
        // Rejects null pages and ignores a page whose fragment tag matches the current one. With
        // clearTop, nextPage is marked as a top page (which drives the drawer icon) and the
        // current page gets onWillPopbackPage before the history is cleared.
        if (nextPage == null) {
            throw new IllegalArgumentException("Page is null!");
        }

        BasePageFragment currentPage = PageManager.getCurrentPage(this);

        // 現在のページと同じ場合はスタートしない.
        if (currentPage != null && currentPage.getPageFragmentTag().equals(nextPage.getPageFragmentTag())) {
            Logger.debug("Start page: Next page equals current page.");
            return;
        }

        if (clearTop) {
            Logger.debug("Start page: Clear Top: " + nextPage.getClass().getSimpleName());
            nextPage.setIsTopFragment(true);
            if(currentPage!=null) {
                currentPage.onWillPopbackPage();
            }
            PageManager.clearPages(this);
        }

        if (currentPage != null) {
            currentPage.onWillStartPage();
            if (!currentPage.isEnableBackPage()) {
                // 戻る履歴に登録できない場合のみ、対象の履歴IDを持たせる.
                nextPage.setSpecifyBackStackId(currentPage.getBackStackId());
            }
        }

        // Page starts through this path never animate the transition; use showPage to choose.
        PageManager.showPage(this, nextPage, true, false, !clearTop, !clearTop);
    }

    /**
     * syncState runs first; isOpenDrawer then records whether the indicator was enabled before it
     * is forced on. Example: moving from a top page to a sub page finds the indicator on, so
     * closeDrawerAnimator runs 0→1 and disables it at the end. Returning to a top page finds it
     * off, so it is re-enabled and openDrawerAnimator runs 1→0. A sub page reached while the
     * indicator is already off is disabled again at once, with no animation.
     */
    protected void updateDrawerState() {
        if (drawerToggle != null) {
            drawerToggle.syncState();
            boolean isOpenDrawer = drawerToggle.isDrawerIndicatorEnabled();
            drawerToggle.setDrawerIndicatorEnabled(true);
            if (isTopPage()) {
                if (!isOpenDrawer) {
                    openDrawerAnimator.start();
                }
            } else {
                if (isOpenDrawer) {
                    closeDrawerAnimator.start();
                } else {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                }
            }
        }
    }

    @Override
    protected boolean needsForceUpdateDialog() {
        // Always requests the forced-update dialog for page-hosting activities.
        return true;
    }

    /**
     * ナビゲーションメニューを再表示する。
     */
    public void refreshNavigationMenu() {
        // Only refreshes the existing menu; unlike onResume, it does not rerun setup or update.
        if (navigationView != null) {
            PageMenuHelper.refreshMenu(this, navigationView.getMenu());
        }
    }

    /**
     * Asks the current page what to do. STACK_REMOVE pops one page only when at least two entries
     * exist, and STACK_SAVE consumes the key without popping. Any other result, or having no page,
     * returns false and lets onBackPressed finish the activity.
     */
    boolean handleBackKey() {
        boolean isHandled = false;
        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        if (currentPage != null) {
            BasePageFragment.BackKeyAction backKeyAction = currentPage.onBackKeyPressed();
            switch (backKeyAction) {
                case STACK_REMOVE:
                    if (hasMultipleBackStack()) {
                        popBackStackPage();
                        isHandled = true;
                    }
                    break;
                case STACK_SAVE:
                    isHandled = true;
                    break;
            }
        }
        return isHandled;
    }

    /**
     * FragmentManagerに積まれているバックスタック数を取得する.
     *
     * @return バックスタック数
     */
    public int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * バックスタックが2つ以上積まれているか判定する.
     *
     * @return 2つ以上積まれている場合はtrue.
     */
    public boolean hasMultipleBackStack() {
        // With a single entry, popping would leave no page, so back-key handling finishes the
        // activity instead.
        return getBackStackCount() >= 2;
    }

    /**
     * 一つ前のページを表示する.
     *
     * @return バックスタックからPop出来た場合はtrue.
     */
    public boolean popBackStackPage() {

        BasePageFragment currentPage = PageManager.getCurrentPage(this);

        if (currentPage != null) {
            // The page is notified before any pop, even if the pop then fails.
            currentPage.onWillPopbackPage();
            
            int targetStackId = currentPage.getSpecifyBackStackId();
            // With a recorded id, that entry and every entry above it are removed. Otherwise only
            // the top entry is popped, and false is returned on an empty stack.
            if (targetStackId != BasePageFragment.BACKSTACK_ID_NONE) {
                // 指定がある場合はそのタグまで遡る.
                return getSupportFragmentManager().popBackStackImmediate(targetStackId,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        return getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Despite the name, this removes every entry from index 1 upward and keeps only the first
     * page. For example, a stack A, B, C, D pops inclusively to B, leaving A. With fewer than two
     * entries nothing happens and false is returned.
     */
    public boolean popToPreviousPage() {
        boolean isPopped = false;
        if (hasMultipleBackStack()) {
            BasePageFragment currentPage = PageManager.getCurrentPage(this);
            if (currentPage != null) {
                currentPage.onWillPopbackPage();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // 2番目以降に積まれたページをすべて取り除く.
            FragmentManager.BackStackEntry entry =
                    fragmentManager.getBackStackEntryAt(1);
            isPopped = fragmentManager.popBackStackImmediate(entry.getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return isPopped;
    }

    public void popPage() {
        // The pop result is discarded; callers needing it should use popBackStackPage.
        popBackStackPage();
    }

    /**
     * Returns -1 until a page has reported an offset.
     */
    public int getContentOffsetX() {
        return contentOffsetX;
    }

    public int getContentOffsetY() {
        return contentOffsetY;
    }

    /**
     * Returns {-1, -1} when the provider has no location; otherwise it returns the tile
     * coordinates computed by LocationUtil for the last known location.
     */
    public int[] getLocationTileXY() {
        Location location = locationProvider.getLocation();
        int x = -1;
        int y = -1;
        if (location != null) {
            x = LocationUtil.getTileX(location);
            y = LocationUtil.getTileY(location);
        }
        return new int[]{x, y};
    }

}
