/*
 * Shows timetable bookmarks as rows of title and summary. Each row's delete button opens a
 * confirmation dialog through BookmarkRegistrar. deleteBookmark removes an entry from storage and
 * then from the list.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.dialog.DialogType;

import java.util.List;

/**
 * ブックマーク一覧のアダプタ. 行の削除ボタンで削除の確認ダイアログを表示する.
 */
public class BookmarkListAdapter extends ArrayAdapter<Bookmark> {

    private final BookmarkCategory category;
    private final Fragment fragment;
    private final int layoutId;
    private final BookmarkRegistrar registrar;

    public BookmarkListAdapter(BookmarkCategory category, Fragment fragment, int layoutId, List<Bookmark> bookmarks) {
        super(fragment.getActivity(), layoutId, bookmarks);
        this.category = category;
        this.fragment = fragment;
        this.layoutId = layoutId;
        this.registrar = new BookmarkRegistrar(fragment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when one is given. The click listener is set again each time, so
        // it always refers to the row's current bookmark.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        final Bookmark bookmark = getItem(position);
        ((TextView) view.findViewById(R.id.bookmark_list_item_title)).setText(bookmark.getTitle());
        ((TextView) view.findViewById(R.id.bookmark_list_item_sub_text)).setText(bookmark.getSummary());
        view.findViewById(R.id.bookmark_list_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built for the timetable category.
                registrar.showDeleteDialog(DialogType.TIMETABLE_DELETE_BOOKMARK, bookmark);
            }
        });
        return view;
    }

    /** ブックマークを削除し、一覧から除く */
    public void deleteBookmark(Bookmark bookmark) {
        // Does nothing once the fragment has no activity, since the registrar uses the activity as
        // its context.
        if (fragment.getActivity() == null || bookmark == null) {
            return;
        }
        // Removes the entry from storage first. The row is then matched by key rather than by
        // object, so a different Bookmark with the same key still finds its row. Only the first
        // match is removed.
        registrar.delete(category, bookmark);
        for (int i = 0; i < getCount(); i++) {
            String key = getItem(i).getKey();
            if (key != null && key.equals(bookmark.getKey())) {
                remove(getItem(i));
                break;
            }
        }
    }
}
