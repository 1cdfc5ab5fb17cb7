/*
 * Runs the Daily tutorial steps in one activity: the three create…Intent factories store a
 * TutorialStep under INTENT_KEY_TYPE along with the data that step needs. onCreate reads the step
 * and dispatches to showRegisteredRoute or showSelectRoute, or starts the station-input page
 * directly, and each path starts one fragment as the first page. The helper methods read the typed
 * extras back with the keys the matching factory used, so a factory and its reader must change
 * together. Drawer and home handling match DailySettingsActivity: no drawer indicator, and home
 * finishes the activity at the root page.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.util.NavigationItems;
import com.sysazo.ui.fragment.contents.daily.model.CommuterValue;
import com.sysazo.ui.fragment.contents.daily.model.DailyStationInfo;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialSelectRegisteredRouteFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialSelectRouteFragment;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialStartStationInputFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

public class DailyTutorialActivity extends BaseTransferActivity {

    /**
     * Serialized into the intent to choose which tutorial page opens first.
     */
    private enum TutorialStep {
        INPUT_START_STATION,
        REGISTERED_ROUTE,
        SELECT_ROUTE
    }

    /**
     * The commuter value and route data are put as Serializable extras and read back by
     * showRegisteredRoute with the same keys.
     */
    public static Intent createRegisteredRouteIntent(Context context, CommuterValue commuterValue, MyRouteData myrouteList) {
        Intent intent = new Intent(context, DailyTutorialActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TutorialStep.REGISTERED_ROUTE);
        intent.putExtra("INTENT_KEY_COMMUTER_VALUE", commuterValue);
        intent.putExtra("INTENT_KEY_MYROUTE_ITEM_LIST", myrouteList);
        return intent;
    }

    /**
     * Supplies the search data and station info that showSelectRoute passes to
     * DailyTutorialSelectRouteFragment.
     */
    public static Intent createSelectRouteIntent(Context context, TransferSearchData searchData, DailyStationInfo stationInfo) {
        Intent intent = new Intent(context, DailyTutorialActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TutorialStep.SELECT_ROUTE);
        intent.putExtra("INTENT_KEY_SEARCH_DATA", searchData);
        intent.putExtra("INTENT_KEY_DAILY_STATION_INFO", stationInfo);
        return intent;
    }

    /**
     * Carries no data beyond the step, since the start-station page begins empty.
     */
    public static Intent createInputStartStationIntent(Context context) {
        Intent intent = new Intent(context, DailyTutorialActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", TutorialStep.INPUT_START_STATION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records Daily as the current navigation item before the extras are checked, so it is
        // saved even when no page opens.
        NavigationItems.saveCurrentItem(this, NavigationItems.NavigationItem.DAILY);

        if (getIntent() == null) {
            return;
        }
        TutorialStep type = (TutorialStep) getIntent().getSerializableExtra("INTENT_KEY_TYPE");
        // A missing step leaves the activity with no page; nothing else is done.
        if (type == null) {
            return;
        }

        switch (type) {
            case REGISTERED_ROUTE:
                showRegisteredRoute(getIntent());
                break;
            case SELECT_ROUTE:
                showSelectRoute(getIntent());
                break;
            case INPUT_START_STATION:
                startPage(DailyTutorialStartStationInputFragment.newInstance(), true);
                break;
        }
    }

    private void showRegisteredRoute(Intent intent) {
        // A missing extra reaches the fragment as null, since getSerializableExtra returns null
        // for an absent key.
        CommuterValue commuterValue = (CommuterValue) intent.getSerializableExtra("INTENT_KEY_COMMUTER_VALUE");
        MyRouteData myrouteList = (MyRouteData) intent.getSerializableExtra("INTENT_KEY_MYROUTE_ITEM_LIST");
        startPage(DailyTutorialSelectRegisteredRouteFragment.newInstance(commuterValue, myrouteList), true);
    }

    private void showSelectRoute(Intent intent) {
        // Reads the two extras put by createSelectRouteIntent; their keys must match the factory.
        TransferSearchData searchData = (TransferSearchData) intent.getSerializableExtra("INTENT_KEY_SEARCH_DATA");
        DailyStationInfo stationInfo = (DailyStationInfo) intent.getSerializableExtra("INTENT_KEY_DAILY_STATION_INFO");
        startPage(DailyTutorialSelectRouteFragment.newInstance(searchData, stationInfo), true);
    }

    @Override
    protected void updateDrawerState() {
        // syncState followed by disabling the indicator shows the up arrow in place of the drawer
        // toggle.
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(navigationView);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only at the root page (one entry or none) does home finish the activity; the
                // parent still handles the item afterwards.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
