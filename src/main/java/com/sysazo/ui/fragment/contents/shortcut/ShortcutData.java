/*
 * Immutable, serializable description of one home-screen shortcut. ShortcutCreator turns name into
 * the label and iconResId into the icon. It turns source, searchWay, url and bookmarkKey into
 * launch-intent extras, and forms the shortcut id from source plus bookmarkKey or name.
 */
package com.sysazo.ui.fragment.contents.shortcut;

import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.SearchWay;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator.ShortcutSource;

import java.io.Serializable;

/**
 * ホーム画面に作るショートカットの内容.
 */
public class ShortcutData implements Serializable {

    /**
     * May be empty or null, in which case ShortcutCreator labels the shortcut with the source
     * name.
     */
    private final String name;
    private final int iconResId;
    private final ShortcutSource source;
    private final SearchWay searchWay;
    private final String url;
    /**
     * When non-null, this key rather than the name makes the shortcut id distinct within its
     * source.
     */
    private final String bookmarkKey;

    /**
     * @param name        ショートカット名
     * @param iconResId   アイコンのdrawable
     * @param source      作成元の画面
     * @param searchWay   起動時の検索方法
     * @param url         検索URL (画面によってはURLの追加パラメータ, なしはnull)
     * @param bookmarkKey ブックマークのキー
     */
    public ShortcutData(String name, int iconResId, ShortcutSource source, SearchWay searchWay,
            String url, String bookmarkKey) {
        this.name = name;
        this.iconResId = iconResId;
        this.source = source;
        this.searchWay = searchWay;
        this.url = url;
        this.bookmarkKey = bookmarkKey;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public ShortcutSource getSource() {
        return source;
    }

    public SearchWay getSearchWay() {
        return searchWay;
    }

    public String getUrl() {
        return url;
    }

    public String getBookmarkKey() {
        return bookmarkKey;
    }
}
