package com.sysazo.ui.base.page;

/**
 * ページを載せるActivityが保持する検索の状態.<br>
 * searchKey is the key of the search the shown contents came from (null when none); detailMode
 * tells whether the contents are shown in detail (spatial) mode.
 */
public class PageData {

    private final String searchKey;
    private final boolean detailMode;

    public PageData(String searchKey, boolean detailMode) {
        this.searchKey = searchKey;
        this.detailMode = detailMode;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public boolean isDetailMode() {
        return detailMode;
    }
}
