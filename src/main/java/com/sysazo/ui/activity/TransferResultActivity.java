/*
 * Shows transfer search results, or the bookmark history list, inside the BaseTransferActivity
 * page stack. Callers build the launching intent with one of three static factories, and each
 * factory tags it with a private ResultType. onCreate reads that tag and routes to the matching
 * page starter, which unpacks the remaining extras. The three routes are a fresh search result, a
 * result rebuilt from a saved Bookmark, and the bookmark history list. Opening this activity also
 * records the transfer tab as the current navigation item.
 */
package com.sysazo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.transfer.TransferBookmarkHistoryFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.util.NavigationItems;
import com.sysazo.util.NavigationItems.NavigationItem;

import java.util.ArrayList;

public class TransferResultActivity extends BaseTransferActivity {

    /**
     * Private, so only the factories in this class produce an INTENT_KEY_TYPE value; an intent
     * without one opens no page.
     */
    private static enum ResultType {
        RESULT,
        RESULT_FOR_BOOKMARK,
        BOOKMARK_HISTORY
    }

    /**
     * A specified train takes precedence. When present, the result page is built with it and the
     * detour list, and the re-search flag is not used. Otherwise the detour variant receives the
     * flag, which defaults to false when the extra is absent.
     */
    private void startResultPage(final Intent intent) {
        final TransferSearchData datas = (TransferSearchData) intent.getSerializableExtra("INTENT_KEY_TRANSFER_DATA");
        final ArrayList<RailInfoDetailData> commitList =
                (ArrayList<RailInfoDetailData>) intent.getSerializableExtra("INTENT_KEY_RAILINFO_DETAIL_LIST");
        final boolean isResearch = intent.getBooleanExtra("INTENT_KEY_IS_RESEARCH", false);
        final SpecifiedTrainData trainData =
                (SpecifiedTrainData) intent.getSerializableExtra("INTENT_KEY_SPECIFIED_DATA");

        if (trainData != null) {
            startPage(TransferResultFragment.newInstance(datas, trainData, commitList), true);
        } else {
            startPage(TransferResultFragment.newInstanceWithDetour(datas, commitList, isResearch), true);
        }
    }

    /**
     * Rebuilds a result from a bookmark's stored result data. Normal searches, and bookmarks with
     * no search type, open the standard result page. Other search types open the before/after page
     * only when both a before/after result and a converted result exist; if either is null, no
     * page is started.
     */
    private void startBookmarkResultPage(final Intent intent) {
        final Bookmark bookmark = (Bookmark) intent.getSerializableExtra("INTENT_KEY_BOOKMARK_DATA");
        TransferResultValue result = BookmarkRegistrar.toResultValue(bookmark.getResultData());
        final SpecifiedTrainData trainData =
                BookmarkRegistrar.toSpecifiedTrainData(bookmark.getResultData());

        if (bookmark.getBeforeAfterResult() != null && result != null) {
            result.setBeforeAfterList(bookmark.getBeforeAfterResult());
        }

        if (bookmark.getSearchType() == UrlBuilder.SearchType.NORMAL_SEARCH || bookmark.getSearchType() == null) {
            startPage(TransferResultFragment.newInstanceFromBookmark(result, bookmark, trainData), true);

        } else {
            if (bookmark.getBeforeAfterResult() != null && result != null) {
                // The selected position indexes the result's value list to pick the expanded
                // detail, so a position of 2 picks the third entry. The same position is also
                // passed on to the page.
                int expandPosition = Integer.valueOf(bookmark.getSelectedPosition());
                TransferResultDetailValue detailValue =
                        (TransferResultDetailValue) result.getResultList().getValueList().get(expandPosition);
                startPage(TransferResultFragment.newInstanceFromBeforeAfter(
                        bookmark.getSearchData(), bookmark.getBeforeAfterResult().getValueList(), detailValue,
                        null, bookmark.getSelectedPosition(), bookmark.getSearchType(), bookmark.getSearchOption(), result), true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavigationItems.saveCurrentItem(this, NavigationItem.TRANSFER);

        if (getIntent() != null) {
            ResultType type = (ResultType) getIntent().getSerializableExtra("INTENT_KEY_TYPE");
            if (type != null) {
                switch (type) {
                    case RESULT:
                        startResultPage(getIntent());
                        break;
                    case RESULT_FOR_BOOKMARK:
                        startBookmarkResultPage(getIntent());
                        break;
                    case BOOKMARK_HISTORY:
                        startPage(TransferBookmarkHistoryFragment.newInstance(), true);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer is closed for any menu item. For home, the activity finishes when the back
        // stack holds at most one entry, the stack is popped in either case, and the item is then
        // still handed to the superclass.
        drawerLayout.closeDrawer(navigationView);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                }
                popBackStackPage();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes exactly the keys startResultPage reads. Any of the objects may be null, and
     * startResultPage picks the page by whether specifiedTrainData is null.
     */
    public static Intent createResultIntent(final Context context,
                                            TransferSearchData datas, SpecifiedTrainData specifiedTrainData,
                                            ArrayList<RailInfoDetailData> commitInfoList, boolean isResearch) {
        Intent intent = new Intent(context, TransferResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", ResultType.RESULT);
        intent.putExtra("INTENT_KEY_TRANSFER_DATA", datas);
        intent.putExtra("INTENT_KEY_SPECIFIED_DATA", specifiedTrainData);
        intent.putExtra("INTENT_KEY_RAILINFO_DETAIL_LIST", commitInfoList);
        intent.putExtra("INTENT_KEY_IS_RESEARCH", isResearch);
        return intent;
    }

    /**
     * Only the type tag is needed; onCreate opens the bookmark history page without reading other
     * extras.
     */
    public static Intent createBookmarkHistoryIntent(final Context context) {
        Intent intent = new Intent(context, TransferResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", ResultType.BOOKMARK_HISTORY);
        return intent;
    }

    /**
     * startBookmarkResultPage reads this bookmark back and dereferences it, so it is expected to
     * be non-null.
     */
    public static Intent createBookmarkResultIntent(final Context context, final Bookmark bookmark) {
        Intent intent = new Intent(context, TransferResultActivity.class);
        intent.putExtra("INTENT_KEY_TYPE", ResultType.RESULT_FOR_BOOKMARK);
        intent.putExtra("INTENT_KEY_BOOKMARK_DATA", bookmark);
        return intent;
    }

    @Override
    protected void updateDrawerState() {
        // Syncing first and then disabling the drawer indicator keeps the toolbar's home button
        // from showing the drawer icon here. Its presses are handled as back navigation in
        // onOptionsItemSelected.
        if (drawerToggle != null) {
            drawerToggle.syncState();
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }
}
