/*
 * A WebView that always draws with a software layer and, once destroy() has run, skips
 * computeScroll and onScrollChanged by checking a flag.
 */
package com.sysazo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    boolean destroyed = false;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ハードウェアレイヤーを無効化し、ソフトウェアレンダリングにする
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void computeScroll() {
        if (!destroyed) {
            super.computeScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!destroyed) {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void destroy() {
        // Set before super.destroy(), so scroll callbacks that arrive during or after teardown do
        // nothing.
        destroyed = true;
        super.destroy();
    }
}
