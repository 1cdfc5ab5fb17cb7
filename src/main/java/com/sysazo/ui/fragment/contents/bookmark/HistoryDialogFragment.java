/*
 * Builds the confirmation dialog for deleting a history entry. newInstance sets the title and the
 * delete and cancel buttons through a private factory, then stores the entry and its category's
 * string resource id in the fragment arguments. customizeBuilder reads them back and fills the
 * same bookmark/history layout that BookmarkDialogFragment uses. It keeps the entry in
 * historyData, so a click listener can get it from getHistoryData; before the dialog is built,
 * that getter returns null.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

/**
 * 履歴削除時に利用するAlertDialogです。
 */
public class HistoryDialogFragment extends BaseDialogFragment {

    private static final String BUNDLE_KEY_HISTORY_DATA_VALUE = "HistoryDialogFragment.BUNDLE_KEY_HISTORY_DATA_VALUE";
    private static final String BUNDLE_KEY_CATEGORY_NAME_VALUE = "HistoryDialogFragment.BUNDLE_KEY_CATEGORY_NAME_VALUE";

    /**
     * Set in customizeBuilder from the arguments; null until the dialog has been built.
     */
    private Bookmark historyData;

    /**
     * ファクトリメソッドです。
     */
    public static HistoryDialogFragment newInstance(BookmarkCategory category, Bookmark history) {
        HistoryDialogFactory factory = new HistoryDialogFactory();
        factory.setTitle(R.string.history_delete_title);
        factory.setPositiveButton(R.string.common_delete);
        factory.setNegativeButton(R.string.common_cancel);

        // The cast holds because HistoryDialogFactory.createDialogFragment always returns a
        // HistoryDialogFragment.
        HistoryDialogFragment fragment = (HistoryDialogFragment) factory.create();
        fragment.setCancelable(true);
        // Adds to the fragment's existing arguments and sets them back, so customizeBuilder can
        // read them later.
        Bundle args = fragment.getArguments();
        args.putSerializable(BUNDLE_KEY_HISTORY_DATA_VALUE, history);
        args.putInt(BUNDLE_KEY_CATEGORY_NAME_VALUE, category.getResId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getDialogTag() {
        return this.getClass().getName();
    }

    /**
     * テキスト部分の表示を制御します。
     * テキストがない項目についてはテキストエリアごと非表示にします。
     */
    private void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the row with GONE, so it takes no space in the dialog.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView .setVisibility(View.GONE);
        }

    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View detailView = inflater.inflate(
                R.layout.bookmark_history_dialog_layout, null);
        TextView titleText = (TextView) detailView.findViewById(R.id.bookmark_history_from_to_text);
        TextView searchDateText = (TextView) detailView.findViewById(R.id.bookmark_history_search_date_text);
        TextView optionText = (TextView) detailView.findViewById(R.id.bookmark_history_option_text);
        TextView confirmText = (TextView) detailView.findViewById(R.id.bookmark_history_confirm_text);

        // 各種データ設定
        historyData = (Bookmark) getArguments()
                .getSerializable(BUNDLE_KEY_HISTORY_DATA_VALUE);
        String categoryName = getActivity().getString(
                getArguments().getInt(BUNDLE_KEY_CATEGORY_NAME_VALUE));
        // Unlike BookmarkDialogFragment, the stored summary is shown as is, with no before/after
        // label or route number. The confirmation line is filled from history_delete_text with the
        // category name.
        setTextOrHide(titleText, historyData.getTitle());
        setTextOrHide(searchDateText, historyData.getSearchDate());
        setTextOrHide(optionText, historyData.getSummary());
        setTextOrHide(confirmText, getActivity().getString(R.string.history_delete_text, categoryName));
        builder.setView(detailView);
    }

    /**
     * Fragmentファクトリ | Builderです。
     */
    private static class HistoryDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new HistoryDialogFragment();
        }
    }

    public Bookmark getHistoryData() {
        return historyData;
    }
}
