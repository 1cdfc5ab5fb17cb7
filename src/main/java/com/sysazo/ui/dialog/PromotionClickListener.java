/*
 * Click handler for the promotion image of IntroductionFunctionDialogFragment; it makes the same
 * launchDailyFunction call as NextClickListener.
 */
package com.sysazo.ui.dialog;

import android.view.View;

/**
 * バージョンUp.ダイアログの告知画像. 次に進むボタンと同じく日常機能画面へ進む.
 */
class PromotionClickListener implements View.OnClickListener {

    private final IntroductionFunctionDialogFragment fragment;

    PromotionClickListener(IntroductionFunctionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.launchDailyFunction();
    }
}
