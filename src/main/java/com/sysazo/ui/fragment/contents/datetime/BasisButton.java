/*
 * A centred, clickable, non-focusable CompoundButton that carries an integer basis id; BasisGroup
 * reads that id when it registers the button and drives its checked state.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class BasisButton extends CompoundButton {

    private int basisId;

    public BasisButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);
        setFocusable(false);
        setGravity(Gravity.CENTER);
    }

    public int getBasisId() {
        return basisId;
    }

    public void setBasisId(int basisId) {
        this.basisId = basisId;
    }
}
