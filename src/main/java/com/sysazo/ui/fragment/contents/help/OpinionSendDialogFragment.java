package com.sysazo.ui.fragment.contents.help;

import android.os.Bundle;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 意見フォームへ進むか問い合わせるダイアログフラグメント.
 */
public class OpinionSendDialogFragment extends BaseDialogFragment {

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

    /**
     * 新しいインスタンスを生成.
     *
     * @return 新しいインスタンス
     */
    public static OpinionSendDialogFragment newInstance() {
        OpinionSendDialogBuilder builder = new OpinionSendDialogBuilder();
        builder.setPositiveButton(R.string.common_yes);
        builder.setNegativeButton(R.string.common_no);
        builder.setMessage(R.string.opinion_dialog_message);
        // The cast only holds because OpinionSendDialogBuilder.createDialogFragment returns this class.
        OpinionSendDialogFragment fragment = (OpinionSendDialogFragment) builder.create();
        Bundle args = fragment.getArguments();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * dialogbuilder.
     */
    private static class OpinionSendDialogBuilder extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            // Overrides the factory so that create() creates this subclass and not a plain
            // BaseDialogFragment.
            return new OpinionSendDialogFragment();
        }
    }
}
