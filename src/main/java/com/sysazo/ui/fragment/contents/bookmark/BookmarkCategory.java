/*
 * Lists the three bookmark and history kinds. Each has a display string resource and entry limits
 * for normal and premium members, and BookmarkRegistrar picks the limit by membership.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import com.sysazo.local.nttransfer.R;

/**
 * ブックマーク・履歴の種類. 種類ごとに名前と登録できる件数（通常／プレミアム会員）を持つ.
 */
public enum BookmarkCategory {
    TIMETABLE_BOOKMARK(R.string.bookmark_history_category_timetable, 5, 30),
    TRANSFER_BOOKMARK(R.string.bookmark_history_category_transfer, 5, 30),
    /**
     * History allows 10 entries for both kinds of member, and the saver trims it to the normal
     * limit.
     */
    TRANSFER_HISTORY(R.string.bookmark_history_category_transfer_history, 10, 10);

    private final int resId;
    private final int normalLimit;
    private final int premiumLimit;

    BookmarkCategory(int resId, int normalLimit, int premiumLimit) {
        this.resId = resId;
        this.normalLimit = normalLimit;
        this.premiumLimit = premiumLimit;
    }

    /** 種類の名前の文字列リソース */
    public int getResId() {
        return resId;
    }

    public int getNormalLimit() {
        return normalLimit;
    }

    public int getPremiumLimit() {
        return premiumLimit;
    }
}
