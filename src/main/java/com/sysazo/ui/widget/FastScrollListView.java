/*
 * A ListView subclass whose three constructors only pass their arguments through to ListView, so
 * it can be built from code or XML. It adds no behaviour of its own.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高速スクロールのつまみを使うリスト. 長いリスト(時刻表など)の基底クラス.
 */
public class FastScrollListView extends ListView {

    public FastScrollListView(final Context context) {
        super(context);
    }

    public FastScrollListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
