package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * アダプタの件数が減った直後の再レイアウトで起きる範囲外アクセスを考慮したListView.<br>
 * A layout pass that runs against an item index the adapter no longer has is skipped; the next
 * pass, after the adapter's change notification, lays out the current items.
 */
public class ConsiderIndexOverflowListView extends ListView {

    public ConsiderIndexOverflowListView(Context context) {
        super(context);
    }

    public ConsiderIndexOverflowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsiderIndexOverflowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IndexOutOfBoundsException e) {
            // 件数の変更通知の前に走ったレイアウトは捨てる
        }
    }
}
