/*
 * Replaces the stock list-preference dialog with a custom walk-speed chooser whose rows show an
 * icon, a label and a description. onPrepareDialogBuilder builds one WalkSpeedItem per preference
 * entry and preselects the current value. A tap on a row records its index, reports a positive
 * click to the base class and dismisses the dialog at once. onDialogClosed then writes the chosen
 * entry value back to the ListPreference if the change listener accepts it.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.ArrayList;
import java.util.List;

public class WalkSpeedDialogFragment extends ListPreferenceDialogFragmentCompat {

    /**
     * Index of the selected entry. findIndexOfValue gives -1 when the current value matches no
     * entry, and onDialogClosed then saves nothing.
     */
    private int mSelectIndex;

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    /**
     * The base preference dialog finds its preference through the "key" argument, so this must be
     * the key of a ListPreference.
     */
    public static WalkSpeedDialogFragment newInstance(String key) {
        WalkSpeedDialogFragment fragment = new WalkSpeedDialogFragment();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        List<WalkSpeedItem> items = new ArrayList<>();
        ListPreference pref = getListPreference();
        CharSequence[] labels = pref.getEntries();
        CharSequence[] values = pref.getEntryValues();
        // The loop walks the labels and indexes values with the same i, so the entry values must
        // have at least as many items as the entries.
        for (int i = 0; i < labels.length; i++) {
            items.add(new WalkSpeedItem(labels[i], values[i], getContext()));
        }
        mSelectIndex = pref.findIndexOfValue(pref.getValue());
        builder.setSingleChoiceItems(new WalkSpeedAdapter(getContext(),
                R.layout.walkspeed_dialog_list_item_layout, items), mSelectIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is recorded before the positive click is reported, because
                // onDialogClosed reads mSelectIndex to pick the value.
                mSelectIndex = which;
                // Reporting BUTTON_POSITIVE to the base class makes the later dismissal close with
                // a positive result, so one tap commits without an OK button.
                WalkSpeedDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        // The positive button is cleared because a row tap already commits the choice.
        builder.setPositiveButton((CharSequence) null, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        ListPreference ppref = getListPreference();

        // Saving is skipped on cancel, when no entry is selected (-1) or when the preference has
        // no entry values.
        if (positiveResult && mSelectIndex >= 0 && ppref.getEntryValues() != null) {
            String value = ppref.getEntryValues()[mSelectIndex].toString();
            // The preference's change listener may reject the value, and then the stored value
            // stays as it was.
            if (ppref.callChangeListener(value)) {
                ppref.setValue(value);
            }
        }
    }


    /**
     * Row adapter for the chooser. It inflates its own layout in getView rather than relying on
     * the resource id passed to the superclass.
     */
    class WalkSpeedAdapter extends ArrayAdapter<WalkSpeedItem> {

        public WalkSpeedAdapter(Context context, int textViewResourceId, List<WalkSpeedItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WalkSpeedItem item = getItem(position);
            ViewHolder holder;

            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.walkspeed_dialog_list_item_layout, null);
                holder = new ViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.walkspeed_item_icon);
                holder.labelView = (TextView) convertView.findViewById(R.id.walkspeed_item_label);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.walkspeed_item_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label text is the key for both the icon and the description lookups on the item.
            String key = item.getLabel();
            holder.mIcon.setImageResource(item.getIconResId(key));
            holder.labelView.setText(key);
            holder.descriptionView.setText(item.getDescription(key));

            return convertView;
        }

        class ViewHolder {
            private ImageView mIcon;
            private TextView labelView;
            private TextView descriptionView;
        }
    }
}
