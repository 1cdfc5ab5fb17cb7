/*
 * Transfer-search bookmark tab. It reuses the transfer bookmark list page, fixed to the
 * TRANSFER_BOOKMARK category passed up through the constructor.
 */
package com.sysazo.ui.fragment.contents.bookmark.transfer;

import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;

/**
 * 乗換検索のブックマーク一覧のタブ.
 */
public class TransferBookmarkPage extends TransferBookmarkListPage {

    public TransferBookmarkPage(BasePageFragment pageFragment) {
        super(pageFragment, BookmarkCategory.TRANSFER_BOOKMARK);
    }
}
