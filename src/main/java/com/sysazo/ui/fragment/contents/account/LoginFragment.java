/*
 * Reuses the account page fragment as a login page: an app property chooses the account info URL
 * or the login URL as start page, and back navigation returns to that start page before the
 * fragment is left.
 */
package com.sysazo.ui.fragment.contents.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.property.AccountSettings;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.ui.widget.ProgressOverlay;

public class LoginFragment extends AccountInfoFragment {

    private boolean checkFlag = false;

    @Deprecated
    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * When the login URL is in use and the web view has moved to another page, back reloads the
     * start URL and keeps the fragment; in every other case the fragment is removed. The page
     * activity is notified either way.
     */
    @Override
    public BackKeyAction onBackKeyPressed() {
        getPageActivity().onPageBackKeyPressed();
        boolean pop = true;
        String url = webView.getUrl();
        if (!AppProperty.useAccountInfoUrl(getActivity())) {
            if (url != null && !mUrl.equals(url)) {
                loadUrl(mUrl);
                pop = false;
            } else {
                pop = true;
            }
        }
        return pop ? BackKeyAction.STACK_REMOVE : BackKeyAction.STACK_SAVE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.drawer_item_login);
        this.checkFlag = AccountSettings.getInstance().getCheckFlag();

        View view = inflater.inflate(R.layout.account_info_layout, container, false);

        // Replaces the parent's setup instead of calling it; the parent's onViewCreated then loads
        // this mUrl.
        if (AppProperty.useAccountInfoUrl(getActivity())) {
            mUrl = AccountInfoFragment.accountUrl;
        } else {
            mUrl = UrlBuilder.buildUrl(UrlBuilder.UrlKey.LOGIN, getActivity());
        }

        webView = (CustomWebView) view.findViewById(R.id.contents_webview);
        webView.setWebViewClient(webViewClient);
        statusView = new ProgressOverlay(view, webView);

        initBilling();

        return view;
    }

}
