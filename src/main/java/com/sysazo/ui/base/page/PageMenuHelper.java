/*
 * Ties the drawer menu to pages. setupMenu inflates the menu, updateMenu makes every item
 * checkable, refreshMenu checks the item whose page class matches the page now in the container,
 * and selectMenuItem opens the page for an item id. createPage is the single id-to-page table
 * behind both refreshMenu and selectMenuItem, so an id added there becomes both openable and
 * highlightable. Page work happens only when the activity is a BasePageActivity; other activities
 * get their items unchecked and their selections ignored.
 */
package com.sysazo.ui.base.page;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.fragment.contents.account.AccountInfoFragment;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmEditFragment;
import com.sysazo.ui.fragment.contents.dressup.management.DressUpManagementFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoAllListFragment;
import com.sysazo.ui.fragment.contents.help.AboutApplicationFragment;
import com.sysazo.ui.fragment.contents.help.HelpsFragment;
import com.sysazo.ui.fragment.contents.help.OpinionFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;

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
        // Inflating only into an empty menu keeps repeated calls from adding the drawer items
        // twice.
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
        // If nothing matches, currentId stays 0, and since menu item ids are resource ids, the
        // loop below then unchecks every item.
        int currentId = 0;
        if (activity instanceof BasePageActivity) {
            BasePageFragment currentPage = PageManager.getCurrentPage((BasePageActivity) activity);
            // A throwaway page is built for each item only to compare classes, because the table
            // yields new instances rather than classes. The loop does not stop at a match, so the
            // last matching item wins. The my-route item has no entry in the table and is never
            // checked here.
            for (int i = 0; currentPage != null && i < menu.size(); i++) {
                BasePageFragment itemPage = createPage(menu.getItem(i).getItemId());
                if (itemPage != null && itemPage.getClass() == currentPage.getClass()) {
                    currentId = menu.getItem(i).getItemId();
                }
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
        if (menuId == R.id.drawer_menu_my_route) {
            // Myルートは専用の画面で開く
            activity.startActivity(new Intent(activity, MyRouteActivity.class));
            return;
        }
        // Ids outside the table give null and open nothing. startPage gets false as its second
        // argument.
        BasePageFragment page = createPage(menuId);
        if (page != null) {
            ((BasePageActivity) activity).startPage(page, false);
        }
    }

    /**
     * @return メニューIDの開くページ, 該当しないIDではnull
     */
    private static BasePageFragment createPage(int menuId) {
        // Every call returns a new fragment instance; MyRailSettingFragment is created with a null
        // argument.
        if (menuId == R.id.drawer_menu_account) {
            return AccountInfoFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_my_rail_setting) {
            return MyRailSettingFragment.newInstance(null);
        } else if (menuId == R.id.drawer_menu_fare_memo) {
            return FareMemoAllListFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_alarm) {
            return TransferAlarmEditFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_dress_up) {
            return DressUpManagementFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_settings) {
            return SettingsFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_help) {
            return HelpsFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_opinion) {
            return OpinionFragment.newInstance();
        } else if (menuId == R.id.drawer_menu_about) {
            return AboutApplicationFragment.newInstance();
        }
        return null;
    }
}
