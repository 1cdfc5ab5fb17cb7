/*
 * Loads a page in a WebView and turns notifications from the page into My Rail registration.
 * onCreateView builds the view, client and progress overlay, and onViewCreated starts the load
 * with optional extra headers. On pages whose URL contains "commuter/regist", a page script
 * function is called when loading finishes. A webviewcontrol URL with host commuter carries a JSON
 * query that is parsed into rail items and offered in a register dialog. A positive click there
 * registers the rails through MyRailActions behind a progress dialog, and the result callback
 * shows a completion dialog for the same rails.
 */
package com.sysazo.ui.fragment.contents.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AccountSettings;
import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.DialogFragmentListener;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailItem;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.ui.widget.LoadStateHolder;
import com.sysazo.ui.widget.ProgressOverlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web画面フラグメント.
 * 
 */
public class CommuterWebViewFragment extends BasePageFragment implements DialogFragmentListener {

    /**
     * Set in onCreateView and set to null in onDestroy, so the lifecycle methods check it first.
     */
    protected CustomWebView webView;
    /**
     * Created in onCreateView; the client callbacks and startWeb use it without a null check, so
     * they depend on that having run.
     */
    private ProgressOverlay statusController;
    /**
     * Filled lazily by getArgs; the client reads this field directly.
     */
    private CommuterWebViewArgs args;
    /**
     * Refreshed on every startWeb, but only the initial load passes it, because WebView.reload
     * takes no headers.
     */
    private Map<String, String> extraHeaders;

    private CommuterWebViewClient webViewClient = new CommuterWebViewClient();

    /**
     * Serializable so it can be stored in the argument bundle. A null mTitle means the action bar
     * title is taken from the loaded page.
     */
    protected final static class CommuterWebViewArgs implements Serializable {
        String mUrl;
        String mTitle;
    }

    protected class CommuterWebViewClient extends NavigationWebViewClient {

        /**
         * An ERROR state stays in place here. Only a later startWeb call, through its
         * setLayoutState(PROGRESS) check, can leave it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (statusController.getLayoutState() != LoadStateHolder.LayoutState.ERROR) {
                statusController.setLayoutState(LoadStateHolder.LayoutState.NORMAL);
            }
            String title = view.getTitle();
            if (args.mTitle == null && !TextUtils.isEmpty(title)) {
                setupActionBar(title);
            }
            // This is a substring test, so any URL containing that text, even in its query,
            // triggers the script call.
            if (url.contains("commuter/regist")) {
                view.loadUrl("javascript:controlWebview();");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (statusController.getLayoutState() != LoadStateHolder.LayoutState.ERROR) {
                statusController.setLayoutState(LoadStateHolder.LayoutState.PROGRESS);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Sets ERROR for every reported error; the start and finish callbacks then leave that
            // state alone.
            statusController.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // webviewcontrolスキームはページからの通知として扱う
            if (url.startsWith("webviewcontrol")) {
                // For a URL with host "commuter" and a query parameter "query" holding JSON, the
                // decoded parameter goes to parseRails. Any webviewcontrol URL returns true, so
                // the WebView never navigates to it, even for another host or an empty rail list.
                Uri uri = Uri.parse(url);

                if (TextUtils.equals(uri.getHost(), "commuter")) {
                    String query = uri.getQueryParameter("query");
                    ArrayList<MyRailItem> items = parseRails(query);
                    if (!items.isEmpty()) {
                        showRegisterDialog(items);
                    }
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * Uses the same request code as showAddDialog; onClickDialogFragment tells the two apart
     * through the dialog's isRegister.
     */
    private void showRegisterDialog(ArrayList<MyRailItem> items) {
        showDialogFragment(CommuterMyRailDialogFragment.newInstance(items, true),
                DialogType.ADD_MY_RAIL_FROM_COMMUTER.getRequestCode());
    }

    private void showAddDialog(ArrayList<MyRailItem> items) {
        showDialogFragment(CommuterMyRailDialogFragment.newInstance(items, false),
                DialogType.ADD_MY_RAIL_FROM_COMMUTER.getRequestCode());
    }

    /**
     * Uses the same bundle key string as WebViewFragment.
     */
    private CommuterWebViewArgs getArgs() {
        if (args == null) {
            args = (CommuterWebViewArgs) getArguments().getSerializable(
                    "WebViewFragment.BUNDLE_KEY_VALUE");
        }
        return args;
    }

    public static CommuterWebViewFragment newInstance(String url, String title) {
        CommuterWebViewArgs args = new CommuterWebViewArgs();
        args.mUrl = url;
        args.mTitle = title;

        Bundle bundle = new Bundle();
        bundle.putSerializable("WebViewFragment.BUNDLE_KEY_VALUE", args);

        final CommuterWebViewFragment fragment = new CommuterWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The callback is set on the shared MyRailActions instance before the request starts. The add
     * result closes the progress dialog and shows the completion dialog with the same rails,
     * whatever the result value. The cast holds because the rails come from getRailList.
     */
    private void registerRails(final List<MyRailItem> rails) {
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstanceWithMessage(getString(R.string.commuter_my_rail_progress));
        final MyRailActions.Callback registerCallback = new MyRailActions.Callback() {

            @Override
            public void onMyRailDeleteResult(int type, List<MyRailItem> rails) {
            }

            @Override
            public void onMyRailAddResult(int result) {
                progressDialog.dismiss();
                showAddDialog((ArrayList<MyRailItem>) rails);
            }
        };

        MyRailActions.getInstance().setCallback(registerCallback);
        MyRailActions.getInstance().registerMyRails(getActivity(), rails, null, false);
        showDialogFragment(progressDialog, DialogType.PROGRESS.getRequestCode());
    }

    /**
     * Expects {"rails":[{"rName","rId","nId"}...]}. optString returns an empty string for a
     * missing key, so entries lacking any field are skipped, as are entries whose nId does not
     * resolve to a station. An item equal to one already added, by MyRailItem.equals, is dropped.
     * A null query or a missing "rails" array gives an empty list. On a JSONException, the items
     * collected before the bad entry are returned.
     */
    private ArrayList<MyRailItem> parseRails(String query) {
        ArrayList<MyRailItem> result = new ArrayList<MyRailItem>();
        if (query == null) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(query);
            JSONArray rails = json.optJSONArray("rails");
            for (int i = 0; rails != null && i < rails.length(); i++) {
                JSONObject rail = rails.getJSONObject(i);
                String railName = rail.optString("rName");
                String railId = rail.optString("rId");
                String nodeId = rail.optString("nId");
                NodeData node = LocalStationProvider.getStation(getActivity(), nodeId);
                if (!TextUtils.isEmpty(railName) && !TextUtils.isEmpty(railId) && !TextUtils.isEmpty(nodeId) && node != null) {
                    MyRailItem item = new MyRailItem(railId, railName, node);
                    if (!result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    private synchronized void startWeb(boolean isReload) {
        if (statusController.setLayoutState(LoadStateHolder.LayoutState.PROGRESS)) {
            webView.getSettings().setJavaScriptEnabled(true);

            // window.openは無効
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

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName() + "." + getArgs().mUrl;
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment dialogFragment, int type) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment dialogFragment, int type, int which) {
        if (DialogType.fromRequestCode(type) == DialogType.ADD_MY_RAIL_FROM_COMMUTER) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (dialogFragment instanceof CommuterMyRailDialogFragment) {
                    CommuterMyRailDialogFragment fragment = (CommuterMyRailDialogFragment) dialogFragment;
                    if (fragment.isRegister()) {
                        registerRails(fragment.getRailList());
                    }
                }
            }
        }
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment dialogFragment, int type) {
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
            Bundle savedInstanceState) {
        // Calling getArgs here fills the args field that the client callbacks later read directly.
        final CommuterWebViewArgs args = getArgs();

        View root = inflate.inflate(R.layout.fragment_contents_webview_layout,
                container, false);
        setupActionBar(args.mTitle);

        webView = (CustomWebView) root.findViewById(R.id.contents_webview);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        statusController = new ProgressOverlay(root, webView);
        // The overlay's reload button calls startWeb(true), which reuses the current page rather
        // than the argument URL.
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
        // clearCache(true) also removes disk files. Setting the field to null afterwards makes any
        // later onPause or onResume skip the destroyed view.
        if (webView != null) {
            // キャッシュクリア
            webView.clearCache(true);
            webView.destroy();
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
    public void onShowDialogFragment(BaseDialogFragment dialogFragment, int type) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only here, after onCreateView has created statusController.
        startWeb(false);
    }
}
