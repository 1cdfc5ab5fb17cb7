/*
 * Lists the route share destinations, each paired with the string resource of its display name.
 * NONE carries 0, so getLabel returns 0 for it rather than a resource id.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.local.nttransfer.R;

/**
 * 経路の共有先. NONE は短縮URLだけ取得する.
 */
public enum RouteShareTarget {
    TEXT(R.string.trn_share_target_text),
    CALENDAR(R.string.trn_share_target_calendar),
    URL(R.string.trn_share_target_url),
    LINE(R.string.trn_share_target_line),
    NONE(0);

    private final int label;

    RouteShareTarget(int label) {
        this.label = label;
    }

    /** 表示名の文字列リソース */
    public int getLabel() {
        return label;
    }
}
