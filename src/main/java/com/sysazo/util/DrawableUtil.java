/*
 * Sets view backgrounds and tints drawables.
 */
package com.sysazo.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawableの操作.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /**
     * 背景を設定する.
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * 色で塗る(nullは何もしない).
     */
    public static void setTintColor(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource. SRC_IN keeps the drawable's shape and alpha and replaces its
            // colors with color.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
