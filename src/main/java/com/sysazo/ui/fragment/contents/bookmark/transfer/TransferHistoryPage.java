/*
 * Transfer-search history tab. It is the same transfer bookmark list page as the bookmark tab, but
 * fixed to the TRANSFER_HISTORY category.
 */
package com.sysazo.ui.fragment.contents.bookmark.transfer;

import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;

/**
 * 乗換検索の履歴一覧のタブ.
 */
public class TransferHistoryPage extends TransferBookmarkListPage {

    public TransferHistoryPage(BasePageFragment pageFragment) {
        super(pageFragment, BookmarkCategory.TRANSFER_HISTORY);
    }
}
