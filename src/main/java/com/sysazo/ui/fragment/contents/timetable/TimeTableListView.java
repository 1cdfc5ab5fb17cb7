/*
 * A FastScrollListView whose three constructors each turn on fast scrolling and keep its scroll
 * thumb always visible.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.content.Context;
import android.util.AttributeSet;

import com.sysazo.ui.widget.FastScrollListView;

/**
 * 時刻表リスト<br>
 * スクロールを常時スクロールバーを表示する。
 */
public class TimeTableListView extends FastScrollListView {

    public TimeTableListView(final Context context) {
        super(context);
        // The same pair of calls is repeated in every constructor, so views inflated from XML get
        // it too.
        setFastScrollAlwaysVisible(true);
        setFastScrollEnabled(true);
    }

    public TimeTableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFastScrollAlwaysVisible(true);
        setFastScrollEnabled(true);
    }

    public TimeTableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setFastScrollAlwaysVisible(true);
        setFastScrollEnabled(true);
    }

}
