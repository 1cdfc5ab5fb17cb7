/*
 * Requests a pinned home-screen shortcut built from a ShortcutData. create checks that the
 * launcher supports pinning and takes the app's launch intent. It stores the source, search way,
 * URL and bookmark key as string extras, then pins a ShortcutInfoCompat whose label and id come
 * from the data. The EXTRA_ keys are what the launched screen reads back, with enums stored by
 * name.
 */
package com.sysazo.ui.fragment.contents.shortcut;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

/**
 * ホーム画面にショートカットを作る.<br>
 * The shortcut opens the app through its launcher activity (MainActivity); the extras tell where it was made,
 * how to search and with what URL and bookmark key.
 */
public class ShortcutCreator {

    /**
     * Enum values travel as name() strings, so readers convert them back with valueOf; a null
     * source or search way is stored as a null extra.
     */
    public static final String EXTRA_SHORTCUT_SOURCE = "shortcut_source";
    public static final String EXTRA_SHORTCUT_SEARCH_WAY = "shortcut_search_way";
    public static final String EXTRA_SHORTCUT_URL = "shortcut_url";
    public static final String EXTRA_SHORTCUT_BOOKMARK_KEY = "shortcut_bookmark_key";

    /**
     * ショートカットの作成元.
     */
    public enum ShortcutSource {
        TRANSFER,
        TRANSFER_SPECIFIED_TRAIN,
        TIMETABLE,
        TIMETABLE_TOP,
        RAILINFO_TOP,
        RAILINFO_STATION,
        RAILINFO_AREA,
        RAILMAP_TOP,
        MYROUTE_TOP,
        DAILY_TOP
    }

    /**
     * ショートカットから起動したときの検索方法.
     */
    public enum SearchWay {
        /** 保存した結果(ブックマーク)を開く */
        BOOKMARK,
        /** 起動時に検索し直す */
        RESEARCH
    }

    private final Context context;
    private final ShortcutData data;

    public ShortcutCreator(Context context, ShortcutData data) {
        this.context = context;
        this.data = data;
    }

    /**
     * ショートカットの作成を要求する.
     *
     * @return ランチャーが要求を受け付けた場合true
     */
    public boolean create() {
        // Returns false without building anything when the launcher cannot pin shortcuts.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return false;
        }
        intent.putExtra(EXTRA_SHORTCUT_SOURCE, data.getSource() != null ? data.getSource().name() : null);
        intent.putExtra(EXTRA_SHORTCUT_SEARCH_WAY, data.getSearchWay() != null ? data.getSearchWay().name() : null);
        intent.putExtra(EXTRA_SHORTCUT_URL, data.getUrl());
        intent.putExtra(EXTRA_SHORTCUT_BOOKMARK_KEY, data.getBookmarkKey());

        // With an empty name the label falls back to the source's name, such as "TIMETABLE"; a
        // null source gives the text "null".
        String name = TextUtils.isEmpty(data.getName()) ? String.valueOf(data.getSource()) : data.getName();
        // The id joins the source with the bookmark key, or with the label when there is no key:
        // source RAILMAP_TOP, key null and name "Map" give "RAILMAP_TOP:Map".
        String id = data.getSource() + ":" + (data.getBookmarkKey() != null ? data.getBookmarkKey() : name);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, data.getIconResId()))
                .setIntent(intent)
                .build();
        // The null callback means the app gets no notice when the user completes the pin.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
