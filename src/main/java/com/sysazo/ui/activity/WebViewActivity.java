/*
 * Shows one web page inside the app: onCreate sets a layout without a drawer, installs the toolbar
 * with an up arrow, and on a fresh start opens a WebViewFragment for the URL passed under KEY_URL.
 */
package com.sysazo.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;

/**
 * URL(extra com.sysazo.local.nttransfer.KEY_URL)をアプリ内のWebViewページで開くActivity.
 */
public class WebViewActivity extends BasePageActivity {

    public static final String KEY_URL = "com.sysazo.local.nttransfer.KEY_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished this activity, and building views after that
        // would be wasted work.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_no_drawer);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The page is opened only on a fresh start, so recreation does not open it a second time.
        if (savedInstanceState == null) {
            startPage(WebViewFragment.newInstance(getIntent().getStringExtra(KEY_URL), null), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
