/*
 * Shows a single-message dialog whose text is formatted from a bookmark category name and a
 * maximum count. newInstance sets the title and both buttons through a private factory. It stores
 * the category's string resource id and the count in the fragment arguments. When the dialog is
 * built, customizeBuilder reads them back, resolves the name and formats the message into the
 * shared message layout.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 登録ブックマークの上限を超えて登録が失敗した時に表示されるAlertDialogです。
 */
public class BookmarkInvalidRegisterDialogFragment extends BaseDialogFragment {

    /**
     * Keys carry their own class-name prefix; the name key holds a string resource id rather than
     * text.
     */
    private static final String BUNDLE_KEY_CATEGORY_NAME_VALUE = "BookmarkInvailedRegisterDialogFragment.BUNDLE_KEY_CATEGORY_NAME_VALUE";
    private static final String BUNDLE_KEY_CATEGORY_MAX_VALUE = "BookmarkInvailedRegisterDialogFragment.BUNDLE_KEY_CATEGORY_MAX_VALUE";

    /**
     * ファクトリメソッドです。
     */
    public static BookmarkInvalidRegisterDialogFragment newInstance(BookmarkCategory category, int maxCount) {
        InvalidRegisterDialogFactory factory = new InvalidRegisterDialogFactory();
        factory.setTitle(R.string.bookmark_save_title);
        factory.setNegativeButton(R.string.common_cancel);
        factory.setPositiveButton(R.string.common_ok);

        // The cast holds because createDialogFragment delegates to newFragment, which always builds this
        // class.
        BookmarkInvalidRegisterDialogFragment fragment = (BookmarkInvalidRegisterDialogFragment) factory.create();
        fragment.setCancelable(true);
        // Values go into the arguments bundle the fragment already holds, so the message can be
        // rebuilt from them whenever the dialog is built.
        Bundle args = fragment.getArguments();
        args.putInt(BUNDLE_KEY_CATEGORY_NAME_VALUE, category.getResId());
        args.putInt(BUNDLE_KEY_CATEGORY_MAX_VALUE, maxCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View detailView = inflater.inflate(
                R.layout.cmn_message_dialog_layout, null);
        TextView messageText = (TextView) detailView.findViewById(R.id.cmn_message_dialog_text);

        String categoryName = getActivity().getString(
                getArguments().getInt(BUNDLE_KEY_CATEGORY_NAME_VALUE));
        int maxCount = getArguments().getInt(BUNDLE_KEY_CATEGORY_MAX_VALUE);

        // The resolved category name and maxCount are the two format arguments of
        // bookmark_invalid_register_text, in that order; for example, a limit of 10 is passed as
        // the int 10.
        messageText.setText(getActivity().getString(R.string.bookmark_invalid_register_text, categoryName, maxCount));

        builder.setView(detailView);
    }

    /**
     * Fragmentファクトリ | Builderです。
     */
    private static class InvalidRegisterDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return newFragment();
        }

        /**
         * This is the only place the factory constructs the fragment, which is why the cast in
         * newInstance holds.
         */
        protected BookmarkInvalidRegisterDialogFragment newFragment() {
            return new BookmarkInvalidRegisterDialogFragment();
        }
    }
}
