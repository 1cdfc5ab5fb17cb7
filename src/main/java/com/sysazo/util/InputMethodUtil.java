/*
 * Hides the soft keyboard for a view's window and converts dp to pixels with the display density.
 */
package com.sysazo.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * ソフトキーボードと画面寸法.
 */
public final class InputMethodUtil {

    private InputMethodUtil() {
    }

    /**
     * ビューのウィンドウからソフトキーボードを閉じる.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // The window token ties the request to the view's window; a null manager or view skips
            // the call.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * dpをピクセルにする(四捨五入).
     */
    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 2.625 is 26.25 pixels, rounded to 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
