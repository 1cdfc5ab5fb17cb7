/*
 * Shows the My Route list and keeps a copy of the route list in memory, with a modified flag
 * shared by the hosted fragment and by callers. The first page comes from a deeplink or route-key
 * extras if present. Otherwise members get the list, or a result-based page when all search extras
 * are present, and non-members get the member-inducement page. MyRouteFragment reports refreshed
 * lists through onRouteListUpdated, which replaces the list and clears the flag, while
 * addRouteItem and removeRouteItem change the list and set the flag. The list is copied into the
 * saved state and read back on restore.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder.AccountPage;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteItem;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * マイルートを表示するActivity.
 */
public class MyRouteActivity extends BaseTransferActivity
        implements MyRouteFragment.OnRouteListUpdateListener {

    /** List of my route item. */
    private List<MyRouteItem> routeItems;
    /** is modified. */
    private boolean modified = false;

    /**
     * 検索条件や経路情報を渡すIntentを生成します.
     */
    public static Intent createIntent(Context context, TransferResultValue transferResultValue,
            TransferSearchData transferSearchData, MyRouteItem myRouteItem) {
        // onCreate reads these three values back and uses them only for members and only when all
        // three are present.
        Intent intent = new Intent(context, MyRouteActivity.class);
        intent.putExtra("INTENT_KEY_RESULT_VALUE", transferResultValue);
        intent.putExtra("INTENT_KEY_SEARCH_DATA", transferSearchData);
        intent.putExtra("INTENT_KEY_MY_ROUTE_ITEM", myRouteItem);
        return intent;
    }

    private boolean handleLaunchIntent() {
        // A deeplink is checked before the extras; it matches when its data string contains the My
        // Route top path anywhere, and it opens the plain list with this activity as listener.
        String deeplink = getIntent().getDataString();
        if (!TextUtils.isEmpty(deeplink) && deeplink.contains(getString(R.string.intent_path_function_myroute_top))) {
            MyRouteFragment fragment = MyRouteFragment.newInstance();
            fragment.setRouteListListener(this);
            startPage(fragment, true);
            return true;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // Key values.
            final String routeKey = intent.getStringExtra("routeKey");
            final String nodeId = intent.getStringExtra("nodeId");
            // Both routeKey and nodeId must be non-empty; with only one of them the method returns
            // false and onCreate tries its later branches.
            if (!TextUtils.isEmpty(routeKey) && !TextUtils.isEmpty(nodeId)) {

                MyRouteFragment fragment = MyRouteFragment.newInstanceWithKeys(routeKey, nodeId);
                fragment.setRouteListListener(this);
                startPage(fragment, true);
                return true;
            }
        }
        return false;
    }

    /**
     * アイテムを追加します.<br>
     *
     * @param item {@link MyRouteItem}を指定します.
     * @return 失敗時は{@code false}を返します.
     */
    public boolean addRouteItem(MyRouteItem item) {
        // A null item is rejected and the modified flag is left alone; otherwise the item is
        // appended, even if it is a duplicate, and the flag is set.
        if (item != null) {
            routeItems.add(item);
        } else {
            return false;
        }
        modified = true;
        return true;
    }

    /**
     * アイテムを削除します.<br>
     *
     * @param item {@link MyRouteItem}を指定します.
     */
    public void removeRouteItem(MyRouteItem item) {
        if (item != null) {
            // Items are matched by route key and only the first match is removed; the flag is set
            // even when no key matched.
            for (int i = 0; i < routeItems.size(); i++) {
                if (TextUtils.equals(routeItems.get(i).getRouteKey(), item.getRouteKey())) {
                    routeItems.remove(i);
                    break;
                }
            }
        } else {
            return;
        }

        modified = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch-intent handling comes first; when isLaunched returns true, no page is started
        // here.
        if (handleLaunchIntent()) {
            // Do nothing.
        } else if (isLaunched()) {
            // Do nothing.
        } else if (AppProperty.isMember(this)) {
            TransferResultValue resultValue = (TransferResultValue) getIntent().getSerializableExtra(
                    "INTENT_KEY_RESULT_VALUE");
            TransferSearchData searchData = (TransferSearchData) getIntent().getSerializableExtra(
                    "INTENT_KEY_SEARCH_DATA");
            MyRouteItem myrouteItem = (MyRouteItem) getIntent().getSerializableExtra(
                    "INTENT_KEY_MY_ROUTE_ITEM");
            // The result-based page opens only when all three extras are present; it gets no
            // route-list listener, so onRouteListUpdated is only wired for the plain list pages.
            if (resultValue != null && searchData != null && myrouteItem != null) {
                startPage(MyRouteFragment.newInstanceWithResult(resultValue, searchData,
                        myrouteItem), false);
            } else {
                MyRouteFragment fragment = MyRouteFragment.newInstance();
                fragment.setRouteListListener(this);
                startPage(fragment, false);
            }
        } else {
            // Non-members get the member-inducement page for the My Route client type, under the
            // My Route action bar title.
            setupActionBar(getString(R.string.actionbar_button_my_route));
            startPage(MemberInducementFragment.newInstanceForPageType(AccountPage.ClientType.MY_ROUTE),
                    false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection first closes the navigation drawer.
        drawerLayout.closeDrawer(navigationView);

        switch (item.getItemId()) {
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                popBackStackPage();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore Item list.
        Serializable bundle = savedInstanceState
                .getSerializable("BUNDLE_KEY_MY_ROUTE_ITEM_LIST");
        // The in-memory list is replaced only when a saved list exists; otherwise the field keeps
        // its current value.
        if (bundle != null) {
            routeItems = (ArrayList<MyRouteItem>) bundle;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (routeItems != null) {
            // A fresh ArrayList is saved, so the value is Serializable whatever List type the
            // fragment supplied.
            outState.putSerializable("BUNDLE_KEY_MY_ROUTE_ITEM_LIST",
                    new ArrayList<MyRouteItem>(routeItems));
        }
    }

    @Override
    public void onRouteListUpdated(List<MyRouteItem> list) {
        // Null or empty lists are ignored, so an update to an empty list leaves the old items and
        // the flag unchanged.
        if (list != null && !list.isEmpty()) {
            // 更新されたリストをActivityで保持する.
            routeItems = list;
            // 変更フラグをリセット.
            modified = false;
        }
    }

    @Override
    protected void updateDrawerState() {
        // The toggle is synced but its drawer indicator is turned off, so the toggle does not show
        // the drawer icon on this screen.
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * 変更されているかどうかを返します.
     * @return modified.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * マイルートアイテムリストを返します.
     */
    public List<MyRouteItem> getRouteItems() {
        // Returns the held list itself, so callers who change it do not set the modified flag.
        return routeItems;
    }
}
