/*
 * Builds the dialog shown when an account check is cancelled, with a continue button as positive
 * and an end button as negative. It is created through a private Factory that supplies the
 * concrete instance.
 */
package com.sysazo.ui.fragment.contents.account.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * アカウント確認キャンセルダイアログ.
 */
public class AccountCheckCancelDialogFragment extends BaseDialogFragment {

    /**
     * アカウント確認キャンセルダイアログを生成する.
     * 
     * @return 生成したダイアログ
     */
    public static AccountCheckCancelDialogFragment createCheckCancelDialog() {
        Factory f = new Factory();
        f.setMessage(R.string.contents_account_check_cancel);
        f.setPositiveButton(R.string.contents_account_check_cancel_action_continue);
        f.setNegativeButton(R.string.contents_account_check_cancel_action_end);
        // The cast holds because Factory.createDialogFragment returns this class.
        return (AccountCheckCancelDialogFragment) f.create();
    }

    @Override
    public String getDialogTag() {
        // Fixed tag string, shared by every instance.
        return "AccountCheckCancelDialogFragment";
    }

    /**
     * ダイアログFactoryクラス.
     */
    private static class Factory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new AccountCheckCancelDialogFragment();
        }
    }

}
