/*
 * Settings menu page with one row per SettingItem constant, each pairing a row view id in the
 * layout with its title string. initView goes through all the constants, sets each title and
 * attaches a click listener that opens the page for that constant with startPage. A new row
 * therefore needs a constant, a view with that id in fragment_my_route_setings and a case in the
 * switch; a constant without a matching view leaves itemView null.
 */
package com.sysazo.ui.fragment.contents.myroute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

public class MyRouteSettingsFragment extends BasePageFragment {

    /**
     * Declaration order sets the order in which initView binds the rows, not where they appear;
     * position comes from the layout.
     */
    private static enum SettingItem {

        MY_ROUTE_SETTINGS(R.id.my_page_settings_my_route_settings, R.string.my_page_settings_my_route_settings),
        REMIND_NOTIFICATION_SETTINGS(R.id.my_page_settings_remind_notification_settings, R.string.my_page_settings_my_route_remind_notification_settings),
        GEO_FENCING_SETTINGS(R.id.my_page_settings_geofencing_settings, R.string.my_page_settings_geofence_remind_notification_settings);

        private int itemViewId;
        private int titleResId;

        SettingItem(int itemViewId, int titleResId) {
            this.itemViewId = itemViewId;
            this.titleResId = titleResId;
        }

        private int getItemViewId() {
            return itemViewId;
        }

        private int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * Callers use newInstance; this empty constructor stays public for the framework to recreate
     * the fragment.
     */
    @Deprecated
    public MyRouteSettingsFragment() {
        // No-op.
    }

    public static MyRouteSettingsFragment newInstance() {
        return new MyRouteSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.actionbar_button_settings);
        final View view = inflater.inflate(R.layout.fragment_my_route_setings, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        for (SettingItem item : SettingItem.values()) {
            final View itemView = view.findViewById(item.getItemViewId());
            final TextView titleText = (TextView) itemView.findViewById(R.id.cmn_list_item_text);
            titleText.setText(item.getTitleResId());

            // Each listener captures its own loop constant, so every row switches on the item it
            // was built for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item) {
                        case MY_ROUTE_SETTINGS: {// 予定削除の設定
                            final MyRouteDeleteFragment next = MyRouteDeleteFragment.newInstance();
                            startPage(next, false);
                            break;
                        }
                        // Opens the time-based reminder page defined alongside this class.
                        case REMIND_NOTIFICATION_SETTINGS: {// 時間からのリマインド通知
                            final MyRouteRemindNotificationSettingsFragment next = MyRouteRemindNotificationSettingsFragment.newInstance();
                            startPage(next, false);
                            break;
                        }
                        case GEO_FENCING_SETTINGS: {// 場所からのリマインド通知
                            final MyRouteGeofenceSettingsFragment next = MyRouteGeofenceSettingsFragment.newInstance();
                            startPage(next, false);
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected String getPageFragmentTag() {
        // The class name serves as the page tag, so each page class has one tag.
        return getClass().getName();
    }
}
