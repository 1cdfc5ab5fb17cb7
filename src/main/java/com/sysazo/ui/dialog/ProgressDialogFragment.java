/*
 * Shows a progress dialog whose settings travel in a Serializable Arguments object stored in the
 * fragment's arguments bundle under KEY_VALUE. newInstanceWithMessage builds a cancelable instance
 * through Factory and stores Arguments with only the message set. customizeBuilder reads those
 * Arguments back once, picks the horizontal or spinner layout from the style, and fills in the
 * message and, for horizontal, the bar limits.
 */
package com.sysazo.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

import java.io.Serializable;

/**
 * 進捗ダイアログ.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    private static final String KEY_VALUE = "ProgressDialogFragment.BUNDLE_KEY_VALUE";

    /**
     * Caches the deserialized Arguments so that the bundle is read only once per instance.
     */
    private ProgressDialogFragment.Arguments args;
    private TextView mMessageView;
    private ProgressBar progressBar;

    /**
     * インスタンス作成.
     *
     * @param message 表示メッセージ
     * @return 処理中ダイアログインスタンス
     */
    public static ProgressDialogFragment newInstanceWithMessage(String message) {
        Factory factory = new Factory();
        factory.setCancelable(true);
        // Factory.createDialogFragment returns a ProgressDialogFragment, which makes the cast
        // hold; the next lines assume create has already given the fragment an arguments bundle.
        ProgressDialogFragment instance = (ProgressDialogFragment) factory.create();
        ProgressDialogFragment.Arguments arguments = new ProgressDialogFragment.Arguments();
        arguments.mMessage = message;
        instance.getArguments().putSerializable(KEY_VALUE, arguments);
        return instance;
    }


    /**
     * Reads lazily on first use; if nothing was stored under KEY_VALUE, this returns null and
     * customizeBuilder fails when it reads mStyle.
     */
    private ProgressDialogFragment.Arguments getArgs() {
        if (args == null) {
            args = (ProgressDialogFragment.Arguments) getArguments().getSerializable(KEY_VALUE);
        }
        return args;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        ProgressDialogFragment.Arguments args = getArgs();

        View progressView;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Only STYLE_HORIZONTAL selects the bar layout; every other value, including the default
        // STYLE_SPINNER, gets the spinner layout.
        if (args.mStyle == ProgressDialog.STYLE_HORIZONTAL) {
            progressView = inflater.inflate(R.layout.dialog_progress_horizontal_layout, null);
        } else {
            progressView = inflater.inflate(R.layout.dialog_progress_spinner_layout, null);
        }

        progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progress_bar);
        mMessageView = (TextView) progressView.findViewById(R.id.dialog_progress_message);

        // A null message leaves whatever text the layout defines.
        if (args.mMessage != null) {
            mMessageView.setText(args.mMessage);
        }

        // max and indeterminate matter only for the bar; with the defaults of 0 and false, the bar
        // is determinate with a maximum of 0.
        if (args.mStyle == ProgressDialog.STYLE_HORIZONTAL) {
            progressBar.setMax(args.max);
            progressBar.setIndeterminate(args.indeterminate);
        }

        builder.setView(progressView);
    }

    @Override
    public String getDialogTag() {
        return "ProgressDialogFragment";
    }

    /**
     * 引数格納用.
     */
    private static final class Arguments implements Serializable {

        /**
         * Defaults to the spinner; newInstanceWithMessage never changes it.
         */
        int mStyle = ProgressDialog.STYLE_SPINNER;
        String mMessage;

        // 以下、horizontalの為の引数
        int max = 0;
        boolean indeterminate = false;
    }

    /**
     * 処理中ダイアログインスタンス作成クラス.
     */
    private static class Factory extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new ProgressDialogFragment();
        }
    }
}
