/*
 * Carries parsed floor-map entries, each holding an image URL, a line name, a direction name and a
 * note as strings. The entries sit inside an ItemList wrapper whose constructor is
 * package-private, so code outside this package gets an ItemList only from an InnerMapResult.
 * Every class here is Serializable, and the list fields are ArrayList.
 */
package com.sysazo.ui.fragment.contents.innermap;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 駅構内図の検索結果（乗り場ごとの構内図）.
 */
public class InnerMapResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 構内図1枚（画像URL・路線・方面・注記）.
     */
    public static class InnerMapItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String imageUrl;

        private final String lineName;

        private final String directionName;

        private final String note;

        public InnerMapItem(String imageUrl, String lineName, String directionName, String note) {
            this.imageUrl = imageUrl;
            this.lineName = lineName;
            this.directionName = directionName;
            this.note = note;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLineName() {
            return lineName;
        }

        public String getDirectionName() {
            return directionName;
        }

        public String getNote() {
            return note;
        }
    }

    /**
     * 構内図の一覧.
     */
    public static class ItemList implements Serializable {

        private static final long serialVersionUID = 1L;

        private final ArrayList<InnerMapItem> valueList;

        ItemList(ArrayList<InnerMapItem> valueList) {
            // Keeps the given list itself rather than a copy, so the parser's list and
            // getValueList share one ArrayList.
            this.valueList = valueList;
        }

        public ArrayList<InnerMapItem> getValueList() {
            return valueList;
        }
    }

    private final ItemList itemList;

    public InnerMapResult(ArrayList<InnerMapItem> items) {
        this.itemList = new ItemList(items);
    }

    public ItemList getItemList() {
        return itemList;
    }
}
