package com.sysazo.ui.base;

import android.support.annotation.NonNull;

/**
 * ダイアログフラグメントのイベントを受け取るリスナ.<br>
 * targetRequestCode is the request code the dialog was shown with, so one listener can tell its
 * dialogs apart.
 */
public interface DialogFragmentListener {

    /**
     * ダイアログが表示されたときに呼び出される.
     */
    void onShowDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode);

    /**
     * ダイアログがキャンセルされたときに呼び出される.
     */
    void onCancelDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode);

    /**
     * ダイアログが閉じられたときに呼び出される.
     */
    void onDismissDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode);

    /**
     * ダイアログのボタンが押されたときに呼び出される.
     *
     * @param clickedWhich 押されたボタン (DialogInterface.BUTTON_POSITIVE など) または選択位置
     */
    void onClickDialogFragment(@NonNull BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich);
}
