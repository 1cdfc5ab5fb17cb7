/*
 * Maps each bottom-navigation choice to its RadioButton id and keeps the current choice in the
 * pref_sysazo preference file under its enum constant name. getCurrentItem reads that name back
 * and matches it against the enum, falling back to TRANSFER.
 */
package com.sysazo.util;

import android.content.Context;

import com.sysazo.local.nttransfer.R;

/**
 * 下部ナビゲーションの項目と, 現在選ばれている項目の保存.
 */
public final class NavigationItems {

    /**
     * 下部ナビゲーションの項目.
     */
    public enum NavigationItem {
        TRANSFER(R.id.navigation_transfer),
        DAILY(R.id.navigation_daily),
        TIMETABLE(R.id.navigation_timetable),
        TRAIN_INFO(R.id.navigation_train_info),
        RAILMAP(R.id.navigation_railmap);

        private final int id;

        NavigationItem(int id) {
            this.id = id;
        }

        /**
         * @return 項目のRadioButtonのID
         */
        public int getId() {
            return id;
        }
    }

    private static final String PREF_FILE = "pref_sysazo";
    private static final String KEY_CURRENT_ITEM = "navigation_current_item";

    private NavigationItems() {
    }

    /**
     * 現在の項目を保存する.
     */
    public static void saveCurrentItem(Context context, NavigationItem item) {
        // Stores name(), not the id or ordinal, so reordering constants keeps saved choices.
        // Renaming a constant leaves the old value unmatched, and getCurrentItem then returns
        // TRANSFER; a null item throws here.
        PreferenceHelper.putString(context, PREF_FILE, KEY_CURRENT_ITEM, item.name());
    }

    /**
     * @return 保存された現在の項目, 未保存ならTRANSFER
     */
    public static NavigationItem getCurrentItem(Context context) {
        String name = PreferenceHelper.getString(context, PREF_FILE, KEY_CURRENT_ITEM, null);
        if (name != null) {
            for (NavigationItem item : NavigationItem.values()) {
                if (item.name().equals(name)) {
                    return item;
                }
            }
        }
        return NavigationItem.TRANSFER;
    }
}
