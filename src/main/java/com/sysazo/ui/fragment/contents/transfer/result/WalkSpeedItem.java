/*
 * Wraps one entry of the walk-speed list as a label and value. It finds an icon and description
 * for a given label by that label's position in walkspeed_labels, then reads the same position in
 * walkspeed_icons and walkspeed_descriptions, so the three arrays must stay in one order.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.content.res.TypedArray;

import com.sysazo.local.nttransfer.R;

/**
 * 徒歩速度リストの1行. アイコンと説明は表示名(R.array.walkspeed_labels の項目)から引く.
 */
public class WalkSpeedItem {

    private final String label;
    private final String value;
    private final Context context;

    public WalkSpeedItem(CharSequence label, CharSequence value, Context context) {
        // Null stays null; otherwise the text is copied to a String, and toString then shows a
        // null label as "null".
        this.label = label == null ? null : label.toString();
        this.value = value == null ? null : value.toString();
        this.context = context;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return 表示名の位置、無ければ-1
     */
    private int indexOf(String key) {
        // Resources are read again on each call; a null key matches nothing, giving -1.
        final String[] labels = context.getResources().getStringArray(R.array.walkspeed_labels);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return 表示名に対応するアイコン、無ければ0
     */
    public int getIconResId(String key) {
        final int index = indexOf(key);
        if (index < 0) {
            return 0;
        }
        final TypedArray icons = context.getResources().obtainTypedArray(R.array.walkspeed_icons);
        // Gives 0 when the icons entry at that index holds no resource; the TypedArray is recycled
        // right after reading.
        final int resId = icons.getResourceId(index, 0);
        icons.recycle();
        return resId;
    }

    /**
     * @return 表示名に対応する説明、無ければnull
     */
    public String getDescription(String key) {
        final int index = indexOf(key);
        if (index < 0) {
            return null;
        }
        return context.getResources().getStringArray(R.array.walkspeed_descriptions)[index];
    }

    @Override
    public String toString() {
        return label + "=" + value;
    }
}
