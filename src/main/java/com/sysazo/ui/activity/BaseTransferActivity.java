/*
 * Base activity for transfer screens: onCreate installs the shared layout and toolbar, then sends
 * the user to the launch flow when the application has no access key yet, and records this through
 * isRedirected. It also offers helpers that subclasses and their fragments call: starting and
 * recording a function, hiding and showing the toolbar, opening Plat URLs through AppLauncher, and
 * re-showing transfer results when a re-search returns through onActivityResult. The drawer fields
 * come from BasePageActivity, and onOptionsItemSelected closes the drawer before the parent
 * handles the item.
 */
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
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;
import com.sysazo.util.FunctionTracker;
import com.sysazo.util.FunctionTracker.FunctionType;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.NavigationItems.NavigationItem;

/**
 * ベースアクティビティ.
 */
public class BaseTransferActivity extends BasePageActivity {

    private Toolbar toolbar;
    /**
     * Set only in redirectIfNotStarted, once the activity has started MainTaskRootActivity and
     * called finish().
     */
    private boolean redirected;

    /**
     * @return onCreateで起動処理へ回した場合true. 呼び出し側は記録もページ表示もせずに戻る.
     */
    public boolean isRedirected() {
        return redirected;
    }

    /**
     * 機能の起動を記録し, メイン画面(TopActivity)の開始項目をその機能にする.
     */
    public void startFunction(FunctionType type) {
        FunctionTracker.track(this, type);
        // The navigation item is looked up by the enum name, so every FunctionType passed here
        // needs a NavigationItem constant with the same name; otherwise valueOf throws
        // IllegalArgumentException.
        NavigationItems.saveCurrentItem(this, NavigationItem.valueOf(type.name()));
    }

    /**
     * 起動処理(SplashActivityでのアプリデータ読込)を経ずに直接開かれた場合, このIntentを起動要求として
     * アプリに預けて起動画面から始め直し, この画面は閉じる. 起動後のページホストがonResumeでこのIntentを開き直す.
     */
    private void redirectIfNotStarted() {
        TransferSysazoApplication app = getTransferApplication();
        // A null access key is treated as not yet started. The original intent is copied into an
        // AppLaunchAction so it can be replayed, and FLAG_ACTIVITY_NEW_TASK starts the root
        // activity in a task of its own.
        if (app.getAccessKey() == null) {
            app.setAppLaunchAction(new AppLaunchAction(LaunchType.ACTIVITY, new Intent(getIntent())));
            Intent intent = new Intent(this, MainTaskRootActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            redirected = true;
        }
    }

    /**
     * Installs the given toolbar as the action bar with an up arrow, then sets the activity's own
     * toolbar field (from onCreate) to GONE; showToolbar makes it visible again. A null argument
     * does nothing.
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

    public void launchPlatformUrl(String orderDate, String startPlatUid, String goalPlatUid) {
        // If any of the three values is null or empty, no URL is built and the
        // communication-failure toast is shown instead.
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
        // Integer.parseInt throws NumberFormatException for null as well as for non-integer text
        // such as "35.6", so both cases end in the toast.
        try {
            Uri uri = Uri.parse(UrlBuilder.buildAroundMapUrl(Integer.parseInt(latitude), Integer.parseInt(longitude)));
            new AppLauncher().launch(this, AppLauncher.LaunchSource.Plat, uri);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.error_communication_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with RESULT_OK is the re-search result: the TransferSearchData under
        // BUNDLE_KEY_SEARCH_PARAM is shown again as a research page. Any other request code or
        // result goes to the parent.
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
        // Runs after the layout and toolbar are set up, so the activity is complete even when it
        // finishes right away; subclasses run their own onCreate code after this returns.
        redirectIfNotStarted();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed on every menu selection before the parent handles the item.
        drawerLayout.closeDrawer(navigationView);
        return super.onOptionsItemSelected(item);
    }

    public void showToolbar() {
        if (toolbar != null) {
            // Clears the title before reinstalling the toolbar, so no stale text shows when it
            // becomes visible.
            toolbar.setTitle("");
            setToolbar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            this.toolbar.setVisibility(View.VISIBLE);
        }
    }
}
