/*
 * Renders release notes as read-only list rows. Each row is inflated from the list-item layout and
 * shows a formatted version label, the date and the note's items joined into one block of text.
 */
package com.sysazo.ui.fragment.contents.releasenote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.List;

/**
 * 履歴一覧表示用Adapter
 */
public class ReleaseNoteListAdapter extends ArrayAdapter<ReleaseNoteDataModel.ReleaseNoteData> {

    private LayoutInflater mInflater;

    public ReleaseNoteListAdapter(final Context context, final List<ReleaseNoteDataModel.ReleaseNoteData> notes) {
        // The resource id of -1 is never used, because getView inflates its own layout instead of
        // relying on ArrayAdapter's default view creation.
        super(context, -1, notes);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused as is, so every field is overwritten below for the
            // current position.
            convertView = mInflater.inflate(R.layout.widget_dialog_releasenote_list_item, null);
        }
        final ReleaseNoteDataModel.ReleaseNoteData note = getItem(position);
        { ((TextView)convertView.findViewById(R.id.releasenote_version)).setText(getContext().getString(R.string.releasenote_dialog_version_label, note.version)); }
        { ((TextView)convertView.findViewById(R.id.releasenote_date)).setText(note.date); }
        {
            // The items are joined with a newline between them and none at the end, so ["a", "b"]
            // becomes "a\nb".
            String sub = "";
            for (String s : note.items) {
                if (sub.length() > 0) { sub += "\n"; }
                sub += s;
            }
            ((TextView)convertView.findViewById(R.id.releasenote_items)).setText(sub);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows non-clickable and non-selectable, so
        // the list only displays text.
        return false;
    }
}
