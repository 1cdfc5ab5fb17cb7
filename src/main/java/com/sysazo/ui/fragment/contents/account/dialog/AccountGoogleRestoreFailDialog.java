/*
 * Creates a restore-failure dialog with a title, a message and a single negative cancel button. A
 * private Factory whose createDialogFragment returns this class makes the cast in
 * createRestoreFailDialog hold.
 */
package com.sysazo.ui.fragment.contents.account.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class AccountGoogleRestoreFailDialog extends BaseDialogFragment {

    public static AccountGoogleRestoreFailDialog createRestoreFailDialog() {
        Factory f = new Factory();
        f.setTitle(R.string.dialog_account_google_restore_fail_title);
        f.setMessage(R.string.dialog_account_google_restore_fail_message);
        f.setNegativeButton(R.string.common_cancel);

        return (AccountGoogleRestoreFailDialog)f.create();
    }

    @Override
    public String getDialogTag() {
        // The class name serves as the tag, so every instance shares it.
        return getClass().getName();
    }

    private static class Factory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new AccountGoogleRestoreFailDialog();
        }
    }

}
