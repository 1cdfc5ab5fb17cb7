package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.DialogInterface;

/**
 * 徒歩速度リストの選択で値を確定して閉じる. 決定ボタンの代わりに行のタップで保存する.
 */
class WalkSpeedSelectListener implements DialogInterface.OnClickListener {

    private final WalkSpeedPreference preference;

    WalkSpeedSelectListener(WalkSpeedPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preference.selectedIndex = which;
        // Recorded as a positive click, so onDialogClosed receives true when the dialog closes.
        preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();
    }
}
