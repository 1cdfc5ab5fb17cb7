package com.sysazo.ui.base.page;

import android.support.v4.app.Fragment;
import android.view.View;

import com.sysazo.ui.widget.LoadStateHolder;

/**
 * ページの読み込み中・エラー・通常の表示を切り替える.<br>
 * The page's view keeps its own children as the content; see {@link LoadStateHolder}.
 */
public class PageLayoutSwitcher extends LoadStateHolder {

    /**
     * @param page      ページ
     * @param layout    ページのView (その子Viewが通常時の表示)
     * @param errorView エラー時に表示するView. nullの場合は標準のエラー表示
     */
    public PageLayoutSwitcher(Fragment page, View layout, View errorView) {
        super(layout, null, errorView);
    }
}
