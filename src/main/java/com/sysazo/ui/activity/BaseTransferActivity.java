package com.sysazo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sysazo.app.AppLauncher;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;

/**
 * ベースアクティビティ.
 */
public class BaseTransferActivity extends BasePageActivity {

    private Toolbar toolbar;

    /**
     * The toolbar passed in becomes the action bar, while the toolbar field set in onCreate is the
     * one hidden with GONE.
     */
    public void setupHiddenToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            setToolbar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            this.toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * All three values are needed to build the platform URL; if any is null or empty, a
     * communication-failed toast is shown instead of opening a link.
     */
    public void launchPlatformUrl(String orderDate, String startPlatUid, String goalPlatUid) {
        if (TextUtils.isEmpty(orderDate) || TextUtils.isEmpty(startPlatUid) || TextUtils.isEmpty(goalPlatUid)) {
            Toast.makeText(this, R.string.error_communication_failed, Toast.LENGTH_SHORT).show();
        } else {
            AppLauncher appLauncher = new AppLauncher();
            Uri uri = Uri.parse(UrlBuilder.buildPlatformUrl(orderDate, startPlatUid, goalPlatUid));
            appLauncher.launch(this, AppLauncher.LaunchSource.Plat, uri);
        }
    }

    /**
     * 駅周辺のおでかけ情報（Plat）を開く. 緯度・経度は整数の文字列で、読めなければ通信失敗のトーストを出す.
     */
    public void openOutingInfo(String stationName, String latitude, String longitude) {
        try {
            Uri uri = Uri.parse(UrlBuilder.buildAroundMapUrl(Integer.parseInt(latitude), Integer.parseInt(longitude)));
            new AppLauncher().launch(this, AppLauncher.LaunchSource.Plat, uri);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.error_communication_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code 100 with RESULT_OK reopens the result page as a re-search, using the
     * TransferSearchData stored under BUNDLE_KEY_SEARCH_PARAM; any other result goes to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Toast.makeText(this, getString(R.string.transfer_result_detail_research), Toast.LENGTH_SHORT).show();
            Bundle result = data.getExtras();
            showPage(TransferResultFragment.newInstanceForResearch((TransferSearchData) result.getSerializable("BUNDLE_KEY_SEARCH_PARAM"), true), false, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_transfer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The drawer is closed on every menu selection before normal handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(navigationView);
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title is cleared before the toolbar is installed again, so no earlier title remains;
     * this does nothing until onCreate has set the field.
     */
    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setTitle("");
            setToolbar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            this.toolbar.setVisibility(View.VISIBLE);
        }
    }
}
