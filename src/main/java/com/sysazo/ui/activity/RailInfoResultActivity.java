/*
 * Hosts a single rail-information page chosen by the launching intent. The static factory methods
 * build explicit intents that carry a page type enum plus the extras that page needs. onCreate
 * reads the type back and dispatches to one open method, which unpacks those extras, builds the
 * matching fragment and passes it to startPage with true. Factories and open methods share the
 * private key constants, so each extra's key and type must match on both sides. Otherwise the read
 * returns null when the key is absent, or the cast throws when the stored type differs.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.util.NavigationItems;
import com.sysazo.ui.fragment.contents.myrail.MyRailStationInputFragment;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.fragment.contents.railInfo.RailInfoAreaSelectFragment;
import com.sysazo.ui.fragment.contents.railInfo.RailInfoRailSelectFragment;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.MyRailWeatherInfoFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.RailWeatherInfo;
import com.sysazo.ui.fragment.contents.railInfo.top.StationRailInfoSummaryFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.NearbyNodeData;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

import java.util.ArrayList;

public class RailInfoResultActivity extends BaseTransferActivity {

    /**
     * Page kinds are stored as a Serializable extra under INTENT_KEY_TYPE. onCreate has a case for
     * every value, so a new constant needs a matching case or the activity opens with no page.
     */
    private enum RailInfoPageType {
        RAIL_INFO_DETAIL,
        RAIL_SELECT,
        RAIL_INFO_SUMMARY,
        SELECT_STATION,
        AREA_SELECT,
        MY_RAIL_SETTING,
        WEATHER_INFO
    }

    /**
     * Extra keys are shared by the factories below and the open methods. Each key is written in
     * one place and read in another, so renaming one side alone breaks that page.
     */
    private static final String INTENT_KEY_TYPE = "INTENT_KEY_TYPE";
    private static final String INTENT_KEY_NEARBY_NODE_DATA = "INTENT_KEY_NEARBY_NODE_DATA";
    private static final String INTENT_KEY_ACTION_MODE = "INTENT_KEY_ACTION_MODE";
    private static final String INTENT_KEY_INFORMATION_TYPE = "INTENT_KEY_INFORMATION_TYPE";
    private static final String INTENT_KEY_RAILINFO_LINK_VALUE = "INTENT_KEY_RAILINFO_LINK_VALUE";
    private static final String INTENT_KEY_RAILINFO_DETAIL_LIST = "INTENT_KEY_RAILINFO_DETAIL_LIST";
    private static final String INTENT_KEY_WEATHER_INFO_LIST = "INTENT_KEY_WEATHER_INFO_LIST";
    private static final String INTENT_KEY_NODE_DATA = "INTENT_KEY_NODE_DATA";
    private static final String INTENT_KEY_IS_SHOW_ALL = "INTENT_KEY_IS_SHOW_ALL";
    private static final String INTENT_KEY_FROM_NOTIFY_WEATHER = "INTENT_KEY_FROM_NOTIFY_WEATHER";
    private static final String INTENT_KEY_AREA_CODE = "INTENT_KEY_AREA_CODE";
    private static final String INTENT_KEY_AREA_NAME = "INTENT_KEY_AREA_NAME";

    public static Intent createStationSelectIntent(Context context, MyRailActions.Mode mode) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.SELECT_STATION);
        intent.putExtra(INTENT_KEY_ACTION_MODE, mode);
        return intent;
    }

    public static Intent createMyRailSettingIntent(Context context, MyRailSettingKind.MyRailSettingType type) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.MY_RAIL_SETTING);
        intent.putExtra(INTENT_KEY_INFORMATION_TYPE, type);
        return intent;
    }

    /**
     * openRailInfoDetail takes this link-value path whenever the link value is non-null, and the
     * node data travels with it.
     */
    public static Intent createRailInfoDetailIntent(Context context, RailInfoLinkValue linkValue, NodeData nodeData) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.RAIL_INFO_DETAIL);
        intent.putExtra(INTENT_KEY_RAILINFO_LINK_VALUE, linkValue);
        intent.putExtra(INTENT_KEY_NODE_DATA, nodeData);
        return intent;
    }

    public static Intent createRailInfoSummaryIntent(Context context, NearbyNodeData nodeData) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.RAIL_INFO_SUMMARY);
        intent.putExtra(INTENT_KEY_NEARBY_NODE_DATA, nodeData);
        return intent;
    }

    /**
     * Uses the same RAIL_INFO_DETAIL type as createRailInfoDetailIntent but sets no link value.
     * openRailInfoDetail therefore takes its list branch and reads the detail list and show-all
     * flag.
     */
    public static Intent createRailInfoDetailListIntent(Context context, ArrayList<RailInfoDetailData> detailList, NodeData nodeData, boolean isShowAllLine) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.RAIL_INFO_DETAIL);
        intent.putExtra(INTENT_KEY_RAILINFO_DETAIL_LIST, detailList);
        intent.putExtra(INTENT_KEY_NODE_DATA, nodeData);
        intent.putExtra(INTENT_KEY_IS_SHOW_ALL, isShowAllLine);
        return intent;
    }

    /**
     * Builds the ordinary detail intent and adds the notify flag set to true; the page type stays
     * RAIL_INFO_DETAIL.
     */
    public static Intent createWeatherNotifyDetailIntent(Context context, RailInfoLinkValue linkValue, NodeData nodeData) {
        Intent intent = createRailInfoDetailIntent(context, linkValue, nodeData);
        intent.putExtra(INTENT_KEY_FROM_NOTIFY_WEATHER, true);
        return intent;
    }

    /**
     * The list is passed as an ArrayList, so it is stored as a Serializable extra that
     * openWeatherInfo casts back.
     */
    public static Intent createWeatherInfoIntent(Context context, ArrayList<RailWeatherInfo> weatherInfo) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.WEATHER_INFO);
        intent.putExtra(INTENT_KEY_WEATHER_INFO_LIST, weatherInfo);
        return intent;
    }

    public static Intent createAreaSelectIntent(Context context) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.AREA_SELECT);
        return intent;
    }

    /**
     * Area code and name are stored as strings and handed unchanged to the rail select fragment.
     */
    public static Intent createRailSelectIntent(Context context, String areaCode, String areaName) {
        Intent intent = new Intent(context, RailInfoResultActivity.class);
        intent.putExtra(INTENT_KEY_TYPE, RailInfoPageType.RAIL_SELECT);
        intent.putExtra(INTENT_KEY_AREA_CODE, areaCode);
        intent.putExtra(INTENT_KEY_AREA_NAME, areaName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is finishing or isLaunched() is true, it returns here before any page
        // is started.
        if (isFinishing() || isLaunched()) {
            return;
        }
        // Runs before the page type is checked, so it is recorded even when the intent carries no
        // type.
        NavigationItems.saveCurrentItem(this, NavigationItems.NavigationItem.TRAIN_INFO);
        if (getIntent() != null) {
            RailInfoPageType pageType = (RailInfoPageType) getIntent().getSerializableExtra(INTENT_KEY_TYPE);
            // A missing type extra leaves the activity with no page added.
            if (pageType != null) {
                switch (pageType) {
                    case AREA_SELECT:
                        startPage(RailInfoAreaSelectFragment.newInstance(), true);
                        break;
                    case MY_RAIL_SETTING:
                        openMyRailSetting(getIntent());
                        break;
                    case RAIL_INFO_DETAIL:
                        openRailInfoDetail(getIntent());
                        break;
                    case RAIL_INFO_SUMMARY:
                        openStationSummary(getIntent());
                        break;
                    case RAIL_SELECT:
                        openRailSelect(getIntent());
                        break;
                    case SELECT_STATION:
                        openStationSelect(getIntent());
                        break;
                    case WEATHER_INFO:
                        // The flag defaults to false, so an intent without it opens the weather
                        // page without sending the analytics event.
                        boolean isFromNotify = getIntent().getBooleanExtra(INTENT_KEY_FROM_NOTIFY_WEATHER, false);
                        if (isFromNotify) {
                            AnalyticsTracker.sendEvent(this, "PUSH\u901a\u77e5\u753b\u9762",
                                    "\u5929\u5019\u30a2\u30e9\u30fc\u30c8\u306e\u901a\u77e5\u304b\u3089\u30a2\u30d7\u30ea\u3092\u8d77\u52d5",
                                    null, 0L);
                        }
                        openWeatherInfo(getIntent());
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed for every menu item before it is dispatched.
        drawerLayout.closeDrawer(navigationView);
        switch (item.getItemId()) {
            case android.R.id.home:
                // With one or zero back stack entries there is no earlier page in this activity,
                // so the activity finishes. With more entries, only the superclass call handles
                // the item.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
            // The home case has no break, so after the optional finish() it falls through and
            // still returns the superclass result.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openStationSelect(Intent intent) {
        // The cast yields null when the mode extra is absent, and that null is passed straight to
        // the fragment.
        MyRailStationInputFragment f = MyRailStationInputFragment
                .newInstance((MyRailActions.Mode) intent.getSerializableExtra(INTENT_KEY_ACTION_MODE));
        startPage(f, true);
    }

    private void openStationSummary(Intent intent) {
        StationRailInfoSummaryFragment f = StationRailInfoSummaryFragment
                .newInstance((NearbyNodeData) intent.getSerializableExtra(INTENT_KEY_NEARBY_NODE_DATA));
        startPage(f, true);
    }

    private void openRailInfoDetail(Intent intent) {
        RailInfoLinkValue linkValue = (RailInfoLinkValue) intent
                .getSerializableExtra(INTENT_KEY_RAILINFO_LINK_VALUE);
        NodeData nodeData = (NodeData) intent.getSerializableExtra(INTENT_KEY_NODE_DATA);
        // A non-null link value takes priority, and the list and show-all extras are read only
        // when it is absent. For example, createRailInfoDetailListIntent sets no link value, so
        // its intents go to the else branch.
        if (linkValue != null) {
            RailInfoDetailFragment f = RailInfoDetailFragment.newInstance(linkValue, nodeData);
            startPage(f, true);
        } else {
            ArrayList<RailInfoDetailData> list = (ArrayList<RailInfoDetailData>) intent
                    .getSerializableExtra(INTENT_KEY_RAILINFO_DETAIL_LIST);
            // Defaults to false when the intent came from a factory that did not set the flag.
            boolean isShowAllLine = intent.getBooleanExtra(INTENT_KEY_IS_SHOW_ALL, false);
            RailInfoDetailFragment f = RailInfoDetailFragment.newInstance(list, nodeData, isShowAllLine);
            startPage(f, true);
        }
    }

    private void openMyRailSetting(Intent intent) {
        BasePageFragment f = MyRailSettingFragment.newInstance((MyRailSettingKind.MyRailSettingType) intent
                .getSerializableExtra(INTENT_KEY_INFORMATION_TYPE));
        startPage(f, true);
    }

    private void openRailSelect(Intent intent) {
        String areaCode = intent.getStringExtra(INTENT_KEY_AREA_CODE);
        String areaName = intent.getStringExtra(INTENT_KEY_AREA_NAME);
        RailInfoRailSelectFragment f = RailInfoRailSelectFragment.newInstance(areaCode, areaName);
        startPage(f, true);
    }

    private void openWeatherInfo(Intent intent) {
        // The unchecked cast restores the ArrayList stored by createWeatherInfoIntent; a missing
        // extra gives null.
        ArrayList<RailWeatherInfo> list = (ArrayList<RailWeatherInfo>) intent
                .getSerializableExtra(INTENT_KEY_WEATHER_INFO_LIST);
        BasePageFragment f = MyRailWeatherInfoFragment.newInstance(list);
        startPage(f, true);
    }

    @Override
    protected void setupActionBar() {
        // actionBarHelper may be null, in which case the action bar is left unchanged.
        if (actionBarHelper == null) {
            return;
        }
        actionBarHelper.reset();
        // Home-as-up is turned off here, yet onOptionsItemSelected still handles android.R.id.home
        // if that item arrives.
        actionBarHelper.setHomeAsUpEnabled(false);
    }
}
