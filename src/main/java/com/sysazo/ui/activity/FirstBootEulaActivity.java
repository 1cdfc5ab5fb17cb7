/*
 * Shows a bundled EULA page in a WebView and sends the user on to the next screen once they agree.
 * onCreate either routes on at once when agreement is already stored, or wires the agree and
 * disagree buttons and a WebViewClient. That client drives the shared state field through
 * setState, which switches which of the loading, error and web views is visible. The Back key and
 * the action bar home button both go through handleBack, which walks the WebView history and
 * reloads the EULA when an error was showing. routeToNextScreen picks the next activity from the
 * app property flags, and launchActivity finishes this screen after starting it.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.ui.widget.CustomWebView;
import com.sysazo.util.PreferenceHelper;

/**
 * 初回起動のEULA画面を表示するActivity.
 */
public class FirstBootEulaActivity extends BaseActivity {

    /**
     * EULAページの状態.
     */
    private enum EulaState {
        Init,
        Loading,
        Error,
        Finish
    }

    /**
     * Shared by the WebViewClient callbacks and handleBack; it starts at Init, so the first
     * onPageStarted moves it to Loading.
     */
    private EulaState state = EulaState.Init;

    /**
     * Asset URL of the EULA page, set in onCreate; isEulaPageLoaded compares it with the WebView's
     * current URL.
     */
    private String eulaUrl;
    private CustomWebView webView;
    private View loadingView;
    private View errorView;

    /**
     * Records the new state, then sets the views: Loading shows only the loading view, Finish only
     * the WebView, and Error, reached through default, only the error view.
     */
    private void setState(EulaState state) {
        this.state = state;

        switch (state) {
            case Init :
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            case Loading :
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
            case Finish :
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                break;

            default :
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.eula_title);

        setContentView(R.layout.activity_eula);

        // With agreement already stored, the user is routed on at once, without loading the page
        // or binding the buttons.
        if (AppPreferences.isEulaAgreed(this)) {
            // 既にユーザーがEULAに同意している場合遷移
            routeToNextScreen();
        } else {
            ((Button) findViewById(R.id.activity_eula_footer_view_agree_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EULAに同意済みの状態へ切り替え
                    AppPreferences.setEulaAgreed(getApplicationContext(), true);
                    routeToNextScreen();
                }
            });
            ((Button) findViewById(R.id.activity_eula_footer_view_disagree_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining only closes the screen and stores nothing, so the EULA is asked
                    // for again the next time this screen opens.
                    finish();
                }
            });

            loadingView = findViewById(R.id.activity_eula_loading);
            errorView = findViewById(R.id.activity_eula_load_error);
            webView = (CustomWebView) findViewById(R.id.activity_eula_webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // WebView内で読み込む.
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Skipping on Loading avoids repeating the same view update, and skipping on
                    // Error keeps the error view visible.
                    if (state == EulaState.Loading || state == EulaState.Error) {
                        // Do nothing
                    } else {
                        setState(EulaState.Loading);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // onPageFinished also follows a failed load; leaving the state at Error keeps
                    // the error view instead of showing the failed page.
                    if (state == EulaState.Error) {
                        // Do nothing.
                    } else {
                        // The title comes from the loaded HTML, and the up arrow is shown only
                        // after the user has followed a link away from the EULA page, so it can
                        // lead back.
                        getSupportActionBar().setTitle(webView.getTitle());
                        getSupportActionBar().setDisplayHomeAsUpEnabled(!isEulaPageLoaded());
                        getSupportActionBar().setHomeButtonEnabled(!isEulaPageLoaded());

                        setState(EulaState.Finish);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    setState(EulaState.Error);
                }
            });

            // The file name comes from a string resource, so it can vary with the resource
            // configuration.
            eulaUrl = "file:///android_asset/eula/" + getString(R.string.eula_html);

            // Scripts, automatic window opening and multiple windows are all turned off, so the
            // page renders as static content in this single WebView.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.setVerticalScrollbarOverlay(true);
            webView.loadUrl(eulaUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so it always goes through handleBack rather than the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void handleBack() {
        // Example: EULA, then a linked page, then Back returns to the EULA; with no history left,
        // Back closes the screen without agreeing.
        if (webView.canGoBack()) {
            webView.goBack();

            // When the page being left had failed, the state is reset and the EULA is reloaded, so
            // the error view does not stay up.
            if (state == EulaState.Error) {
                setState(EulaState.Init);
                webView.loadUrl(eulaUrl);
            }

        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow follows the same path as the Back key.
            case android.R.id.home :
                handleBack();
                return true;
        }
        return false;
    }

    private boolean isEulaPageLoaded() {
        // False while either the WebView or the URL is unset; otherwise true only when the current
        // URL exactly equals the EULA asset URL.
        return webView != null && eulaUrl != null ? eulaUrl.equals(webView.getUrl()) : false;
    }

    private void routeToNextScreen() {
        boolean isSmartpassUser = AppProperty.isSmartpass(this);
        boolean isSugotokuUser = AppProperty.isSugotoku(this);

        // Smartpass is checked first, so it wins when both flags are true; only when neither is
        // set does the user go to the splash screen.
        if (isSmartpassUser) {
            // smartpassの場合、smartpass画面へ遷移する
            launchActivity(SmartpassActivity.class);

        } else if (isSugotokuUser) {
            // すごとくの場合、再認証フラグをオフにして、すごとく認証画面へ遷移する
            PreferenceHelper.putBoolean(this, "pref_sysazo", "is_authorizing_sugotoku_again", false);
            launchActivity(SugotokuAuthActivity.class);
        } else {
            launchActivity(SplashActivity.class);
        }
    }

    private void launchActivity(Class<? extends BaseActivity> clazz) {
        Intent intent = new Intent(this, clazz);
        // The next screen starts without a transition animation, and this screen is finished so
        // that Back from it does not return to the EULA.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
}
