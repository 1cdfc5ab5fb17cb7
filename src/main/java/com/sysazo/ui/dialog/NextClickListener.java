/*
 * Click handler for the next button of IntroductionFunctionDialogFragment; it calls that
 * fragment's launchDailyFunction.
 */
package com.sysazo.ui.dialog;

import android.view.View;

/**
 * バージョンUp.ダイアログの次に進むボタン. 日常機能画面へ進む.
 */
class NextClickListener implements View.OnClickListener {

    private final IntroductionFunctionDialogFragment fragment;

    NextClickListener(IntroductionFunctionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.launchDailyFunction();
    }
}
