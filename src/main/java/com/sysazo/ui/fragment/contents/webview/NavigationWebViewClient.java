package com.sysazo.ui.fragment.contents.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web画面の遷移を扱うクライアント.<br>
 * http(s) pages load in the WebView; "browser:&lt;url&gt;" opens &lt;url&gt; in an outside
 * browser; any other scheme (mailto:, tel:, market:, ...) goes to the app that handles it.
 */
public class NavigationWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("browser:")) {
            startView(view, url.substring("browser:".length()));
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        startView(view, url);
        return true;
    }

    private void startView(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 開けるアプリが無い場合は何もしない
        }
    }
}
