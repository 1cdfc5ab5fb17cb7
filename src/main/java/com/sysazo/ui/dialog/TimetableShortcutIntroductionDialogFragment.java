/*
 * Builds a non-cancelable dialog through BaseDialogFragmentFactory with no title or message, then
 * customizeBuilder swaps in a layout whose own cancel and OK buttons do the work. Cancel dismisses
 * the dialog and logs. OK asks the target listener, when it is a TimeTableResultFragment, to
 * create a shortcut, then dismisses and logs. Each show also sends an analytics event.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.fragment.contents.timetable.TimeTableResultFragment;

/**
 * 時刻表画面表示時のショートカット作成 ダイアログ.
 */
public class TimetableShortcutIntroductionDialogFragment extends BaseDialogFragment {

    public static TimetableShortcutIntroductionDialogFragment newInstance() {
        // Title and message are null because the custom view set in customizeBuilder supplies all
        // the content.
        ShortcutIntroductionFactory factory = new ShortcutIntroductionFactory();
        factory.setTitle(null);
        factory.setMessage(null);
        factory.setCancelable(false);

        // The cast holds because the factory's createDialogFragment always returns this class.
        final TimetableShortcutIntroductionDialogFragment instance = (TimetableShortcutIntroductionDialogFragment) factory.create();
        instance.setArguments(instance.getArguments());
        return instance;
    }

    /**
     * The factory is subclassed only to supply this concrete class through createDialogFragment.
     */
    private static class ShortcutIntroductionFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return createInstance();
        }

        protected TimetableShortcutIntroductionDialogFragment createInstance() {
            return new TimetableShortcutIntroductionDialogFragment();
        }
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.shortcut_introduction_dialog_layout, null);

        final Button cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
        // Both buttons are forced visible here rather than relying on the layout's own visibility.
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                AnalyticsTracker.sendEvent(getActivity(), "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u8a34\u6c42\u30c0\u30a4\u30a2\u30ed\u30b0",
                        "\u4f5c\u6210\u3057\u306a\u3044", null, 0);
            }
        });

        final Button ok = (Button) view.findViewById(R.id.dialog_button_ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no target listener is set, or it is some other type, the tap does nothing and
                // the dialog stays open. Otherwise createShortcut runs before the dismiss.
                if (getTargetListener() != null && getTargetListener() instanceof TimeTableResultFragment) {
                    ((TimeTableResultFragment) getTargetListener()).createShortcut();
                    getDialog().dismiss();
                    AnalyticsTracker.sendEvent(getActivity(), "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u8a34\u6c42\u30c0\u30a4\u30a2\u30ed\u30b0",
                            "\u4f5c\u6210\u3059\u308b", null, 0);
                }
            }
        });
        // The inflated view, with its own buttons, becomes the dialog body.
        builder.setView(view);
    }

    @Override
    protected void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        // Logged after the base onShow handling on each display.
        AnalyticsTracker.sendEvent(getActivity(), "\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u8a34\u6c42\u30c0\u30a4\u30a2\u30ed\u30b0",
                "\u8868\u793a", null, 0);
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }
}
