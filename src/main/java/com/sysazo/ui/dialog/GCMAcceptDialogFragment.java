/*
 * Asks whether push notifications should be enabled, using a custom layout with a checkbox and one
 * positive button. Whether the user presses the button or cancels the dialog, the checkbox state
 * is logged as 許可する or 許可しない and saved under is_notification_enable in the pref_sysazo
 * preferences.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

public class GCMAcceptDialogFragment extends BaseDialogFragment {

    /**
     * Set in customizeBuilder and null until the builder is customized, which the two null checks
     * guard against.
     */
    CheckBox checkBox;

    public static GCMAcceptDialogFragment newInstance() {
        GCMAcceptFactory factory = new GCMAcceptFactory();
        factory.setTitle(null);
        factory.setPositiveButton(R.string.gcm_setting_ok);
        return (GCMAcceptDialogFragment) factory.create();
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.initial_setting_dialog, null);
        // Keeps the checkbox reference so the click and cancel paths can read its state later.
        checkBox = (CheckBox) view.findViewById(R.id.gcm_setting_checkbox);
        builder.setView(view);
    }

    /**
     * Ignores which, so any button reported by the base class records the choice; newInstance sets
     * only a positive button.
     */
    @Override
    protected void notifyClickListeners(int which) {
        if (checkBox != null) {
            // アナリティクス：タッチ後
            if (checkBox.isChecked()) {
                AnalyticsTracker.sendEvent(getActivity(), "PUSH通知許諾ダイアログ(NEW)", "許可する", null, 0);
            } else {
                AnalyticsTracker.sendEvent(getActivity(), "PUSH通知許諾ダイアログ(NEW)", "許可しない", null, 0);
            }
            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_notification_enable", checkBox.isChecked());
        }
    }

    /**
     * The cancel path repeats the click path, so the choice is saved even when the dialog is
     * cancelled without a button press.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (checkBox != null) {
            // アナリティクス：ダイアログ範囲外タッチ後
            if (checkBox.isChecked()) {
                AnalyticsTracker.sendEvent(getActivity(), "PUSH通知許諾ダイアログ(NEW)", "許可する", null, 0);
            } else {
                AnalyticsTracker.sendEvent(getActivity(), "PUSH通知許諾ダイアログ(NEW)", "許可しない", null, 0);
            }
            PreferenceHelper.putBoolean(getActivity(), "pref_sysazo", "is_notification_enable", checkBox.isChecked());
        }
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    private static class GCMAcceptFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newFragment();
        }

        protected GCMAcceptDialogFragment newFragment() {
            return new GCMAcceptDialogFragment();
        }
    }
}
