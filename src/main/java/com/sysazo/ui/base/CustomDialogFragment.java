/*
 * Builds a plain Dialog with the fragment's theme, leaving its content to the subclass's view, and
 * passes the dialog's show event on to the fragment's own onShow.
 */
package com.sysazo.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * 独自レイアウトのダイアログの基底クラス.<br>
 * The content comes from the subclass's onCreateView; no DialogArguments are needed.
 */
public abstract class CustomDialogFragment extends BaseDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), getTheme());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The qualified call reaches the fragment's onShow; an unqualified onShow here
                // would call this listener's own method and recurse without end.
                CustomDialogFragment.this.onShow(dialogInterface);
            }
        });
        return dialog;
    }
}
