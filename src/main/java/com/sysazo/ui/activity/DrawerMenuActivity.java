/*
 * Opens one drawer-menu function directly, without the drawer: createIntent stores a menu ID, and
 * onCreate sets up a no-drawer layout with an up-arrow toolbar, then asks PageMenuHelper to select
 * that menu item. Home goes back through the page back stack except while MyRailSettingFragment is
 * the current page.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.base.page.PageMenuHelper;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;

/**
 * DrawerMenu起動Activity.
 * <p/>
 * 特定の機能（メニューID）を直接起動するActivity.
 */
public class DrawerMenuActivity extends BasePageActivity {

    private static final String INTENT_KEY_MENU_ID = "INTENT_KEY_MENU_ID";

    public static Intent createIntent(Context context, int menuId) {
        Intent intent = new Intent(context, DrawerMenuActivity.class);
        intent.putExtra(INTENT_KEY_MENU_ID, menuId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent onCreate may already have finished the activity; returning here skips
        // inflating a layout that would never be shown.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_no_drawer);
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 指定されたメニューIDのページを開く
        PageMenuHelper.selectMenuItem(this, getIntent().getIntExtra(INTENT_KEY_MENU_ID, 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // マイ路線編集以外では、戻る処理を行う
        switch (item.getItemId()) {
            case android.R.id.home:
                // While MyRailSettingFragment is the current page, home is not handled here and
                // goes only to super.onOptionsItemSelected.
                if (!(PageManager.getCurrentPage(this) instanceof MyRailSettingFragment)) {
                    if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                        finish();
                    }
                    // Runs after the finish check, so a page is popped only when more than one
                    // back-stack entry remains.
                    if (hasMultipleBackStack()) {
                        popPage();
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
