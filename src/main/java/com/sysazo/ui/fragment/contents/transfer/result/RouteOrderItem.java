/*
 * Holds one row of the route order list as a label string and a value string. An optional
 * description is found by matching a key against the route_order_description_labels string array.
 * The matching index picks the resource id at the same position in the route_order_descriptions
 * typed array, so both arrays must stay in the same order.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.content.res.TypedArray;

import com.sysazo.local.nttransfer.R;

/**
 * 探索順リストの1行. 説明は表示名が R.array.route_order_description_labels にある項目だけが持つ.
 */
public class RouteOrderItem {

    private final String label;
    private final String value;
    private final Context context;

    public RouteOrderItem(CharSequence label, CharSequence value, Context context) {
        // CharSequence inputs are copied to String, and null stays null.
        this.label = label == null ? null : label.toString();
        this.value = value == null ? null : value.toString();
        this.context = context;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A linear scan that returns the first exact match. A null key never matches, because equals
     * on a non-null label returns false.
     */
    private int indexOf(String key) {
        final String[] labels = context.getResources().getStringArray(R.array.route_order_description_labels);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasDescription(String key) {
        return indexOf(key) >= 0;
    }

    /**
     * @return 説明の文字列リソース、無ければ-1
     */
    public int getDescriptionResId(String key) {
        final int index = indexOf(key);
        if (index < 0) {
            return -1;
        }
        final TypedArray descriptions = context.getResources().obtainTypedArray(R.array.route_order_descriptions);
        final int resId = descriptions.getResourceId(index, -1);
        descriptions.recycle();
        return resId;
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
