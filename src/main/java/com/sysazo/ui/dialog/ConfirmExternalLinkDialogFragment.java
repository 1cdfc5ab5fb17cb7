/*
 * Asks the user to confirm before a URL is opened with an ACTION_VIEW intent. createWithUrl sets
 * up the factory with no title, a fixed message and cancel/OK buttons, then stores the URL in the
 * fragment's arguments. notifyClickListeners reads that URL back when the positive button is
 * pressed, so the URL must be written before the dialog is shown.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class ConfirmExternalLinkDialogFragment extends BaseDialogFragment {

    private static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";

    static class ConfirmExternalLinkDialogFactory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new ConfirmExternalLinkDialogFragment();
        }
    }

    public static ConfirmExternalLinkDialogFragment createWithUrl(final String url) {
        ConfirmExternalLinkDialogFactory factory = new ConfirmExternalLinkDialogFactory();
        factory.setTitle(null);
        factory.setMessage(R.string.confirm_external_link_dialog_message);
        factory.setNegativeButton(R.string.common_cancel);
        factory.setPositiveButton(R.string.common_ok);

        ConfirmExternalLinkDialogFragment fragment = (ConfirmExternalLinkDialogFragment) factory.create();

        // This relies on create() having attached an arguments Bundle. Writing the URL into it
        // keeps the URL with the fragment's arguments across recreation.
        Bundle args = fragment.getArguments();
        args.putString(BUNDLE_KEY_URL, url);

        return fragment;
    }

    @Override
    protected void notifyClickListeners(final int which) {
        switch (which) {
            // Only the positive button is handled here: the stored URL is parsed and handed to the
            // activity's startActivity instead of going to the base handling.
            case AlertDialog.BUTTON_POSITIVE:
                String url = getArguments().getString(BUNDLE_KEY_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                break;

            // Negative and any other buttons go to the base implementation unchanged.
            default:
                super.notifyClickListeners(which);
                break;
        }
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
