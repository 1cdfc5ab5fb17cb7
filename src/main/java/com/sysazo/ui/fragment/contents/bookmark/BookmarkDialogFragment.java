/*
 * Builds the confirmation dialog shown when a bookmark is registered or deleted. newInstance uses
 * a private factory to pick the title and positive button, then packs the bookmark, the category's
 * string resource id and two flags into the fragment arguments. customizeBuilder reads them back
 * when the dialog is built, fills the shared bookmark/history layout and decides which optional
 * views appear. notifyClickListeners copies the checkbox state on the positive button before the
 * base class notifies listeners, so a listener can read isRegisterChecked and getBookmarkData from
 * the fragment it receives.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク登録・削除時に利用するAlertDialogです。
 */
public class BookmarkDialogFragment extends BaseDialogFragment {

    /**
     * Argument keys are prefixed with the class name; the category key holds an int string
     * resource id, not the category text.
     */
    private static final String BUNDLE_KEY_IS_REGISTER = "BookmarkDialogFragment.BUNDLE_KEY_IS_REGISTER";
    private static final String BUNDLE_KEY_BOOKMARK_DATA_VALUE = "BookmarkDialogFragment.BUNDLE_KEY_BOOKMARK_DATA_VALUE";
    private static final String BUNDLE_KEY_CATEGORY_NAME_VALUE = "BookmarkDialogFragment.BUNDLE_KEY_CATEGORY_NAME_VALUE";
    private static final String BUNDLE_KEY_IS_BUS = "BookmarkDialogFragment.BUNDLE_KEY_IS_BUS";

    /**
     * Filled from the arguments in customizeBuilder and read by listeners through getBookmarkData;
     * null until the dialog has been built.
     */
    private Bookmark bookmarkData;

    private CheckBox registerCheckBox;
    /**
     * Snapshot of registerCheckBox taken on a positive click, so listeners read a plain value;
     * false until a positive click happens.
     */
    private boolean registerChecked;

    /**
     * ファクトリメソッドです。
     * @param isRegister 登録時の場合はtrue、それ以外(削除時)はfalse
     */
    public static BookmarkDialogFragment newInstance(boolean isRegister, BookmarkCategory category, Bookmark bookmark, boolean isBus) {
        BookmarkDialogFactory factory = new BookmarkDialogFactory();
        // isRegister only changes the title and the positive button label (OK versus delete); the
        // cancel button is the same for both.
        if (isRegister) {
            factory.setTitle(R.string.bookmark_save_title);
            factory.setPositiveButton(R.string.common_ok);
        } else {
            factory.setTitle(R.string.bookmark_delete_title);
            factory.setPositiveButton(R.string.common_delete);
        }
        factory.setNegativeButton(R.string.common_cancel);
        // The cast holds because BookmarkDialogFactory.createDialogFragment always returns a
        // BookmarkDialogFragment.
        BookmarkDialogFragment fragment = (BookmarkDialogFragment) factory.create();
        fragment.setCancelable(true);

        // Values are added to the arguments bundle the fragment already holds and set back, so
        // customizeBuilder can rebuild the view from them.
        Bundle args = fragment.getArguments();
        args.putBoolean(BUNDLE_KEY_IS_REGISTER, isRegister);
        args.putSerializable(BUNDLE_KEY_BOOKMARK_DATA_VALUE, bookmark);
        // Only the resource id is stored; the name is resolved with getString when the dialog is
        // built.
        args.putInt(BUNDLE_KEY_CATEGORY_NAME_VALUE, category.getResId());
        args.putBoolean(BUNDLE_KEY_IS_BUS, isBus);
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
        // TextUtils.isEmpty treats null and empty text alike, so a missing field collapses its row
        // with GONE instead of leaving a blank line.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView .setVisibility(View.GONE);
        }

    }

    /**
     * Returns the text for the option row. For the timetable category it is the bare summary.
     * Otherwise the summary is combined with a before/after search label taken from the stored
     * search JSON and, when a route index is stored, with a 1-based route number.
     */
    private String buildSummary(String categoryName) {

        // 時刻表カテゴリはサマリのみ表示
        if (TextUtils.equals(categoryName, getString(R.string.bookmark_history_category_timetable))) {
            return bookmarkData.getSummary();
        }
        String bookmarkSearchTypeText = "";
        TransferResultValue item;
        try {
            // Only the search type is needed from the parsed result; a JSONException or a null
            // parse leaves the label empty, and the summary is still built.
            SearchResult searchResult = new SearchResult(new JSONObject(bookmarkData.getJsonData()), null);
            item = ResultParser.parse(searchResult);
            if ((item != null) && (item.getSearchType() == UrlBuilder.SearchType.BEFORE_SEARCH.getValue())) {
                bookmarkSearchTypeText = getString(R.string.bookmark_before_text);
            } else if ((item != null) && (item.getSearchType() == UrlBuilder.SearchType.AFTER_SEARCH.getValue())) {
                bookmarkSearchTypeText = getString(R.string.bookmark_after_text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty route index, like -1 below, means no specific route, so the format without a
        // route number is used.
        if (TextUtils.isEmpty(bookmarkData.getRouteIndex())) {
            return getString(R.string.bookmark_route_index_summary_text, bookmarkData.getSummary(), bookmarkSearchTypeText);
        } else {
            // 実は0スタート、表示は1スタートなので文字としては+1する。
            int routeIndex = Integer.valueOf(bookmarkData.getRouteIndex());

            if (routeIndex == -1) {
                return getString(R.string.bookmark_route_index_summary_text, bookmarkData.getSummary(), bookmarkSearchTypeText);
            } else {
                return getString(R.string.bookmark_route_index_detail_text, bookmarkData.getSummary(), bookmarkSearchTypeText, routeIndex + 1);
            }

        }
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        // bookmarkData is assigned from the arguments in this method, so getBookmarkData has a
        // value only after the dialog has been built.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View detailView = inflater.inflate(
                R.layout.bookmark_history_dialog_layout, null);

        // 各テキストエリア設定
        TextView titleText = (TextView) detailView.findViewById(R.id.bookmark_history_from_to_text);
        TextView searchDateText = (TextView) detailView.findViewById(R.id.bookmark_history_search_date_text);
        TextView optionText = (TextView) detailView.findViewById(R.id.bookmark_history_option_text);
        TextView descriptionText = (TextView) detailView.findViewById(R.id.bookmark_history_description_text);
        registerCheckBox = (CheckBox) detailView.findViewById(R.id.bookmark_history_register_checkbox);

        // 各種データ設定
        bookmarkData = (Bookmark) getArguments()
                .getSerializable(BUNDLE_KEY_BOOKMARK_DATA_VALUE);
        String categoryName = getActivity().getString(
                getArguments().getInt(BUNDLE_KEY_CATEGORY_NAME_VALUE));
        setTextOrHide(titleText, bookmarkData.getTitle());
        setTextOrHide(searchDateText, bookmarkData.getSearchDate());
        setTextOrHide(optionText, buildSummary(categoryName));

        boolean isBus = getArguments().getBoolean(BUNDLE_KEY_IS_BUS);
        // The register checkbox and its description appear only when all four conditions hold: the
        // timetable category, the register option enabled in AppProperty, a non-bus bookmark, and
        // a register dialog.
        if (TextUtils.equals(categoryName, getString(R.string.bookmark_history_category_timetable))
                && AppProperty.isRegisterOptionEnabled(getActivity())
                && !isBus
                && getArguments().getBoolean(BUNDLE_KEY_IS_REGISTER)) {
            descriptionText.setVisibility(View.VISIBLE);
            registerCheckBox.setVisibility(View.VISIBLE);
        } else {
            // Forcing the box unchecked makes isRegisterChecked false for every dialog where the
            // checkbox is not offered.
            registerCheckBox.setChecked(false);
        }

        // 削除ダイアログの場合は注意文を追加
        if (!getArguments().getBoolean(BUNDLE_KEY_IS_REGISTER)) {
            // Only delete dialogs reach here; the confirmation line is formatted from
            // bookmark_delete_text with the category name and forced visible.
            TextView confirmText = (TextView) detailView.findViewById(R.id.bookmark_history_confirm_text);
            String confirmMessage = getActivity().getString(R.string.bookmark_delete_text, categoryName);
            setTextOrHide(confirmText, confirmMessage);
            confirmText.setVisibility(View.VISIBLE);

        }

        // 並び替え時に表示する注釈文
        final TextView sortText = (TextView) detailView.findViewById(R.id.bookmark_history_sort_text);
        // The sort note shows only for bookmarks that carry a sort setting; otherwise the row is
        // removed with GONE.
        final boolean isExistRedundantQuery = bookmarkData.hasSortSetting();
        if (isExistRedundantQuery) {
            sortText.setText(R.string.tmt_result_bookmark_exist_sort);
            sortText.setVisibility(View.VISIBLE);
        } else {
            sortText.setVisibility(View.GONE);
        }
        builder.setView(detailView);
    }

    @Override
    protected void notifyClickListeners(int which) {
        // OKをクリックした場合のみ
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Read here, before super notifies listeners, so the value is current when they call
            // isRegisterChecked; other buttons leave the previous value.
            registerChecked = registerCheckBox.isChecked();
        }
        super.notifyClickListeners(which);
    }

    /**
     * Fragmentファクトリ| Builderです。
     */
    private static class BookmarkDialogFactory extends BaseDialogFragmentFactory {

        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new BookmarkDialogFragment();
        }

    }

    public Bookmark getBookmarkData() {
        return bookmarkData;
    }

    public boolean isRegisterChecked() {
        return registerChecked;
    }
}
