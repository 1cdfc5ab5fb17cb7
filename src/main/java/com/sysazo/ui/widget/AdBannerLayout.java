/*
 * Shows an ad banner in one of two ways: an HTML banner fetched from a URL and rendered in a
 * WebView, or an SDK banner loaded into a PublisherAdView. In loadBanner a stored SearchResult is
 * reused; if there is none, and ads are enabled and not removed, ContentsSearcher fetches the URL.
 * Its callback decodes the bytes to a UTF-8 string in the background, then onSearchFinish stores
 * the result and updateBanner rebuilds the WebView. Empty, undecodable or failed results hide the
 * whole layout. requestAd swaps in a fresh PublisherAdView targeted by JSON key/value pairs and
 * the last known location. onPause cancels the fetch and stops loading, and onDestroy tears the
 * WebView down.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.location.LocationProvider;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.property.AdProperty;
import com.sysazo.property.AdProperty.AdBannerPosition;
import com.sysazo.property.AppProperty;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class AdBannerLayout extends FrameLayout {
    /**
     * Current SDK banner; requestAd replaces it and updateBanner leaves it in place.
     */
    private PublisherAdView adView;
    private WebView webView;
    /**
     * Kept so that onPause can cancel the fetch that loadBanner started.
     */
    private ContentsSearcher adRequest;
    /**
     * Latest fetch result; after the background parse its value is either the HTML String or null.
     */
    private SearchResult adBanner;

    private final Handler mHandler = new Handler();
    /**
     * Built in both constructors; requestAd reads its last known location.
     */
    private final LocationProvider locationProvider;

    public AdBannerLayout(Context context) {
        super(context);
        locationProvider = new LocationProvider(context);
    }

    public AdBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        locationProvider = new LocationProvider(context);
    }

    /**
     * True once a result has been stored by the fetch or by setAdBannerValue, even an empty one,
     * so loadBanner re-renders it instead of fetching again.
     */
    private boolean hasAdBanner() {
        return adBanner != null;
    }

    // HTTP(S)のリンクは外部ブラウザで開く
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean urlLoading = false;

            if (url != null
                    && (url.startsWith("https://") || url.startsWith("http://"))) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
                urlLoading = true;
            }

            return urlLoading;
        }
    };

    /**
     * Handles pages that open a new window, which setSupportMultipleWindows(true) in setUpWebView
     * allows. The new WebView gets webViewClient, so its first http(s) load goes to the external
     * app.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            boolean createWindow = false;

            try {
                if (resultMsg.obj != null
                        && resultMsg.obj instanceof WebView.WebViewTransport) {
                    WebView webView = new WebView(getContext());
                    webView.setWebViewClient(webViewClient);

                    WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
                    webViewTransport.setWebView(webView);

                    // Sent only after setWebView, so the page that asked for the window receives
                    // the new WebView; any Throwable leaves createWindow false and no window
                    // opens.
                    resultMsg.sendToTarget();
                    createWindow = true;
                }
            } catch (Throwable e) {
                // 新規ウィンドウが作成できない場合は何もしない
            }
            return createWindow;
        }
    };

    /**
     * 広告の取得結果を受け取るリスナーを生成する
     * @return 広告取得リスナー
     */
    private SearchCallback createSearchListener() {
        // Start and cancel are ignored. Content errors and failures hide the whole layout.
        // onBackgroundParseContents runs before onSearchFinish, which only stores and renders.
        return new SearchCallback() {

            @Override
            public void onSearchCancel() {
                // 処理する必要なし
            }

            @Override
            public void onSearchStart() {
                // 処理する必要なし
            }

            @Override
            public void onSearchContentsError(ContentsError error) {
                setVisibility(GONE);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                setVisibility(GONE);
            }

            // バックグラウンドで処理させるためにここで処理
            @Override
            public void onBackgroundParseContents(SearchResult searchResult) {
                // When contents exist the value is treated as a byte array and replaced with its
                // UTF-8 string. With no contents, or an unsupported charset, the value becomes
                // null, which getAdContents reads as no HTML, so updateBanner hides the layout.
                if (searchResult.hasContents()) {
                    byte[] bytes = (byte[]) searchResult.getValue();
                    try {
                        String contents = new String(bytes, "UTF-8");
                        searchResult.setValue(contents);
                    } catch (UnsupportedEncodingException e) {
                        searchResult.setValue(null);
                    }
                } else {
                    searchResult.setValue(null);
                }
            }

            @Override
            public void onSearchFinish(SearchResult searchResult) {
                // Stored even when empty; updateBanner decides between showing and hiding.
                adBanner = searchResult;
                updateBanner();
            }
        };
    }

    /**
     * Dereferences adBanner, so it must be non-null; updateBanner checks that first. Any value
     * that is not a String yields null.
     */
    private String getAdContents() {
        SearchResult result = adBanner;
        Object value = result.getValue();
        if (value != null && value instanceof String) {
            return (String) adBanner.getValue();
        }
        return null;
    }

    /**
     * Stops and destroys the current WebView. It also clears the webViewClient field that
     * setUpWebView and onCreateWindow pass to new WebViews.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        webViewClient = null;
    }

    /**
     * 広告を表示するかを返す
     * @return 広告を表示する場合true
     */
    private boolean isShow() {
        // Gates only the network fetch in loadBanner; updateBanner and requestAd do not check it.
        return AppProperty.isAdEnabled(getContext())
                && !AppProperty.isAdRemoved(getContext());
    }

    /**
     * Publisher広告用ViewにAdSizeを設定する.
     *
     * @param adPosition 設置ポジション
     */
    private void setUpSDKBannerView(AdBannerPosition adPosition) {
        // A new view on each call, sized and given an ad unit id looked up by position.
        this.adView = new PublisherAdView(getContext());
        this.adView.setAdSizes(adPosition.getAdSize());
        this.adView.setAdUnitId(getContext().getString(AdProperty.getAdUnitIdResId(adPosition)));
    }

    /**
     * WebViewにプロパティを設定する.
     *
     * @param html 広告HTML
     */
    private void setUpWebView(String html) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root of the layout resource must be a WebView;
        // updateBanner sets its size later.
        webView = (WebView) inflater.inflate(R.layout.cmn_ad_banner_layout, null);
        webView.setFocusable(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(webViewClient); // HTTP(S)のリンクを外部ブラウザで開くクライアント設定
        webView.getSettings().setJavaScriptEnabled(true); // JSは有効に設定
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setSupportMultipleWindows(true);
        // Relative URLs in the ad HTML resolve against the base URL from AdProperty; the empty
        // last argument sets the history URL.
        webView.loadDataWithBaseURL(
                AdProperty.getAdBaseUrl(),
                html,
                "text/html",
                "UTF-8",
                "");
    }

    /**
     * 広告データを開く.
     */
    public void updateBanner() {
        // Hides the layout when there is no result or it is empty, and again when the decoded HTML
        // is null or "".
        if (adBanner == null || adBanner.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        String html = getAdContents();
        if (TextUtils.isEmpty(html)) {
            setVisibility(GONE);
            return;
        }

        // Removes and destroys only the previous WebView; an SDK banner added by requestAd stays
        // as a child.
        if (getChildCount() > 0) {
            removeView(webView);
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
            }
        }

        setUpWebView(html);

        // 広告の高さを画面の高さの1/9にする
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            getLayoutParams().width, outMetrics.heightPixels / 9);
                    webView.setLayoutParams(params);
                }
            }
        }
        addView(webView);
    }

    /**
     * Publisher広告表示処理.
     *
     * @param adPosition 広告表示位置
     * @param adInfo     広告情報
     */
    public void requestAd(AdBannerPosition adPosition, JSONObject adInfo) {
        // Removes both kinds of banner and destroys them before building the new PublisherAdView.
        if (getChildCount() > 0) {
            removeView(webView);
            removeView(adView);
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
            if (adView != null) {
                adView.destroy();
            }
        }
        setUpSDKBannerView(adPosition);

        // 広告リクエスト
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // Each top-level key of adInfo becomes a custom targeting key, with optString turning the
        // value into text, e.g. {"area":13} gives area="13".
        Iterator<String> it = adInfo.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value = adInfo.optString(key);
            builder.addCustomTargeting(key, value);
        }

        // 位置情報を追加
        Location location = locationProvider.getLastLocation();
        // Location targeting is added only when the provider has a last known location.
        if(location != null) {
            builder.setLocation(location);
        }

        // 広告リクエスト
        adView.loadAd(builder.build());

        // 広告リクエストリスナ
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // 処理なし
            }

            // Hides only the PublisherAdView; the layout itself stays visible, unlike on the HTML
            // path.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // 広告表示に失敗した場合View自体を非表示に
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                // 処理なし
            }

            @Override
            public void onAdOpened() {
                // 処理なし
            }

            @Override
            public void onAdLoaded() {
                // 処理なし
            }
        });
        // Added with default FrameLayout params after the request has started.
        addView(adView);
    }

    /**
     * URLから取得した広告HTMLを表示する.
     *
     * @param url 広告HTMLのURL
     */
    public void loadBanner(String url) {
        // The url is used only when no result is stored yet. A malformed URL starts no request and
        // leaves visibility unchanged.
        if (hasAdBanner()) {
            updateBanner();
        } else {
            if (isShow()) {
                // A new searcher on each fetch; only the latest one can be cancelled by onPause.
                adRequest = new ContentsSearcher();
                adRequest.setCallback(createSearchListener());
                URL urlObj = null;
                try {
                    urlObj = new URL(url);
                } catch (MalformedURLException e) {
                }
                if (urlObj != null) {
                    adRequest.search(getContext(), urlObj);
                }
            }
        }
    }

    public void onDestroy() {
        releaseWebView();
    }

    /**
     * Cancelling fires the callback's empty onSearchCancel, so nothing is stored; the WebView is
     * only stopped, not destroyed.
     */
    public void onPause() {
        if (adRequest != null) {
            adRequest.cancel();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Lets the caller supply a result directly; loadBanner then calls updateBanner without
     * fetching, and only a String value is shown.
     */
    public void setAdBannerValue(SearchResult result) {
        adBanner = result;
    }
}
