/*
 * Builds a page listing the bookmarks of one category, loaded once from BookmarkStore when the
 * view is created. Tapping a row opens TransferResultActivity with the saved bookmark. A row's
 * delete button removes the entry from storage and from the adapter at once, with no confirmation.
 * Subclasses choose the category, whose name resource also titles the page.
 */
package com.sysazo.ui.fragment.contents.bookmark.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.ContentsPage;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;

import java.util.ArrayList;

/**
 * 乗換検索のブックマーク・履歴の一覧. 項目を押すと保存した検索結果を開き、削除ボタンで消す.
 */
abstract class TransferBookmarkListPage extends ContentsPage {

    private final BookmarkCategory category;

    TransferBookmarkListPage(BasePageFragment pageFragment, BookmarkCategory category) {
        super(pageFragment, pageFragment.getString(category.getResId()));
        this.category = category;
    }

    @Override
    protected View createPageView(LayoutInflater inflater) {
        final Context context = inflater.getContext();
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        View page = inflater.inflate(R.layout.bookmark_history_page_layout, null);
        // The list is loaded synchronously below, so the loading indicator is hidden straight
        // away.
        page.findViewById(R.id.bookmark_history_loading).setVisibility(View.GONE);
        ListView listView = (ListView) page.findViewById(R.id.bookmark_history_list);
        TextView emptyView = (TextView) page.findViewById(android.R.id.empty);
        emptyView.setText(R.string.bookmark_empty_text);
        listView.setEmptyView(emptyView);
        // The list is read once; entries saved elsewhere afterwards appear only when the page view
        // is created again.
        final ArrayList<Bookmark> bookmarks = BookmarkStore.load(context, category);
        // Resource id 0 is passed because getView inflates each row itself.
        final ArrayAdapter<Bookmark> adapter = new ArrayAdapter<Bookmark>(context, 0, bookmarks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.bookmark_list_item_layout, parent, false);
                final Bookmark bookmark = getItem(position);
                ((TextView) view.findViewById(R.id.bookmark_list_item_title)).setText(bookmark.getTitle());
                ((TextView) view.findViewById(R.id.bookmark_list_item_sub_text)).setText(bookmark.getSummary());
                view.findViewById(R.id.bookmark_list_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes from storage first, then from the adapter, which refreshes the
                        // list. The row goes even if storage no longer had the key.
                        BookmarkStore.remove(getContext(), category, bookmark);
                        remove(bookmark);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the bookmark from the adapter, so the tapped position still matches after
                // deletions.
                context.startActivity(TransferResultActivity.createBookmarkResultIntent(context, adapter.getItem(position)));
            }
        });
        return page;
    }

    /**
     * This page shows no dialogs, so all four dialog callbacks do nothing.
     */
    @Override
    public void onShowDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onCancelDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onDismissDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode) {
    }

    @Override
    public void onClickDialogFragment(BaseDialogFragment baseDialogFragment, int targetRequestCode, int clickedWhich) {
    }
}
