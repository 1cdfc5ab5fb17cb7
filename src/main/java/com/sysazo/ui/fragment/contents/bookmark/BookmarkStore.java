/*
 * Persists bookmarks per category in one SharedPreferences file. Each category name maps to a JSON
 * array string whose elements are Base64 of a Java-serialized Bookmark, newest first. Every change
 * loads the whole list, edits it in memory and writes it back. The synchronized static methods
 * keep these read-modify-write cycles from interleaving within this process.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ブックマークの保存先. 種類ごとに、新しい順の配列（各要素は直列化したブックマークのBase64）としてプリファレンスに保存する.
 */
public final class BookmarkStore {

    private static final String PREF_NAME = "pref_bookmark";

    private BookmarkStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 保存済みのブックマーク（新しい順） */
    public static synchronized ArrayList<Bookmark> load(Context context, BookmarkCategory category) {
        ArrayList<Bookmark> result = new ArrayList<Bookmark>();
        // The enum constant name is the preference key, so renaming a constant loses that
        // category's stored list.
        String stored = prefs(context).getString(category.name(), null);
        if (stored == null) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that fails to decode is skipped, so one bad entry does not hide
                    // the others. The next save writes only the loaded list, so that entry is then
                    // gone for good.
                    result.add(decode(array.getString(i)));
                } catch (IOException e) {
                    // 読めない要素は飛ばす
                }
            }
        } catch (JSONException e) {
            // If the array itself cannot be parsed, the whole category reads as empty, and a later
            // add overwrites it.
            result.clear();
        }
        return result;
    }

    /** キーのブックマーク. なければnull */
    public static Bookmark find(Context context, BookmarkCategory category, String key) {
        if (key == null) {
            return null;
        }
        // Decodes the full list for every lookup.
        for (Bookmark bookmark : load(context, category)) {
            if (key.equals(bookmark.getKey())) {
                return bookmark;
            }
        }
        return null;
    }

    /** 先頭に追加する. 同じキーのものは置き換える */
    public static synchronized void add(Context context, BookmarkCategory category, Bookmark bookmark) {
        add(context, category, bookmark, Integer.MAX_VALUE);
    }

    /** 先頭に追加し、maxCount件を超えた古いものを消す. 同じキーのものは置き換える */
    public static synchronized void add(Context context, BookmarkCategory category, Bookmark bookmark, int maxCount) {
        ArrayList<Bookmark> list = load(context, category);
        removeKey(list, bookmark.getKey());
        // New and replaced entries go to index 0, and trimming removes from the end, where the
        // oldest are. Example: 10 entries, maxCount 10 and a new key give 11 entries, and the last
        // one is dropped.
        list.add(0, bookmark);
        while (list.size() > maxCount) {
            list.remove(list.size() - 1);
        }
        save(context, category, list);
    }

    /** @return 削除した場合true */
    public static synchronized boolean remove(Context context, BookmarkCategory category, Bookmark bookmark) {
        ArrayList<Bookmark> list = load(context, category);
        // Only the first entry with the key is removed, and an entry with a null key never
        // matches.
        boolean removed = removeKey(list, bookmark.getKey());
        if (removed) {
            save(context, category, list);
        }
        return removed;
    }

    private static boolean removeKey(List<Bookmark> list, String key) {
        for (int i = 0; i < list.size(); i++) {
            String k = list.get(i).getKey();
            if (k != null && k.equals(key)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private static void save(Context context, BookmarkCategory category, List<Bookmark> list) {
        JSONArray array = new JSONArray();
        // If any bookmark fails to serialize, nothing is written and the stored list stays as it
        // was.
        try {
            for (Bookmark bookmark : list) {
                array.put(encode(bookmark));
            }
        } catch (IOException e) {
            return;
        }
        // apply writes to disk asynchronously, but the next load in this process already reads the
        // new value.
        prefs(context).edit().putString(category.name(), array.toString()).apply();
    }

    /** ブックマークをJava直列化してBase64文字列にする */
    private static String encode(Bookmark bookmark) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(bookmark);
        } finally {
            out.close();
        }
        // NO_WRAP keeps the Base64 on one line, and decode must use the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private static Bookmark decode(String text) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return (Bookmark) in.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an IOException, so load skips the entry like any other
            // unreadable one.
            throw new IOException(e.toString());
        } finally {
            in.close();
        }
    }
}
