/*
 * Shows a dialog with a fixed route layout and one close button, and logs an analytics event each
 * time it is shown.
 */
package com.sysazo.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;

/**
 * おすすめルート表示ダイアログ
 */
public class RecommendRouteDialogFragment extends BaseDialogFragment {

    public static RecommendRouteDialogFragment newInstance() {
        return new RecommendRouteDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        // A null listener leaves the button with AlertDialog's default behaviour of dismissing the
        // dialog, so no click reaches this fragment.
        builder.setPositiveButton(R.string.common_close, null);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_recommend_route, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The show listener is set on the dialog created here, so it fires on every display,
        // including after onCreateDialog builds a new dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(getActivity(), "\u691c\u7d22\u6761\u4ef6\u8a2d\u5b9a",
                        "\u304a\u3059\u3059\u3081\u30eb\u30fc\u30c8\u30c0\u30a4\u30a2\u30ed\u30b0\u8868\u793a", null, 0);
            }
        });
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
