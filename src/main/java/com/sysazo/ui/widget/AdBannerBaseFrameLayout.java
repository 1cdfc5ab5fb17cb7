/*
 * A FrameLayout that stores one AdBannerHost given through setOnDispatchTouchListener; the host
 * interface declares no methods, so the layout only keeps the reference and shows its children as
 * a plain FrameLayout.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdBannerBaseFrameLayout extends FrameLayout {

    private AdBannerHost dispatchTouchListener;

    public AdBannerBaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AdBannerHost {
    }

    public void setOnDispatchTouchListener(AdBannerHost dispatchTouchListener) {
        this.dispatchTouchListener = dispatchTouchListener;
    }
}
