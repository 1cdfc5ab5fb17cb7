/*
 * TimePicker that, on every touch-down, asks its ancestors not to intercept the rest of the
 * gesture, so a scrolling parent does not take drags meant for the picker's spinners.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

public class ScrollableTimePicker extends TimePicker {

    public ScrollableTimePicker(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollableTimePicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableTimePicker(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // keep the parent from stealing the scroll gesture
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parentView = getParent();
            if (parentView != null) {
                parentView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Never intercepts the gesture itself, so touches still reach the picker's child views.
        return false;
    }
}
