/*
 * Hosts the member-inducement page as a single fragment, chosen from intent extras. A client type
 * takes priority over a plain URL, and with neither the activity closes. The home button closes
 * the screen when at most one back-stack entry is left and pops a page when there are several; the
 * forced update dialog is turned off for this screen.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder.AccountPage;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;

/**
 * 会員誘導ページを表示するActivity.
 */
public class MemberInducementWebViewActivity extends BasePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_page_function);

        Intent intent = getIntent();
        if (intent != null) {
            // Callers put the extras under these keys; when both a type and a URL are present, the
            // type is used.
            AccountPage.ClientType type = (AccountPage.ClientType) intent.getExtras()
                    .get("com.sysazo.local.nattransfer.KEY_TYPE");
            String url = (String) intent.getExtras().get("com.sysazo.local.nattransfer.KEY_URL");
            if (type != null) {
                startPage(MemberInducementFragment.newInstanceForPageType(type), false);
            } else if (!TextUtils.isEmpty(url)) {
                startPage(MemberInducementFragment.newInstanceForUrl(url), false);
            } else {
                finish();
            }
        }
    }

    /**
     * Opts this screen out of the forced update dialog.
     */
    @Override
    protected boolean needsForceUpdateDialog() {
        return false;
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
