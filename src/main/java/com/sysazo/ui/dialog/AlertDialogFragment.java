/*
 * Builds a plain alert dialog from a title string, a message string and two button resource ids.
 * It does so through a private factory subclass whose createDialogFragment makes a new
 * AlertDialogFragment, and the dialog's tag is its class name.
 */
package com.sysazo.ui.dialog;

import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class AlertDialogFragment extends BaseDialogFragment {

    private static class AlertDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return createFragment();
        }

        protected AlertDialogFragment createFragment() {
            return new AlertDialogFragment();
        }
    }

    public static AlertDialogFragment create(String title, String message, int positiveRid, int negativeRid) {
        AlertDialogFactory factory = new AlertDialogFactory();
        factory.setTitle(title);
        factory.setMessage(message);
        factory.setNegativeButton(negativeRid);
        factory.setPositiveButton(positiveRid);
        // The cast holds because this factory's createDialogFragment returns createFragment(),
        // which constructs an AlertDialogFragment.
        return (AlertDialogFragment) factory.create();
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
