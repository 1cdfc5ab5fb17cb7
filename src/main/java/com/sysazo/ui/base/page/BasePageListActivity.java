/*
 * Hosts page fragments in one activity and acts on a launch action left on the application object.
 * startPage and startPageWithOptions skip a page already on top, initialize the new page against
 * the current one, let a page that cannot be returned to pass on its back stack id, then hand the
 * page to PageManager. Back presses go through handleBackKeyPressed, which asks the current page
 * whether to pop, keep the stack, or let the activity finish. Each onResume runs the update check,
 * dispatches any pending launch action, clears it, then may start daily re-authentication, whose
 * pending state is kept as a preference flag.
 */
package com.sysazo.ui.base.page;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.appupdate.sdk.core.AppUpdateChecker;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.preference.SmartpassAuthDateStore;
import com.sysazo.preference.SugotokuAuthDateStore;
import com.sysazo.commons.log.Logger;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.activity.DailyFunctionActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.activity.RailMapFunctionActivity;
import com.sysazo.ui.activity.SmartpassActivity;
import com.sysazo.ui.activity.SugotokuAuthActivity;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.activity.TransferFunctionActivity;
import com.sysazo.ui.activity.WebViewActivity;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.fragment.contents.account.AccountInfoFragment;
import com.sysazo.ui.fragment.contents.dressup.manager.DressUpManager;
import com.sysazo.util.ActionBarHelper;
import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

import java.net.MalformedURLException;
import java.net.URL;

public class BasePageListActivity extends BaseActivity {
    /**
     * Built during field initialization with this activity; setup runs in onCreate after the
     * layout is set, and menu selections reach this helper before the superclass.
     */
    protected ActionBarHelper actionBarHelper = new ActionBarHelper(this);

    /**
     * 起動情報がない、または起動種別がINTENTの通常起動か否かを判定します。
     *
     * @return 通常起動の場合はtrue
     */
    private boolean isNotLaunchedByIntent() {
        // A missing action or a missing launch type counts as a normal start, the same as
        // LaunchType.INTENT; any other launch type makes the update check in onCreate and onResume
        // skip.
        AppLaunchAction state = getTransferApplication().getAppLaunchAction();
        return state == null || state.getLaunchType() == null || state.getLaunchType() == LaunchType.INTENT;
    }

    // アカウント情報を取得
    private void updateAccountStatus() {
        // The request result is handled by AccountUpdateListener; only a malformed URL from
        // UrlBuilder is caught here, and it is reported with a short toast instead of sending
        // anything.
        ContentsSearcher request = new ContentsSearcher();
        request.setCallback(new AccountUpdateListener(this));
        String requestUrl = UrlBuilder.getAccountStatusUrl();
        try {
            request.search(this, new URL(requestUrl));
        } catch (MalformedURLException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.contents_account_status_update_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the stored date with today's yyyyMMdd string: a date stored on an earlier day gives
     * true, one stored earlier today gives false, and a null stored date is not equal to today, so
     * it also counts as due.
     */
    private boolean isSugotokuAuthDue() {
        String lastSugotokuAuthDate = SugotokuAuthDateStore.getAuthDate(this);
        String today = DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd);
        return !today.equals(lastSugotokuAuthDate);
    }

    private void startSugotokuAuth() {
        // The flag is set before the screen starts; onResume sets it back to false only in the
        // branch that handles a pending launch action and does not start authentication.
        PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", true);
        Intent intent = new Intent(this, SugotokuAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Same rule as isSugotokuAuthDue, written with TextUtils: a null or empty stored date, or one
     * that differs from today's yyyyMMdd string, means authentication is due.
     */
    private boolean isSmartpassAuthDue() {
        String lastSmartpassAuthDate = SmartpassAuthDateStore.getAuthDate(this);
        return TextUtils.isEmpty(lastSmartpassAuthDate) || !TextUtils.equals(lastSmartpassAuthDate, DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
    }

    private void startSmartpassAuth() {
        // Marks a Smartpass re-authorization as pending before the screen opens; it is reset to
        // false under the same conditions as the Sugotoku flag.
        PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_smartpass_again", true);
        Intent intent = new Intent(this, SmartpassActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * 画面に表示する際の処理を設定して画面遷移します。
     *
     * @param page     表示先画面
     * @param isClearPageStack trueの場合、表示済みの画面をクリアしてから表示
     * @param isAddToBackStack 画面追加時に渡すBackStack登録の指定
     */
    public void startPageWithOptions(BasePageFragment page, boolean isClearPageStack, boolean isAddToBackStack) {
        // A null page is rejected before the current page is read, so nothing is cleared or shown.
        if (page == null) {
            throw new IllegalArgumentException("Page is null!");
        }

        // Equal fragment tags make a request for the page already on top a no-op: nothing is
        // cleared, initialized or notified.
        BasePageFragment beforePage = PageManager.getCurrentPage(this);
        if (beforePage != null && beforePage.getPageFragmentTag().equals(page.getPageFragmentTag())) {
            Logger.debug("Start page: Next page equals current page.");
            return;
        }

        // When clearing, the page is initialized with no previous page because the old pages are
        // removed first; otherwise it is initialized against the page that was on top.
        if (isClearPageStack) {
            Logger.debug("Start page: Clear Top: " + page.getClass().getSimpleName());
            PageManager.clearPages(this);
            page.initializePage(null);
        } else {
            Logger.debug("Start page: " + page.getClass().getSimpleName());
            page.initializePage(beforePage);
        }

        if (beforePage != null) {
            beforePage.onWillStartPage();

            // The inherited id makes popBackStackPage on the new page pop inclusively to that
            // entry, removing it and everything above it instead of only the top entry.
            if (!beforePage.isEnableBackPage()) {
                // 自分が戻れない場合、自分が戻る為のBackStackIdを継承する。
                page.setSpecifyBackStackId(beforePage.getBackStackId());
            }
        }

        // The fourth argument carries the caller's back stack choice; the last two are both true
        // only when the stack was not cleared.
        PageManager.showPage(this, page, true, isAddToBackStack, !isClearPageStack, !isClearPageStack ? true : false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is not passed to the page; it still reaches the superclass, and
        // onBackPressed does the handling. Any other key goes to the current page first and is
        // then dispatched normally whatever the page did with it.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Do not dispatch KeyEvent.KEYCODE_BACK.
                // KeyEvent.KEYCODE_BACK is handled by onBackPressed().
                break;
            default:
                BasePageFragment currentPage = PageManager.getCurrentPage(this);
                if (currentPage != null) {
                    currentPage.onDispatchKeyEvent(event);
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void setupContentView() {
        // Starts from the default no-title theme; only the DARK theme type switches to the dark
        // variant, and every other type keeps the default.
        int resId = R.style.AppNoTitleTheme;

        DressUpManager themeSettings = DressUpManager.getInstance();
        switch (themeSettings.getThemeType(this)) {
            case DARK:
                resId = R.style.AppNoTitleTheme_Dark;
                break;
            default:
                break;
        }

        setTheme(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to the page on top after the superclass has seen them; with no current page
        // the result is not forwarded.
        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        if (currentPage != null) {
            currentPage.onBaseActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // When neither the page nor the back stack takes the key, the activity finishes instead of
        // calling the superclass.
        if (!handleBackKeyPressed()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_page_list_function);
        actionBarHelper.setup();

        // 通常起動時のみ実行する
        if (AppProperty.isUpdateCheckEnabled(this) && isNotLaunchedByIntent()) {
            try {
                AppUpdateChecker.check(this);
            } catch (AppUpdateChecker.AppUpdateNetworkException ignored) {
            } catch (AppUpdateChecker.AppUpdateException ignored) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees the item only when the helper returns false.
        return actionBarHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 通常起動時のみ実行する
        if (AppProperty.isUpdateCheckEnabled(this) && isNotLaunchedByIntent()) {
            try {
                AppUpdateChecker.check(this);
            } catch (AppUpdateChecker.AppUpdateNetworkException ignored) {
            } catch (AppUpdateChecker.AppUpdateException ignored) {
            }
        }

        final TransferSysazoApplication transferSysazoApplication = getTransferApplication();

        // 起動時アクションの処理を行う
        AppLaunchAction state = transferSysazoApplication.getAppLaunchAction();
        if (state != null) {
            LaunchType launchType = state.getLaunchType();
            Intent intent = state.getIntent();
            // getData may be null; it is checked before the notification event and in the BROWSER
            // case.
            Uri data = intent.getData();
            if (intent.getBooleanExtra("key_from_notification", false) && data != null) {
                AnalyticsTracker.sendEvent(this, "PUSH通知画面", "お知らせPUSH通知からアプリを起動", data.toString(), 0L);
            }
            if (intent.getBooleanExtra("key_from_notification_raiinfo", false)) {
                AnalyticsTracker.sendEvent(this, "PUSH通知画面", "運行情報PUSH通知からアプリを起動", null, 0L);
            }
            if (intent.getBooleanExtra("key_from_notification_everyday", false)) {
                AnalyticsTracker.sendEvent(this, "PUSH通知画面", "毎日PUSH通知からアプリを起動", null, 0L);
            }

            // This flag is a string extra compared with "true", unlike the boolean flags above;
            // its url extra is opened with ACTION_VIEW and marked as coming from a notification.
            if (TextUtils.equals(intent.getStringExtra("key_from_notification_fcm"), "true")) {
                String url = intent.getStringExtra("url");

                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                viewIntent.putExtra("key_from_notification", true);

                startActivity(viewIntent);
            }

            // The page on top is told of the action before any screen for the launch type is
            // started.
            BasePageFragment currentPage = PageManager.getCurrentPage(this);
            if (currentPage != null) {
                currentPage.onIntentAppLaunchAction(state);
            }

            // Most cases start the stored intent only when its explicit component is the expected
            // activity class, then replace its flags with NEW_TASK and CLEAR_TOP; no component or
            // another class starts nothing. LaunchType.INTENT is not listed, so it falls to
            // default.
            switch (launchType) {
                case ACCOUNT:
                    // ナビタイムアカウント
                    startPage(AccountInfoFragment.newInstance(), false);
                    break;
                case ACCOUNT_CARRIER:
                    // キャリアアカウント
                    // アカウント情報画面以外を表示中の場合に更新処理を実行する
                    if (currentPage != null && !(currentPage instanceof AccountInfoFragment)) {
                        // アカウント状態を更新
                        updateAccountStatus();
                    }
                    break;
                case WEBVIEW:
                    // WebView表示
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), WebViewActivity.class.getName())) {
                        startActivity(intent);
                    }
                    break;
                case BROWSER:
                    // ブラウザで開く
                    if (data != null) {
                        startActivity(intent);
                    }
                    break;
                case ACTIVITY:
                    // アクティビティ遷移
                    try {
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                    break;
                case TIMETABLE_RESULT_SEARCH:
                    // 時刻表結果画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TimetableFunctionActivity.class.getName())) {
                        // setFlags replaces every flag already on the intent rather than adding to
                        // them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case TIMETABLE_RESULT_FROM_BOOKMARK:
                    // ブックマークから時刻表結果画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TimetableFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case SUPEREXPRESS_TIMETABLE:
                    // 新幹線時刻表画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TimetableFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case TRANSFER_RESULT_SEARCH:
                    // 経路結果画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TransferFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case TRANSFER_RESULT_BOOKMARK:
                    // ブックマークから経路結果画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TransferFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case TRANSFER_RESULT_CAMERA:
                    // カメラから経路結果画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TransferFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case RAILINFO_TOP:
                    // 運行情報TOP画面へ遷移
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), RailInfoFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case RAILINFO:
                    // 運行情報画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), RailInfoFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case RAILINFO_DETAIL:
                    // 運行情報詳細画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), RailInfoFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case MY_ROUTE:
                    // マイ経路画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), MyRouteActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case DAILY:
                    // 毎日案内画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), DailyFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case RAILMAP:
                    // 路線マップ画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), RailMapFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case TIMETABLE:
                    // 時刻表画面
                    if (intent.getComponent() != null && TextUtils.equals(intent.getComponent().getClassName(), TimetableFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case ANALYZE_TEXT:
                    // テキスト解析から経路検索画面へ遷移
                    ComponentName component = intent.getComponent();
                    if (component != null && TextUtils.equals(component.getClassName(), TransferFunctionActivity.class.getName())) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }

            // 処理済みの起動情報をクリアする
            transferSysazoApplication.setAppLaunchAction(null);

            // 再認証チェックを行う
            if (AppProperty.isSugotoku(this)) {
                // Re-authentication starts only for a plain INTENT launch on a due day; any other
                // launch type, or a day already authorized, resets the flag to false.
                if (launchType == LaunchType.INTENT && isSugotokuAuthDue()) {
                    startSugotokuAuth();
                } else {
                    // リセット
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", false);
                }
            } else if (AppProperty.isSmartpass(this)) {
                if (launchType == LaunchType.INTENT && isSmartpassAuthDue()) {
                    startSmartpassAuth();
                } else {
                    // リセット
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_smartpass_again", false);
                }
            }

        } else {
            // 再認証チェックを行う
            if (AppProperty.isSugotoku(this) && isSugotokuAuthDue()) {
                startSugotokuAuth();

            } else if (AppProperty.isSmartpass(this) && isSmartpassAuthDue()) {
                startSmartpassAuth();
            }
        }
    }

    boolean handleBackKeyPressed() {
        // Stays false unless the page consumes the key. With one entry and STACK_REMOVE nothing is
        // popped and false is returned, so onBackPressed finishes the activity.
        boolean isHandled = false;

        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        if (currentPage != null) {
            BasePageFragment.BackKeyAction result = currentPage.onBackKeyPressed();
            switch (result) {
                case STACK_REMOVE:
                    // BackStackの件数を調べ、2件以上ある場合はスタックから消す
                    if (hasMultipleBackStackEntries()) {
                        popBackStackPage();
                        isHandled = true;
                    }
                    break;
                case STACK_SAVE:
                    // STACK_SAVE consumes the key without changing the stack.
                    isHandled = true;
                    break;
                default:
                    break;
            }
        }

        return isHandled;
    }

    public int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    public boolean hasMultipleBackStackEntries() {
        // One entry or none gives false, which keeps STACK_REMOVE and popTopPage from popping.
        return getBackStackCount() >= 2;
    }

    /**
     * Backstackを一つ戻します。<br>
     * 現在のBasePageFragmentに対して{@link BasePageFragment#onWillPopbackPage()}を実行します。
     *
     * @return Backstackから消す事ができた場合はtrueを返します
     */
    public boolean popBackStackPage() {
        boolean success = false;

        // The page is notified before any pop; with no current page the top entry is popped
        // directly.
        BasePageFragment currentPage = PageManager.getCurrentPage(this);
        if (currentPage != null) {
            currentPage.onWillPopbackPage();

            // BACKSTACK_ID_NONE (-1) means no id was inherited, so the top entry is popped. Any other id is
            // popped inclusively, removing that entry and every entry above it.
            int backStackId = currentPage.getSpecifyBackStackId();

            if (backStackId != BasePageFragment.BACKSTACK_ID_NONE) {
                // popBackStackImmediate pops synchronously and returns false when no entry
                // matched, which becomes this method's result.
                success = getSupportFragmentManager().popBackStackImmediate(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                success = getSupportFragmentManager().popBackStackImmediate();
            }
        } else {
            success = getSupportFragmentManager().popBackStackImmediate();
        }

        return success;
    }

    /**
     * 最初に表示していた画面まで戻る。
     *
     * @return 戻ることができた場合はtrueを返す。
     */
    public boolean popTopPage() {
        boolean success = false;
        // Fewer than two entries returns false without popping or notifying the page.
        if (hasMultipleBackStackEntries()) {
            BasePageFragment currentPage = PageManager.getCurrentPage(this);
            if (currentPage != null) {
                currentPage.onWillPopbackPage();
            }
            FragmentManager fm = getSupportFragmentManager();
            // Popping the entry at index 1 inclusively removes it and every entry above, leaving
            // only index 0; entries 0, 1, 2 and 3 leave just 0.
            success = fm.popBackStackImmediate(fm.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        return success;
    }

    public void setupActionBar(String title) {
        actionBarHelper.setTitle(title);
    }

    /**
     * 画面に表示する際の処理を設定して画面遷移します。
     *
     * @param page 表示先画面
     * @param isClearPageStack trueの場合、表示済みの画面をクリアしてから表示
     */
    public void startPage(BasePageFragment page, boolean isClearPageStack) {
        // Same steps as startPageWithOptions, except the back stack argument to showPage is fixed
        // at false.
        if (page == null) {
            throw new IllegalArgumentException("Page is null!");
        }

        BasePageFragment beforePage = PageManager.getCurrentPage(this);
        if (beforePage != null && beforePage.getPageFragmentTag().equals(page.getPageFragmentTag())) {
            Logger.debug("Start page: Next page equals current page.");
            return;
        }

        if (isClearPageStack) {
            Logger.debug("Start page: Clear Top: " + page.getClass().getSimpleName());
            PageManager.clearPages(this);
            page.initializePage(null);
        } else {
            Logger.debug("Start page: " + page.getClass().getSimpleName());
            page.initializePage(beforePage);
        }

        if (beforePage != null) {
            beforePage.onWillStartPage();

            if (!beforePage.isEnableBackPage()) {
                // 自分が戻れない場合、自分が戻る為のBackStackIdを継承する。
                page.setSpecifyBackStackId(beforePage.getBackStackId());
            }
        }

        PageManager.showPage(this, page, true, false, !isClearPageStack, !isClearPageStack);
    }

    /**
     * Backstackを一つ戻します。
     */
    public void navigateBack() {
        // The pop result is discarded, and unlike the back key path no entry count is checked
        // first.
        popBackStackPage();
    }

}
