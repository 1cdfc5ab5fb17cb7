/*
 * Handles the buttons of the travel app prompt: the positive button opens the store address from a
 * string resource through an ACTION_VIEW intent, and any other button needs no action here.
 */
package com.sysazo.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sysazo.local.nttransfer.R;

/**
 * 旅行者向けアプリの案内ダイアログのボタン. GET APP はストアでアプリを開き, NOT NOW はダイアログを閉じるだけ.
 */
class GetAppClickListener implements DialogInterface.OnClickListener {

    private final JapanTravelInductionDialogFragment fragment;

    GetAppClickListener(JapanTravelInductionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A fragment without an activity is not attached and cannot start an activity, so the
        // click is ignored.
        if (which == DialogInterface.BUTTON_POSITIVE && fragment.getActivity() != null) {
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(fragment.getString(R.string.japan_travel_induction_store_url))));
            } catch (ActivityNotFoundException ignore) {
                // ストアがない端末では何もしない
            }
        }
    }
}
