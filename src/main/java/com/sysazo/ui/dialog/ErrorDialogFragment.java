/*
 * Builds error dialogs whose title, message and button labels all come from resource ids, through
 * a private factory that creates ErrorDialogFragment instances. createCommunicationError supplies
 * the communication-error title and message and leaves both buttons to the caller.
 */
package com.sysazo.ui.dialog;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class ErrorDialogFragment extends BaseDialogFragment {

    private static class ErrorDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new ErrorDialogFragment();
        }
    }

    public static ErrorDialogFragment createCommunicationError(int positiveRid, int negativeRid) {
        return create(R.string.error_communication_title, R.string.error_communication_message,
                positiveRid, negativeRid);
    }

    public static ErrorDialogFragment create(int titleRid, int msgRid, int positiveRid, int negativeRid) {
        ErrorDialogFactory factory = new ErrorDialogFactory();
        factory.setTitle(titleRid);
        factory.setMessage(msgRid);
        factory.setPositiveButton(positiveRid);
        factory.setNegativeButton(negativeRid);
        return (ErrorDialogFragment) factory.create();
    }

    @Override
    public String getDialogTag() {
        // Unlike the class-name tags of the other dialogs, this tag is a fixed string, so a
        // subclass would share it unless it overrides this method.
        return "ErrorDialogFragment";
    }
}
