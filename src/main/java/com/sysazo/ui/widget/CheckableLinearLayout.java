/*
 * A LinearLayout that acts as a Checkable list row. It keeps its own checked flag and mirrors it
 * to a child RadioButton with a known id, when one exists. It also adds state_checked to its
 * drawable state, so state-list backgrounds react to it.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sysazo.local.nttransfer.R;

/**
 * 既存のLinearLayoutを簡単にチェック可能な画面として利用する.
 */
public class CheckableLinearLayout extends LinearLayout
        implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Only an actual change updates the radio button and refreshes the drawable state.
        if (checked != mChecked) {
            mChecked = checked;
            final RadioButton radio = (RadioButton) findViewById(R.id.checkable_linear_layout_radio);
            if (radio != null) {
                radio.setChecked(checked);
            }
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
