/*
 * Shows the screen for posting a congestion report, as a single fragment built from a
 * CongestionReport passed through the intent. createIntent puts the report under the key that
 * onCreate reads. onCreate stops early if the activity is already finishing; otherwise it sets up
 * a layout with no drawer, its own toolbar and an up arrow. The home button closes the screen with
 * zero or one back-stack entry and pops a page when there are several.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.crowdreport.PostCongestionFragment;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;

/**
 * 混み具合の投稿画面を表示するActivity.
 */
public class PostCongestionActivity extends BasePageActivity {

    /**
     * 混み具合投稿用のパラメータを保持した{@link Intent}を生成する.
     * @param context コンテキスト.
     * @param param 混み具合投稿用のパラメータ.
     * @return 混み具合投稿用のパラメータを保持した{@link Intent}.
     */
    public static Intent createIntent(Context context, CongestionReport param) {
        Intent intent = new Intent(context, PostCongestionActivity.class);
        intent.putExtra("INTENT_KEY_POST_CONGESTION", param);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have started finishing; returning here avoids building the
        // layout and a page for an activity that is closing.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_no_drawer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives null, which is passed to the fragment unchanged.
        CongestionReport param = (CongestionReport) getIntent().getSerializableExtra(
                "INTENT_KEY_POST_CONGESTION");
        startPage(PostCongestionFragment.newInstance(param), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With zero or one back-stack entry the screen closes; hasMultipleBackStack then
                // decides on its own whether to pop a page.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                if (hasMultipleBackStack()) {
                    popPage();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
