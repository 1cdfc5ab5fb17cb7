/*
 * An ArrayAdapter that shows each timetable bookmark as a two-line row, with the title on the main
 * line and the summary on the sub line.
 */
package com.sysazo.appwidget.countdown.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;

import java.util.List;

/**
 * ウィジェットの設定画面で、時刻表のブックマークを一覧表示するアダプタ.
 */
public class TimetableBookmarkAdapter extends ArrayAdapter<Bookmark> {

    public TimetableBookmarkAdapter(Context context, List<Bookmark> bookmarks) {
        super(context, R.layout.cmn_list_item_two_line, bookmarks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one in. A new row is inflated with
        // attachToRoot false, so the parent is used only for its layout parameters.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.cmn_list_item_two_line, parent, false);
        }
        // Both text views are set on every call, so a recycled row never keeps the text of the
        // bookmark it showed before.
        Bookmark bookmark = getItem(position);
        ((TextView) view.findViewById(R.id.cmn_list_item_text)).setText(bookmark.getTitle());
        ((TextView) view.findViewById(R.id.cmn_list_item_sub_text)).setText(bookmark.getSummary());
        return view;
    }
}
