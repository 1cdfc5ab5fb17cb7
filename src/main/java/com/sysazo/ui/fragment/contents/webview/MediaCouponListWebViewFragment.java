/*
 * A WebViewFragment that always enables JavaScript and takes its title from the page. Links
 * starting with the configured coupon prefix are handed to another app through an ACTION_VIEW
 * intent, and other links get the base client's handling. The client it installs replaces the one
 * set by the base onCreateView.
 */
package com.sysazo.ui.fragment.contents.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysazo.property.AdProperty;

/**
 * お得クーポン一覧画面のWeb画面.
 */
public class MediaCouponListWebViewFragment extends WebViewFragment {

    /**
     * A null title makes the base onPageFinished use the page title. The key must match the one
     * the base getArgs reads.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewArgs args = new WebViewArgs();
        args.mUrl = url;
        args.mTitle = null;
        args.javaScriptEnabled = true;

        Bundle bundle = new Bundle();
        bundle.putSerializable("WebViewFragment.BUNDLE_KEY_VALUE", args);

        MediaCouponListWebViewFragment fragment = new MediaCouponListWebViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An anonymous subclass of the inner client, so it is bound to this fragment and can call the
     * base scheme handling through super.
     */
    private WebViewClient webViewClient = new WebViewFragmentClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(AdProperty.getCouponUrlPrefix())) {
                // クーポンURLは外部アプリで開く
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getActivity().startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflate, container, savedInstanceState);
        // Must run after super.onCreateView, which creates webView and installs the default client
        // that this replaces.
        webView.setWebViewClient(webViewClient);
        return root;
    }
}
