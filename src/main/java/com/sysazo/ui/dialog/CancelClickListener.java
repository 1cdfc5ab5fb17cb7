/*
 * Click handler for the title close button of IntroductionFunctionDialogFragment; it dismisses the
 * dialog fragment it was constructed with.
 */
package com.sysazo.ui.dialog;

import android.view.View;

/**
 * バージョンUp.ダイアログのタイトルの閉じるボタン. ダイアログを閉じる.
 */
class CancelClickListener implements View.OnClickListener {

    private final IntroductionFunctionDialogFragment fragment;

    CancelClickListener(IntroductionFunctionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
