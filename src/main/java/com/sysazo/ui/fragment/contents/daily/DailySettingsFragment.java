/*
 * Shows the daily settings menu: two list rows, each bound from an enum constant that pairs a
 * layout row id with its title string. The Direction passed to newInstance is stored in the
 * arguments, read back in onCreate and passed on to the card settings page. Tapping a row starts
 * the matching page and sends an analytics event.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * 通勤通学設定画面
 */
public class DailySettingsFragment extends BasePageFragment {

    /**
     * Key for the Direction stored in the arguments. onCreate reads it back, so the fragment must
     * be built through newInstance, or getArguments returns null there.
     */
    private static final String BUNDLE_KEY_DIRECTION = "DailySettingsFragment.BUNDLE_KEY_DIRECTION";

    /**
     * 設定項目
     */
    private enum SettingsItem {
        /**
         * Each constant's viewId must exist in fragment_daily_settings and contain a
         * cmn_list_item_text view, because initView looks both up without null checks.
         */
        DELETE_CHANGE_SETTINGS(R.id.daily_settings_delete_change_settings, R.string.daily_card_settings_title),
        ROUTE_SETTINGS(R.id.daily_settings_route_settings, R.string.daily_route_settings_title);

        private int viewId;
        private int titleId;

        SettingsItem(int viewId, int titleId) {
            this.viewId = viewId;
            this.titleId = titleId;
        }

        private int getViewId() {
            return viewId;
        }

        private int getTitleId() {
            return titleId;
        }
    }

    private Direction direction;

    public static DailySettingsFragment newInstance(Direction direction) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_DIRECTION, direction);
        DailySettingsFragment fragment = new DailySettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        direction = (Direction) args.getSerializable(BUNDLE_KEY_DIRECTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupActionBar(R.string.navigation_item_daily);
        View rootView = inflater.inflate(R.layout.fragment_daily_settings, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Rows are bound in enum declaration order. Because item is final, each click listener
        // captures its own constant.
        for (final SettingsItem item : SettingsItem.values()) {
            View settingsView = rootView.findViewById(item.getViewId());
            TextView itemTitleTextView = (TextView) settingsView.findViewById(R.id.cmn_list_item_text);
            itemTitleTextView.setText(item.getTitleId());
            settingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item) {
                        case DELETE_CHANGE_SETTINGS:
                            // The page starts first and the event is sent after it. The route
                            // settings page takes no direction.
                            startPage(DailyCardSettingsFragment.newInstance(direction), false);
                            AnalyticsTracker.sendEvent(getActivity(), "デイリー", "カードの並び替え＆削除", "設定画面", 0L);
                            break;
                        case ROUTE_SETTINGS:
                            startPage(DailyRouteSettingsFragment.newInstance(), false);
                            AnalyticsTracker.sendEvent(getActivity(), "デイリー", "ルート変更", "設定画面", 0L);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

}
