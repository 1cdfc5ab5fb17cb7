/*
 * Dialog fragment that shows a custom layout with GET APP and NOT NOW buttons. Both buttons report
 * to one shared listener, which receives the fragment.
 */
package com.sysazo.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;

public class JapanTravelInductionDialogFragment extends BaseDialogFragment {

    public static JapanTravelInductionDialogFragment newInstance() {
        return new JapanTravelInductionDialogFragment();
    }

    @Override
    public String getDialogTag() {
        // The simple class name serves as the dialog tag, so every instance of this dialog shares
        // one tag.
        return getClass().getSimpleName();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(null);
        // Both buttons are given the same listener, which can tell them apart by the button id
        // passed to onClick.
        builder.setPositiveButton("GET APP", getAppClickListener);
        builder.setNegativeButton("NOT NOW", getAppClickListener);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.japan_travel_induction_dialog, null);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Field initializers run during construction, so the listener already exists by the time
     * onCreateDialog uses it.
     */
    final DialogInterface.OnClickListener getAppClickListener = new GetAppClickListener(this);
}
