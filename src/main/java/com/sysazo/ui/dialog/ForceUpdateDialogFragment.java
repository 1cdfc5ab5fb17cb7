/*
 * Builds a titled prompt with a market button and a cancel button through a private factory, and
 * sends the user to the app's market page when the market button is chosen.
 */
package com.sysazo.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AdProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 強制アップデート用ダイアログクラス。
 */
public class ForceUpdateDialogFragment extends BaseDialogFragment {

    /**
     * {@link ForceUpdateDialogFragment}の生成はこのメソッドを介す。
     */
    public static ForceUpdateDialogFragment newInstance() {
        ForceUpdateFactory factory = new ForceUpdateFactory();
        factory.setTitle(R.string.dialog_force_version_up_title);
        factory.setMessage(R.string.dialog_force_version_up_message);
        factory.setPositiveButton(R.string.dialog_force_version_up_btn_market);
        factory.setNegativeButton(R.string.common_cancel);
        // The cast holds because ForceUpdateFactory.createDialogFragment always returns this class.
        return (ForceUpdateDialogFragment) factory.create();
    }

    /**
     * BUTTON_POSITIVE opens the URL from AdProperty.getMarketUrl with ACTION_VIEW; every other
     * value, including the cancel button's, falls to the empty default.
     */
    @Override
    protected void notifyClickListeners(int which) {
        switch (which) {
            // マーケットへの遷移
            case DialogInterface.BUTTON_POSITIVE:
                Uri uri = Uri.parse(AdProperty.getMarketUrl(getActivity()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starts the viewing activity in a new task rather than stacking it on this app's
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A fixed tag string, unlike the class-name tags of the other dialogs here.
     */
    @Override
    public String getDialogTag() {
        return "ForceUpdateDialogFragment";
    }

    private static class ForceUpdateFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new ForceUpdateDialogFragment();
        }

    }

}
