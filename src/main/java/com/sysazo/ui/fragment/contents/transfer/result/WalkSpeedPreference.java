/*
 * Replaces the standard ListPreference dialog with a single-choice list of walk-speed rows, each
 * showing an icon, label and description, and with no confirm button. onPrepareDialogBuilder wraps
 * each entry and value pair in a WalkSpeedItem and stores the index of the current value in
 * selectedIndex. It then gives the builder a WalkSpeedAdapter and a WalkSpeedSelectListener bound
 * to this preference. onDialogClosed reads selectedIndex to decide which value to save.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 徒歩速度設定のリスト.
 */
public class WalkSpeedPreference extends ListPreference {

    /**
     * Rebuilt from entries and entryValues every time the dialog is prepared.
     */
    private List<WalkSpeedItem> walkSpeedItems;
    /**
     * Index into entryValues, or -1 when the stored value matches none of them.
     */
    int selectedIndex;

    public WalkSpeedPreference(Context context) {
        super(context);
    }

    public WalkSpeedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Nothing is saved on a negative close, when no row matches, or when there are no values.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            // For example, with values ["slow", "normal", "fast"] and index 1, "normal" is saved.
            String value = getEntryValues()[selectedIndex].toString();
            // A change listener can reject the value, and then it is not stored.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        final CharSequence[] entries = getEntries();
        final CharSequence[] entryValues = getEntryValues();
        if (entries == null || entryValues == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }

        walkSpeedItems = new ArrayList<WalkSpeedItem>();
        // The loop follows the length of entries, so entryValues must be at least as long or
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < entries.length; i++) {
            WalkSpeedItem item = new WalkSpeedItem(entries[i], entryValues[i], getContext());
            walkSpeedItems.add(item);
        }

        // Returns -1 for a null or unknown value, and then no row starts checked.
        selectedIndex = findIndexOfValue(getValue());
        builder.setSingleChoiceItems(new WalkSpeedAdapter(getContext(), R.layout.walkspeed_dialog_list_item_layout, walkSpeedItems), selectedIndex, new WalkSpeedSelectListener(this));

        // A null label removes the positive button from the dialog.
        builder.setPositiveButton(null, null); // 決定ボタンは表示しない.
    }

    /**
     * custom adapter.
     */
    public class WalkSpeedAdapter extends ArrayAdapter<WalkSpeedItem> {

        public WalkSpeedAdapter(Context context, int textViewResourceId, List<WalkSpeedItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WalkSpeedItem item = getItem(position);
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag. New rows inflate the layout and
            // cache their three child views.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.walkspeed_dialog_list_item_layout, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.walkspeed_item_icon);
                holder.labelView = (TextView) convertView.findViewById(R.id.walkspeed_item_label);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.walkspeed_item_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label text is the key for both the icon lookup and the description lookup.
            final String label = item.getLabel();
            holder.iconView.setImageResource(item.getIconResId(label));
            holder.labelView.setText(label);
            holder.descriptionView.setText(item.getDescription(label));
            return convertView;
        }

        class ViewHolder {
            private ImageView iconView;
            private TextView labelView;
            private TextView descriptionView;
        }
    }
}
