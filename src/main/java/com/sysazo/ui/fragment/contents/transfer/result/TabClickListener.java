/*
 * Click handler bound to one tab of the before/after trains screen. It keeps the tab index given
 * at construction and passes it to fragment.setCurrentTab when the tab view is clicked.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.view.View;

/**
 * 前後の列車の結果画面のタブ. 押されたタブのページを表示する.
 */
class TabClickListener implements View.OnClickListener {

    private final TransferResultBeforeAfterFragment fragment;
    private final int index;

    TabClickListener(TransferResultBeforeAfterFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        fragment.setCurrentTab(index);
    }
}
