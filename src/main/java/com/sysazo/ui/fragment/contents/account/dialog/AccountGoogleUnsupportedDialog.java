/*
 * Creates a dialog reporting an unsupported version, with a title, a message and a single
 * cancel-labelled button in the positive slot. The private Factory supplies this class, so the
 * cast in createUnsupportedDialog holds.
 */
package com.sysazo.ui.fragment.contents.account.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class AccountGoogleUnsupportedDialog extends BaseDialogFragment {

    public static AccountGoogleUnsupportedDialog createUnsupportedDialog() {
        Factory f = new Factory();
        f.setTitle(R.string.dialog_account_google_common_unsupported_version_title);
        f.setMessage(R.string.dialog_account_google_common_unsupported_version_message);
        f.setPositiveButton(R.string.common_cancel);
        return (AccountGoogleUnsupportedDialog)f.create();
    }

    @Override
    public String getDialogTag() {
        // The class name serves as the tag, so every instance shares it.
        return getClass().getName();
    }

    private static class Factory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new AccountGoogleUnsupportedDialog();
        }
    }

}
