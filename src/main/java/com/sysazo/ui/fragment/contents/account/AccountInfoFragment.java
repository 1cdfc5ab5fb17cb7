/*
 * Shows the account page in a web view and turns special links in it into app actions, mainly
 * restoring or buying a monthly subscription. Pages are fetched by a ContentsSearcher, converted
 * to a UTF-8 string and loaded with the fetched URL as base, while a ProgressOverlay shows
 * progress, error or normal state. A billing link starts an inventory query behind a progress
 * dialog. The registered PurchaseObserver then dismisses that dialog and opens the account check
 * page or shows a failure dialog. For the monthly link it shows the terms dialog, whose positive
 * button starts the purchase flow. onDestroy disposes the billing helper.
 */
package com.sysazo.ui.fragment.contents.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.billing.helper.BasePurchaseObserver;
import com.sysazo.billing.helper.BillingEvent;
import com.sysazo.billing.helper.BillingHelper;
import com.sysazo.billing.helper.PurchaseObserverRegistry;
import com.sysazo.billing.helper.TransferBillingHelper;
import com.sysazo.billing.model.BillingResult;
import com.sysazo.billing.model.Inventory;
import com.sysazo.billing.model.Purchase;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.commons.log.Logger;
import com.sysazo.util.StringUtils;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AccountSettings;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGooglePurchaseFailDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGooglePurchaseTermDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleRestoreFailDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleRestoreNoOrderDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleUnsupportedDialog;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.ui.widget.ProgressOverlay;
import com.sysazo.ui.widget.LoadStateHolder.LayoutState;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class AccountInfoFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * Fragment tag passed to dismissDialog after purchase and restore results and in onDestroy, to
     * remove the progress dialog that startRestore shows.
     */
    private static final String PROGRESS_DIALOG_TAG = "ProgressDialogFragment";
    /**
     * Log tag used by every debug message in this class.
     */
    private static final String TRANSFER_BILLING_TAG = "TransferBilling";

    /**
     * Resolved once when the class is initialised; LoginFragment uses it as its start URL when the
     * account info URL is enabled.
     */
    protected static final String accountUrl = UrlBuilder.getAccountInfoUrl();
    protected CustomWebView webView;
    /**
     * Start URL, set in onCreateView and first loaded in onViewCreated; subclasses point it at a
     * different page.
     */
    protected String mUrl;
    /**
     * Created in onCreateView over the web view; loads, search callbacks and WebViewClient errors
     * switch its layout state.
     */
    protected ProgressOverlay statusView;

    /**
     * Set after a link is handed to an external browser or on an account launch action; onResume
     * clears it and opens the account check page.
     */
    private boolean reloadOnResume = false;
    /**
     * Read from AccountSettings in onCreateView and passed on to AccountCheckFragment.
     */
    private boolean checkFlag = false;
    /**
     * Null until initBilling and again after onDestroy; startRestore, the billing link handler and
     * the purchase and inventory listeners skip their work while it is null.
     */
    BillingHelper billingHelper;
    // 復元失敗時に購入規約ダイアログを表示するかどうか
    private boolean isPurchaseRestore = false;
    /**
     * Registered in initBilling and unregistered in onDestroy; receives the purchase and restore
     * results.
     */
    private BasePurchaseObserver purchaseObserver;

    /**
     * Use newInstance; the public no-argument constructor stays because the framework recreates
     * fragments through it.
     */
    @Deprecated
    public AccountInfoFragment() {
    }

    public static AccountInfoFragment newInstance() {
        return new AccountInfoFragment();
    }

    /**
     * Cancels the running page fetch, if any, and forgets it; called before each new load and in
     * onDestroy.
     */
    private void cancelSearch() {
        if (contentsLoader != null) {
            contentsLoader.cancel();
            contentsLoader = null;
        }
    }

    /**
     * Routes every link the page opens: special links become app actions, and all others are
     * fetched through loadUrl instead of being loaded by the web view itself.
     */
    protected WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the fragment is no longer valid, returning false lets the web view load the
            // link itself and no app action runs.
            if (isInvalidityFragment()) {
                return false;
            }
            // True is returned for ordinary links too, because loadUrl fetches them and feeds the
            // HTML back in, so the web view never navigates on its own.
            if (!handleOverride(url)) {
                loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the overlay as error; onPageFinished then leaves that state in place.
            statusView.setLayoutState(LayoutState.ERROR);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Keeps an earlier error visible instead of switching back to normal when the failed
            // page still reports finishing.
            if (statusView.getLayoutState() != LayoutState.ERROR) {
                statusView.setLayoutState(LayoutState.NORMAL);
            }
        }

        /**
         * オーバーライドした場合のハンドル処理.
         *
         * @return ハンドル処理をおこなった場合はtrueを返す.
         */
        private boolean handleOverride(String url) {
            // The non-short-circuit | runs all four handlers for every URL, so one link can
            // trigger more than one action; the result is true if any of them handled it.
            return handleStatusChange(url)
                    | handleGoogleWallet(url)
                    | handleBrowser(url)
                    | handleMailer(url);
        }

        private boolean handleStatusChange(String url) {
            Logger.d(TRANSFER_BILLING_TAG, "actionUserStatusChange");
            boolean handled = false;
            final String paramClearTop = "activity://com.sysazo.billing.ui.activity.BillingActivity/cleartop";
            // Matched anywhere in the URL with indexOf, so extra text before or after the marker
            // still counts.
            if (url.indexOf(paramClearTop) != -1) {
                openAccountCheck();
                handled = true;
            }
            return handled;
        }

        private boolean handleGoogleWallet(String url) {
            if (isInvalidityFragment()) return false;

            boolean handled = false;
            Logger.d(TRANSFER_BILLING_TAG, "actionGoogleWallet");
            if (billingHelper != null) {
                // Only URLs containing device are compared against the two exact device links; the
                // billing activity check below runs for any URL that gets past them.
                if (url.indexOf("device") != -1) {
                    final String paramMonthly = "device:billing?type=monthly&invite=";
                    // Exact match only, including the empty invite value; a link with any other
                    // invite value is not treated as the monthly link.
                    if (url.equals(paramMonthly)) {
                        // 月額決済がサポートされるかチェック
                        if (!billingHelper.subscriptionsSupported()) {
                            Logger.d(TRANSFER_BILLING_TAG, "Tag's monthly: Subscriptions not supported on your device yet. Sorry!");
                            // サポートされない場合のダイアログ
                            AccountGoogleUnsupportedDialog dialog = AccountGoogleUnsupportedDialog.createUnsupportedDialog();
                            showDialog(dialog, DialogType.ACCOUNT_GOOGLE_UNSUPPORTED.getRequestCode());
                        } else {
                            // isPurchase false keeps the restore progress message;
                            // isPurchaseRestore true sends a failed or empty restore to the
                            // purchase terms dialog instead of an error.
                            startRestore(false, true);
                        }
                        return true;
                    }
                    final String paramRestore = "device:billing?type=restore";
                    if (url.equals(paramRestore)) {
                        // 復元(リストア)がサポートされるかチェック
                        if (!billingHelper.subscriptionsSupported()) {
                            Logger.d(TRANSFER_BILLING_TAG, "Tag's restore: Subscriptions not supported on your device yet. Sorry!");
                            // サポートされない場合のダイアログ
                            AccountGoogleUnsupportedDialog dialog = AccountGoogleUnsupportedDialog.createUnsupportedDialog();
                            showDialog(dialog, DialogType.ACCOUNT_GOOGLE_UNSUPPORTED.getRequestCode());
                        } else {
                            // Plain restore: a failure shows the restore fail or no-order dialog.
                            startRestore(false, false);
                        }
                        return true;
                    }
                }
                final String paramBilling = "activity://com.sysazo.billing.ui.activity.BillingActivity";
                final String paramBillingRegist = "activity://com.sysazo.billing.ui.activity.BillingActivity?mode=regist";
                // Both billing activity links open this same page again as a new fragment.
                if (url.equals(paramBilling) || url.equals(paramBillingRegist)) {
                    startPage(AccountInfoFragment.newInstance(), false);
                    handled = true;
                }
            }
            return handled;
        }

        private boolean handleBrowser(String url) {
            Logger.d(TRANSFER_BILLING_TAG, "actionBrowser");
            // Starts as true and is cleared only when neither browser form matches.
            boolean handled = true;
            String urlString = null;
            // A link of the form browser:X opens X externally; a link carrying browser=true opens
            // as it stands, since extractBrowserUrl is used here only as a test.
            if (url.startsWith("browser:")) {
                urlString = url.substring("browser:".length());
            } else if (extractBrowserUrl(url) != null) {
                // ブラウザ指定がある場合は元のURLを開く
                urlString = url;
            }
            if (urlString != null) {
                openBrowser(urlString);
            } else {
                handled = false;
            }
            return handled;
        }

        private void openBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            // Returning from the browser then refreshes via the account check page in onResume.
            reloadOnResume = true;
        }

        private boolean handleMailer(String url) {
            Logger.d(TRANSFER_BILLING_TAG, "actionMailer");
            if (url.startsWith("mailto:")) {
                // The body separator is the two-character sequence backslash-n, which
                // buildMailIntent turns into real line breaks.
                Intent intent = buildMailIntent(url, "\\n");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A chooser lets the user pick the mail app, titled with the support mail string.
                startActivity(Intent.createChooser(intent, getString(R.string.support_mail_intent_title)));
                return true;
            }
            return false;
        }

        // Returns the URL without its browser parameter when that parameter parses as true,
        // ignoring case; browser=false or a missing parameter give null.
        private String extractBrowserUrl(String url) {
            String urlString = null;
            if (url != null) {
                String param = StringUtils.getParameter(url, "browser");
                if (param != null) {
                    boolean handled = Boolean.parseBoolean(param);
                    if (handled) {
                        urlString = StringUtils.removeParameter(url, "browser");
                    }
                }
            }
            return urlString;
        }
    };

    /** メールIntentを取得する */
    private Intent buildMailIntent(String url, String body) {
        // Defaults kept for any part the tokenizing below does not reach.
        String mailto = "";
        String subject = "";
        String mailBody = "";
        // Example: mailto:x?subject=Hi%20there&body=A\nB gives the target mailto:x, subject "Hi
        // there" and body A and B on two lines. The parts must come in subject-then-body order,
        // because their names are stripped, not matched. A URL without ? or & makes nextToken
        // throw; that is swallowed, and the intent is built from what was parsed so far.
        try {
            StringTokenizer tokenizer = new StringTokenizer(url, "?");
            mailto = tokenizer.nextToken();
            tokenizer = new StringTokenizer(tokenizer.nextToken(), "&");
            subject = tokenizer.nextToken().replace("subject=", "");
            mailBody = tokenizer.nextToken().replace("body=", "");
        } catch (Exception e) {
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mailto));
        intent.putExtra(Intent.EXTRA_SUBJECT, Uri.decode(subject));
        // The separator is replaced only after percent-decoding, so an encoded backslash-n is also
        // turned into a line break.
        intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(mailBody).replace(body, "\n"));
        return intent;
    }

    /**
     * The fetch in progress, replaced on each loadUrl and cancelled in onDestroy.
     */
    private ContentsSearcher contentsLoader;

    /**
     * baseUrl is the fetched URL, used as both base and history URL so that relative links in the
     * loaded HTML resolve against the page's real address.
     */
    private SearchCallback createSearchCallback(final String baseUrl) {
        return new SearchCallback() {

            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                statusView.setLayoutState(LayoutState.ERROR);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // An empty result shows the error state instead of a blank page.
                if (result.isEmpty()) {
                    statusView.setLayoutState(LayoutState.ERROR);
                } else {
                    if (webView != null) {
                        // The value is the String that onBackgroundParseContents made from the
                        // fetched bytes.
                        webView.loadDataWithBaseURL(baseUrl, (String) result.getValue(), "text/html", "UTF-8", baseUrl);
                    }
                }
            }

            @Override
            public void onSearchStart() {
                statusView.setLayoutState(LayoutState.PROGRESS);
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                statusView.setContentsError(error);
                statusView.setLayoutState(LayoutState.ERROR);
            }

            @Override
            public void onBackgroundParseContents(final SearchResult result) {
                // Converts the fetched bytes to a UTF-8 String, which onSearchFinish casts back to
                // String.
                if (result.hasValue()) {
                    byte[] value = (byte[]) result.getValue();
                    try {
                        result.setValue(new String(value, "UTF-8"));
                        return;
                    } catch (UnsupportedEncodingException e) {
                        /* Pass through */
                    }
                }
                // No bytes, or a failed decode, leave a null value.
                result.setValue(null);
            }
        };
    }

    /**
     * Sets this fragment as the dialog's target with the request code, which onClickDialogFragment
     * maps back to a DialogType.
     */
    protected void showDialog(BaseDialogFragment dialog, int dialogType) {
        Logger.d(TRANSFER_BILLING_TAG, "showDialog:" + dialog);
        dialog.setTarget(this, dialogType);
        showDialogFragment(dialog, dialogType);
    }

    /**
     * Cancels any earlier fetch before starting the new one; a malformed URL shows the error state
     * without fetching.
     */
    protected void loadUrl(String url) {
        cancelSearch();
        contentsLoader = new ContentsSearcher();
        contentsLoader.setCallback(createSearchCallback(url));
        try {
            contentsLoader.search(getActivity(), new URL(url));
        } catch (MalformedURLException e) {
            statusView.setLayoutState(LayoutState.ERROR);
        }
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    /**
     * isPurchase only picks the progress message; isPurchaseRestore is stored so that the observer
     * shows the terms dialog when this restore fails.
     */
    protected void startRestore(final boolean isPurchase, boolean isPurchaseRestore) {
        if (isInvalidityFragment() || billingHelper == null) return;
        Logger.d(TRANSFER_BILLING_TAG, "startRestoreGoogleWallet:");

        this.isPurchaseRestore = isPurchaseRestore;

        // The non-cancelable progress dialog is shown before the inventory query starts, and it
        // stays up until a result handler or onDestroy dismisses it by tag.
        post(new Runnable() {
            @Override
            public void run() {
                // プログレスダイアログ
                int id = isPurchase ? R.string.dialog_account_google_purchase_progress_message : R.string.dialog_account_google_restore_progress_message;
                ProgressDialogFragment dialog = ProgressDialogFragment.newInstanceWithMessage(getString(id));
                dialog.setCancelable(false);
                showDialog(dialog, DialogType.PROGRESS.getRequestCode());
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        }, true);
    }

    @Override
    public BackKeyAction onBackKeyPressed() {
        getPageActivity().onPageBackKeyPressed();
        // The back key always removes this page from the stack after notifying the page activity.
        return BackKeyAction.STACK_REMOVE;
    }

    // 月額課金関連の処理

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the request code that launchMonthlySubscription passes to launchPurchaseFlow;
        // other activity results are ignored here.
        if (requestCode == 10001) {
            Logger.d(TRANSFER_BILLING_TAG, "onActivityResult:resultCode=" + requestCode + ", resultCode=" + resultCode);
            // Pass on the activity result to the helper for handling
            if (billingHelper != null) {
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the helper
                    Logger.d(TRANSFER_BILLING_TAG, "onActivityResult not handled by IABUtil.");
                } else {
                    Logger.d(TRANSFER_BILLING_TAG, "onActivityResult handled by IABUtil.");
                }
            }
        }
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialog, int dialogType, int which) {
        final DialogType dialogTypeEnum = DialogType.fromRequestCode(dialogType);
        Logger.d(TRANSFER_BILLING_TAG, "onClickDialogFragment:" + dialogTypeEnum);
        switch (dialogTypeEnum) {
            // 月額購入利用規約ダイアログ
            case ACCOUNT_GOOGLE_PURCHASE_TERM:
                // Only the positive button of the terms dialog starts the purchase; other buttons
                // and dialog types do nothing.
                if (dialog instanceof AccountGooglePurchaseTermDialog) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            launchMonthlySubscription();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialog, int dialogType) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialog, int dialogType) {
    }

    @Override
    public void onShowDialogFragment(BaseDialogFragment dialog, int dialogType) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(getString(R.string.actionbar_button_account_info));
        this.checkFlag = AccountSettings.getInstance().getCheckFlag();

        View view = inflater.inflate(R.layout.account_info_layout, container, false);

        mUrl = UrlBuilder.getAccountInfoUrl();

        webView = (CustomWebView) view.findViewById(R.id.contents_webview);
        webView.setWebViewClient(webViewClient);
        // The overlay must exist before loadUrl runs in onViewCreated, because the search
        // callbacks update it.
        statusView = new ProgressOverlay(view, webView);

        // Registers the purchase observer and starts the billing helper's setup for this view.
        initBilling();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the fetch stops a late result from loading into the destroyed page.
        cancelSearch();

        PurchaseObserverRegistry.unregister(purchaseObserver);
        if (billingHelper != null) {
            billingHelper.dispose();
            // With the helper nulled, the pending listeners and startRestore return early.
            billingHelper = null;
            // Removes a progress dialog that an unfinished restore left open.
            BaseDialogFragment.dismissDialog(getBaseActivity().getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
        }
    }

    @Override
    public void onIntentAppLaunchAction(AppLaunchAction action) {
        // An account or carrier-account launch action marks the page for a refresh through the
        // account check page on the next resume.
        if (action.getLaunchType() == LaunchType.ACCOUNT || action.getLaunchType() == LaunchType.ACCOUNT_CARRIER) {
            reloadOnResume = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
        // The flag is cleared before the page opens, so each trigger causes only one refresh.
        if (reloadOnResume) {
            reloadOnResume = false;
            openAccountCheck();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // JavaScript and automatic windows stay off for the account page; on API 17 and below the
        // old password saving is also switched off.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setSavePassword(false);
        }
        // The first fetch starts only here, after onCreateView has set mUrl, webView and
        // statusView.
        loadUrl(mUrl);
    }

    private void launchMonthlySubscription() {
        Logger.d(TRANSFER_BILLING_TAG, "executeSubscriptionMonthly()");
        // Without an activity no purchase flow can be launched.
        if (getActivity() == null) return;

        // 10001 must match the request code checked in onBaseActivityResult, which forwards the
        // result to the helper.
        billingHelper.launchPurchaseFlow(getActivity(), AdProperty.getSubscription(), "subs", 10001, purchaseListener, null);
    }

    // Callback for when a billing purchase is finished...
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.d(TRANSFER_BILLING_TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);
            // Returns early once onDestroy has nulled the helper; otherwise this listener only
            // logs the outcome.
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            Logger.d(TRANSFER_BILLING_TAG, "Purchase successful.");
        }
    };

    /**
     * Must run while the fragment is attached, because the helper is built from getActivity().
     */
    protected void initBilling() {
        // Create the helper
        purchaseObserver = new PurchaseObserver();
        PurchaseObserverRegistry.register(purchaseObserver);

        billingHelper = new TransferBillingHelper(getActivity());
        billingHelper.enableDebugLogging(true);

        // start setup.
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // The setup result is only checked; nothing further happens on success.
                if (!result.isSuccess()) {
                    return;
                }
                if (billingHelper == null) {
                    return;
                }
            }
        });
    }

    protected void openAccountCheck() {
        // checkFlag is the value read in onCreateView.
        startPage(AccountCheckFragment.newInstance(checkFlag), false);
    }

    /**
     * Turns purchase and restore results from the registry into the account check page or a
     * dialog, after removing the progress dialog.
     */
    class PurchaseObserver extends BasePurchaseObserver {

        @Override
        protected void onPurchaseResult(final BillingEvent.Result state, String type) {
            // ダイアログを消去
            post(new Runnable() {
                @Override
                public void run() {
                    BaseDialogFragment.dismissDialog(getBaseActivity().getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
                }
            }, false);

            // An error and a missing order both show the same purchase fail dialog.
            switch (state) {
                case BILLING_RESULT_OK:
                    Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Purchase:BILLING_RESULT_OK");
                    //１度アカウント情報を確認
                    openAccountCheck();
                    break;
                case BILLING_RESULT_ERROR:
                    Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Purchase:BILLING_RESULT_ERROR");
                    AccountGooglePurchaseFailDialog dialog = AccountGooglePurchaseFailDialog.createPurchaseFailDialog();
                    showDialog(dialog, DialogType.ACCOUNT_GOOGLE_PURCHASE_FAIL.getRequestCode());
                    break;
                case BILLING_NO_ORDER:
                    Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Purchase:BILLING_NO_ORDER");
                    AccountGooglePurchaseFailDialog dialog2 = AccountGooglePurchaseFailDialog.createPurchaseFailDialog();
                    showDialog(dialog2, DialogType.ACCOUNT_GOOGLE_PURCHASE_FAIL.getRequestCode());
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onRestoreResult(final BillingEvent.Result state, String type) {
            // Only subscription restores are handled; for other types the progress dialog stays as
            // is.
            if (!type.equals("subs")) {
                return;
            }

            // ダイアログを消去
            post(new Runnable() {
                @Override
                public void run() {
                    BaseDialogFragment.dismissDialog(getBaseActivity().getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
                }
            }, false);

            switch (state) {
                case BILLING_RESULT_OK:
                    Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Restore:BILLING_RESULT_OK");
                    //１度アカウント情報を確認
                    openAccountCheck();
                    break;
                case BILLING_RESULT_ERROR:
                    // For a restore started from the monthly link, an error or a missing order
                    // leads to the purchase terms dialog instead of a failure dialog.
                    if (isPurchaseRestore) {
                        // 復元失敗→購入確認ダイアログ
                        showDialog(AccountGooglePurchaseTermDialog.createTermDialog(), DialogType.ACCOUNT_GOOGLE_PURCHASE_TERM.getRequestCode());
                    } else {
                        Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Restore:BILLING_RESULT_ERROR");
                        // 復元失敗ダイアログ
                        AccountGoogleRestoreFailDialog dialog = AccountGoogleRestoreFailDialog.createRestoreFailDialog();
                        showDialog(dialog, DialogType.ACCOUNT_GOOGLE_RESTORE_FAIL.getRequestCode());
                    }
                    break;
                case BILLING_NO_ORDER:
                    if (isPurchaseRestore) {
                        // 復元失敗→購入確認ダイアログ
                        showDialog(AccountGooglePurchaseTermDialog.createTermDialog(), DialogType.ACCOUNT_GOOGLE_PURCHASE_TERM.getRequestCode());
                    } else {
                        Logger.d(TRANSFER_BILLING_TAG, "PurchaseObserver:Restore:BILLING_NO_ORDER");
                        // 復元失敗(注文なし)ダイアログ
                        AccountGoogleRestoreNoOrderDialog dialog = AccountGoogleRestoreNoOrderDialog.createRestoreNoOrderDialog();
                        showDialog(dialog, DialogType.ACCOUNT_GOOGLE_RESTORE_NO_ORDER.getRequestCode());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the query started by startRestore; it returns early after onDestroy or on a failed
     * query and otherwise only logs.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.d(TRANSFER_BILLING_TAG, "Query inventory finished.");
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }

            Logger.d(TRANSFER_BILLING_TAG, "Query inventory was successful.");
            Logger.d(TRANSFER_BILLING_TAG, "Initial inventory query finished.");
        }
    };
}
