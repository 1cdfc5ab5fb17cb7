package com.sysazo.ui.widget;

import android.app.Activity;
import android.view.View;

/**
 * Viewに重ねる読み込み中・エラー表示.
 */
public class ProgressOverlay extends LoadStateHolder {

    /**
     * @param root    表示を切り替える領域
     * @param content 通常時に表示するView
     */
    public ProgressOverlay(View root, View content) {
        super(root, content, null);
    }

    /**
     * Activityの処理中に画面全体を覆う. 読み込み中の表示で始まる.
     *
     * @param parent 覆う領域. その子Viewが通常時の表示
     */
    public ProgressOverlay(Activity activity, View parent) {
        super(parent, null, null);
        setLayoutState(LayoutState.PROGRESS);
    }
}
