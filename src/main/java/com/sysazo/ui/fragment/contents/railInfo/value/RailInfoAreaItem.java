/*
 * Describes one area row and the section heading it belongs to. Several areas of one section share
 * a single SectionItem that remembers the section's first area code. hasHeader compares against
 * that code, so only the first area of a section draws the heading.
 */
package com.sysazo.ui.fragment.contents.railInfo.value;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 運行情報のエリア(地方)。同じ見出し(section)の最初のエリアにだけ見出しを付ける。
 */
public class RailInfoAreaItem implements Serializable {

    private final String name;
    private final String areaCode;
    private final int count;
    /**
     * Null when the area had no section, and then hasHeader is always false.
     */
    private final SectionItem sectionItem;

    public RailInfoAreaItem(String name, String areaCode, int count, SectionItem sectionItem) {
        this.name = name;
        this.areaCode = areaCode;
        this.count = count;
        this.sectionItem = sectionItem;
    }

    public String getName() {
        return name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * 運行情報が出ている路線の数。
     */
    public int getCount() {
        return count;
    }

    public SectionItem getSectionItem() {
        return sectionItem;
    }

    /**
     * 指定のエリアが見出しの最初のエリアならtrue。
     */
    public boolean hasHeader(String areaCode) {
        // TextUtils.equals treats two nulls as equal, so a null code matches a section whose first
        // area code is also null.
        return sectionItem != null && TextUtils.equals(sectionItem.getFirstAreaCode(), areaCode);
    }

    /**
     * エリアの見出し。
     */
    public static class SectionItem implements Serializable {

        private final String sectionName;
        private final String firstAreaCode;

        public SectionItem(String sectionName, String firstAreaCode) {
            this.sectionName = sectionName;
            this.firstAreaCode = firstAreaCode;
        }

        public String getSectionName() {
            return sectionName;
        }

        public String getFirstAreaCode() {
            return firstAreaCode;
        }
    }
}
