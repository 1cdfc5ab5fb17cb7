package com.sysazo.ui.base.page;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.account.AccountInfoFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;

/**
 * ドロワーメニュー(R.menu.drawer_menu)の準備と, 項目からのページ表示.
 */
public final class PageMenuHelper {

    private PageMenuHelper() {
    }

    /**
     * メニューが空ならドロワーメニューを読み込む.
     */
    public static void setupMenu(Activity activity, Menu menu) {
        if (menu.size() == 0) {
            activity.getMenuInflater().inflate(R.menu.drawer_menu, menu);
        }
    }

    /**
     * 項目を選択可能にする.
     */
    public static void updateMenu(Activity activity, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setCheckable(true);
        }
    }

    /**
     * 表示中のページに当たる項目だけをチェック状態にする.
     */
    public static void refreshMenu(Activity activity, Menu menu) {
        int currentId = 0;
        if (activity instanceof BasePageActivity) {
            BasePageFragment currentPage = PageManager.getCurrentPage((BasePageActivity) activity);
            if (currentPage instanceof AccountInfoFragment) {
                currentId = R.id.drawer_menu_account;
            } else if (currentPage instanceof MyRailSettingFragment) {
                currentId = R.id.drawer_menu_my_rail_setting;
            }
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(item.getItemId() == currentId);
        }
    }

    public static void onMenuItemSelected(Activity activity, MenuItem menuItem) {
        selectMenuItem(activity, menuItem.getItemId());
    }

    /**
     * メニューIDのページを開く. 該当しないIDでは何もしない.
     */
    public static void selectMenuItem(Activity activity, int menuId) {
        if (!(activity instanceof BasePageActivity)) {
            return;
        }
        BasePageActivity pageActivity = (BasePageActivity) activity;
        if (menuId == R.id.drawer_menu_account) {
            pageActivity.startPage(AccountInfoFragment.newInstance(), false);
        } else if (menuId == R.id.drawer_menu_my_rail_setting) {
            pageActivity.startPage(MyRailSettingFragment.newInstance(null), false);
        }
    }
}
