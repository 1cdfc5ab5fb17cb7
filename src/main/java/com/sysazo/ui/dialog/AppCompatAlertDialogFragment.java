package com.sysazo.ui.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class AppCompatAlertDialogFragment extends BaseDialogFragment {

    @Override
    protected int getStyle() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    /**
     * Unlike the other dialogs here, there is no static create method, so callers configure this
     * factory and call create() themselves.
     */
    public static class AppCompatAlertDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return createFragment();
        }

        /**
         * Protected so that a subclass factory can return a subclass of this fragment.
         */
        protected AppCompatAlertDialogFragment createFragment() {
            return new AppCompatAlertDialogFragment();
        }
    }
}
