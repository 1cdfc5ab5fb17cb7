/*
 * Shows a ListPreference's choices as a single-choice dialog whose rows carry a label and, when
 * available, a description. The preference's current value starts checked. Tapping a row records
 * its index, reports a positive click to the base class and dismisses, so onDialogClosed receives
 * true and saves the value if the change listener accepts it. The positive button is removed,
 * leaving a row tap as the only way to commit.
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
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;

import java.util.ArrayList;
import java.util.List;

public class RouteOrderDialogFragment extends ListPreferenceDialogFragmentCompat {

    /**
     * Index into the preference's entries and entryValues of the row to save; it is -1 when the
     * current value matches no entry.
     */
    private int selectedIndex;

    class RouteOrderAdapter extends ArrayAdapter<RouteOrderItem> {

        public RouteOrderAdapter(Context context, int resource, List<RouteOrderItem> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled with a ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.route_order_dialog_list_item_layout, null);
                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.routeorder_item_label);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.routeorder_item_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RouteOrderItem item = getItem(position);
            final String label = item.getLabel();
            holder.labelView.setText(label);

            // The description is hidden with GONE unless the item reports one with a resource id
            // other than -1, so a recycled row never keeps an earlier description.
            if (item.hasDescription(label) && item.getDescriptionResId(label) != -1) {
                holder.descriptionView.setText(item.getDescriptionResId(label));
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView labelView;
            TextView descriptionView;
        }
    }

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    /**
     * "key" is the argument name the support preference dialog base class reads to find the
     * preference this dialog edits.
     */
    public static RouteOrderDialogFragment newInstance(String key) {
        final RouteOrderDialogFragment fragment = new RouteOrderDialogFragment();
        final Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final List<RouteOrderItem> routeOrderItems = new ArrayList<>();
        final ListPreference preference = getListPreference();
        final CharSequence[] entries = preference.getEntries();
        final CharSequence[] entryValues = preference.getEntryValues();

        // Entries and entryValues are paired by index, so both arrays are read at the same
        // position.
        for (int i = 0; i < entries.length; i++) {
            routeOrderItems.add(new RouteOrderItem(entries[i], entryValues[i], getContext()));
        }

        selectedIndex = preference.findIndexOfValue(preference.getValue());

        builder.setSingleChoiceItems(new RouteOrderAdapter(getContext(),
                R.layout.route_order_dialog_list_item_layout,
                routeOrderItems),
                selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        // Passing the tap on as BUTTON_POSITIVE makes the base class treat the
                        // following dismiss as a confirmed close.
                        RouteOrderDialogFragment.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        // A null label and listener leave the dialog without a positive button.
        builder.setPositiveButton((CharSequence) null, (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        final ListPreference preference = getListPreference();

        // Saves only on a positive close with a valid index; callChangeListener lets the
        // preference's listener reject the value before setValue stores it.
        if (positiveResult && selectedIndex >= 0 && preference.getEntryValues() != null) {
            final String value = preference.getEntryValues()[selectedIndex].toString();
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
