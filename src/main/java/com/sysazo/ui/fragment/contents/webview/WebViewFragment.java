/*
 * Shows a page from the fragment arguments in a WebView, with optional extra request headers. A
 * ProgressOverlay shows progress and errors and offers a reload button. The client handles the
 * link prefixes newwindow:, backpage: and browser:. newInstanceWithOptions and createArgs build
 * the arguments under one bundle key, and getArgs reads them lazily. Subclasses can change the
 * client through createWebViewClient and the cache clearing through shouldClearCache.
 */
package com.sysazo.ui.fragment.contents.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AccountSettings;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.ConfirmExternalLinkDialogFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.ProgressOverlay;

import java.io.Serializable;
import java.util.Map;

/**
 * Web画面フラグメント.
 * 
 */
public class WebViewFragment extends BasePageFragment {

    protected CustomWebView webView;
    /**
     * Created in onCreateView; the client callbacks and startWeb use it without a null check.
     */
    private ProgressOverlay statusController;
    private WebViewArgs args;
    /**
     * Only the initial load passes these; reload cannot send them.
     */
    private Map<String, String> extraHeaders;

    /**
     * javaScriptEnabled defaults to false; createArgs fills all three fields.
     */
    public static final class WebViewArgs implements Serializable {
        String mUrl;
        String mTitle;
        boolean javaScriptEnabled = false;

        protected WebViewArgs() {
        }
    }

    public class WebViewFragmentClient extends NavigationWebViewClient {

        protected WebViewFragmentClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // An ERROR state is not overwritten when loading finishes; only a successful startWeb
            // call moves it to PROGRESS.
            if (statusController.getLayoutState() != LoadStateHolder.LayoutState.ERROR) {
                statusController.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
            }
            String title = view.getTitle();
            // Reads the args field directly; it is filled because onCreateView calls getArgs
            // first.
            if (args.mTitle == null && !TextUtils.isEmpty(title)) {
                setupActionBar(title);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            statusController.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: with a base URL whose scheme and host are https and h, "newwindow:"
            // followed by an HTTPS URL on host H counts as the same origin. That opens a new
            // WebViewFragment page with the same title and JavaScript off, while other hosts load
            // in this view. Any exception is logged and the link is still consumed.
            if (url.startsWith("newwindow:")) {
                try {
                    String startUrl = url.substring("newwindow:".length());
                    if (isSameOrigin(startUrl, getArgs().mUrl)) {
                        startPage(newInstance(startUrl, getArgs().mTitle), false);
                    } else {
                        view.loadUrl(startUrl);
                    }
                } catch (Exception e) {
                    Log.w("WebViewFragment", "Failed to open newwindow link", e);
                }
            } else if (url.startsWith("backpage:")) {
                // The link is consumed even when going back is not allowed.
                if (isEnableBackPage()) {
                    backPage();
                }
            } else if (url.startsWith("browser:")
                    && AppProperty.isExternalBrowserEnabled(getActivity())
                    && url.contains("/faq/")) {
                String startUrl = url.substring("browser:".length());
                ConfirmExternalLinkDialogFragment fragment = ConfirmExternalLinkDialogFragment.createWithUrl(startUrl);
                showDialogFragment(fragment, DialogType.EXTERNAL_LINK_CONFIRM.getRequestCode());
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Every handled prefix returns true, so the WebView never loads the prefixed URL
            // itself.
            return true;
        }
    }

    /**
     * Compares only scheme and host, ignoring case and port. A null input, or a base with no host
     * or scheme, gives false.
     */
    private static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseHost.equalsIgnoreCase(target.getHost())
                && baseScheme != null && baseScheme.equalsIgnoreCase(target.getScheme());
    }

    private WebViewArgs getArgs() {
        if (args == null) {
            args = (WebViewArgs) getArguments().getSerializable(
                    "WebViewFragment.BUNDLE_KEY_VALUE");
        }
        return args;
    }

    /**
     * JavaScript is off for pages made here, including those opened by newwindow links.
     */
    public static WebViewFragment newInstance(String url, String title) {
        return newInstanceWithOptions(url, title, false);
    }

    public static WebViewFragment newInstanceWithOptions(String url, String title, boolean javaScriptEnabled) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("WebViewFragment.BUNDLE_KEY_VALUE", createArgs(url, title, javaScriptEnabled));

        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected static WebViewArgs createArgs(String url, String title, boolean javaScriptEnabled) {
        WebViewArgs args = new WebViewArgs();
        args.mUrl = url;
        args.mTitle = title;
        args.javaScriptEnabled = javaScriptEnabled;
        return args;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private synchronized void startWeb(boolean isReload) {
        // Settings and loading are applied only when the overlay accepts PROGRESS. isReload true
        // reloads the current page; false loads the argument URL, with headers when there are any.
        if (statusController.setLayoutState(LoadStateHolder.LayoutState.PROGRESS)) {
            // JavaScriptの有効/無効は引数の指定に従う
            webView.getSettings().setJavaScriptEnabled(getArgs().javaScriptEnabled);

            // webViewでjavascriptのwindow.openが行われた場合は新しく遷移させない
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // パスワード保存を無効
            webView.getSettings().setSavePassword(false);

            // 読み込み時に付与する追加ヘッダー
            extraHeaders = AccountSettings.getInstance().getExtraHeaders(getActivity());

            if (isReload) {
                webView.reload();
            } else {
                if (extraHeaders != null) {
                    webView.loadUrl(getArgs().mUrl, extraHeaders);
                } else {
                    webView.loadUrl(getArgs().mUrl);
                }
            }
        }
    }

    /**
     * A hook for subclasses; onCreateView installs whatever this returns.
     */
    protected WebViewClient createWebViewClient() {
        return new WebViewFragmentClient();
    }

    /**
     * true makes onDestroy clear disk cache files as well as memory.
     */
    protected boolean shouldClearCache() {
        return true;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName() + "." + getArgs().mUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
            Bundle savedInstanceState) {
        // Fills the args field before any client callback reads it.
        final WebViewArgs args = getArgs();

        View root = inflate.inflate(R.layout.fragment_contents_webview_layout,
                container, false);
        setupActionBar(args.mTitle);

        webView = (CustomWebView) root.findViewById(R.id.contents_webview);
        webView.setWebViewClient(createWebViewClient());

        statusController = new ProgressOverlay(root, webView);
        statusController.setActionButton(R.string.common_reload,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWeb(true);
                    }
                });

        return root;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // キャッシュクリア
            webView.clearCache(shouldClearCache());
            webView.destroy();
            // Setting this to null makes any later onPause or onResume skip the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause runs the fragment first, then the WebView; onResume uses the reverse order.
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after onCreateView has set up webView and statusController.
        startWeb(false);
    }
}
