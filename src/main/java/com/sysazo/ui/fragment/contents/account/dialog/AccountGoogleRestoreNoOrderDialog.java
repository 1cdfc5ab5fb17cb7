/*
 * Creates a dialog reporting that a restore found no order, with a title, a message and one
 * cancel-labelled button placed as the positive button. The private Factory returns this class, so
 * the cast in createRestoreNoOrderDialog holds.
 */
package com.sysazo.ui.fragment.contents.account.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class AccountGoogleRestoreNoOrderDialog extends BaseDialogFragment {

    public static AccountGoogleRestoreNoOrderDialog createRestoreNoOrderDialog() {
        Factory f = new Factory();
        f.setTitle(R.string.dialog_account_google_restore_no_order_title);
        f.setMessage(R.string.dialog_account_google_restore_no_order_message);
        f.setPositiveButton(R.string.common_cancel);

        return (AccountGoogleRestoreNoOrderDialog)f.create();
    }

    @Override
    public String getDialogTag() {
        // The class name serves as the tag, so every instance shares it.
        return getClass().getName();
    }

    private static class Factory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new AccountGoogleRestoreNoOrderDialog();
        }
    }

}
