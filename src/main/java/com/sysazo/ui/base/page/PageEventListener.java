/*
 * Callbacks a page sends to its hosting activity: content offset and scroll positions, and when
 * the page is hidden, shown or resumed.
 */
package com.sysazo.ui.base.page;

/**
 * ページを載せるActivityが受け取るページのイベント.
 */
public interface PageEventListener {

    /**
     * ページの表示位置(オフセット)が変わった.
     */
    void onContentOffsetChanged(int x, int y);

    /**
     * ページの内容がスクロールされた.
     */
    void onContentScrolled(int x, int y);

    void onPageHidden();

    void onPageShown();

    void onPageResumed();
}
