/*
 * Result of fetching the delivery settings: a private copy of the rail items plus the detail
 * setting, built by SettingParser.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 配信設定の取得結果。
 */
public class SettingResult implements Serializable {

    private final ArrayList<MyRailSettingItem> items = new ArrayList<MyRailSettingItem>();
    private final MyRailSettingCallback settingItem;

    public SettingResult(List<MyRailSettingItem> items, MyRailSettingCallback settingItem) {
        // A null list yields an empty item list.
        if (items != null) {
            this.items.addAll(items);
        }
        this.settingItem = settingItem;
    }

    public List<MyRailSettingItem> getItems() {
        // Returns the internal list itself, so changes made by the caller change this result.
        return items;
    }

    public MyRailSettingCallback getSettingItem() {
        return settingItem;
    }
}
