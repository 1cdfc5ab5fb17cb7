/*
 * Registers, lists, reopens and deletes transfer bookmarks through TransferResultActivity, with
 * the rule built by StubServerRule.withAppData. A result opened from createResultIntent registers
 * through BookmarkDialogFragment, the bookmark history intent lists what BookmarkStore holds, and
 * a list tap starts a new result activity carrying the Bookmark as a serializable extra. The limit
 * test first fills BookmarkStore up to the category's normal limit, so the next registration is
 * refused with a dialog that leads to TransferBookmarkHistoryFragment.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.bookmark.transfer.TransferBookmarkHistoryFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferBookmarkTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    /**
     * Provides bound services before setup and settles long enough for the result to load.
     */
    private static TransferResultActivity open(Intent intent) {
        StartFlow.provideBoundServices();
        TransferResultActivity activity = Robolectric.buildActivity(TransferResultActivity.class, intent).setup().get();
        StartFlow.settle(1500);
        return activity;
    }

    private static BookmarkDialogFragment find(FragmentManager manager) {
        return find(manager, BookmarkDialogFragment.class);
    }

    /**
     * Depth-first: a fragment of the type is returned at once, otherwise an added fragment's child
     * manager is searched, so dialogs shown from nested pages are found; null is returned when
     * nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment)
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registeredBookmarkIsListedOpenedAndDeleted() {
        TransferSearchData data = new TransferSearchData(new NodeData("品川", "1007"), new NodeData("上野", "1004"),
                null, null, "202612160900", 1, "0", "2", null);
        TransferResultActivity result = open(TransferResultActivity.createResultIntent(
                RuntimeEnvironment.getApplication(), data, null, null, false));
        result.findViewById(R.id.transfer_result_summary_heading_button_bookmark).performClick();
        StartFlow.settle(300);
        BookmarkDialogFragment dialog = find(result.getSupportFragmentManager());
        // a plain search has no before/after label to add to the option line
        String option = ((TextView) dialog.getDialog().findViewById(R.id.bookmark_history_option_text)).getText().toString();
        // Full-width empty brackets would mean an empty label had been added; the option text is
        // passed as the failure message.
        assertFalse(option, option.contains("（）"));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        // The positive button saves exactly one bookmark in the transfer category.
        assertEquals(1, BookmarkStore.load(result, BookmarkCategory.TRANSFER_BOOKMARK).size());

        // The history intent is built from the result activity, and its list shows the one stored
        // bookmark.
        TransferResultActivity list = open(TransferResultActivity.createBookmarkHistoryIntent(result));
        ListView listView = (ListView) list.findViewById(R.id.bookmark_history_list);
        assertEquals(1, listView.getAdapter().getCount());
        // performItemClick needs a row view, so one is made from the adapter; the click starts an
        // activity instead of changing page, and that intent is opened in turn.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertTrue(opened.getSerializableExtra("INTENT_KEY_BOOKMARK_DATA") instanceof Bookmark);
        TransferResultActivity reopened = open(opened);
        assertTrue(StartFlow.visibleTexts(reopened).contains("上野"));

        // The row is built fresh from the adapter, and its delete button updates both the adapter
        // and the store.
        View row = listView.getAdapter().getView(0, null, listView);
        row.findViewById(R.id.bookmark_list_item_delete).performClick();
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(0, BookmarkStore.load(list, BookmarkCategory.TRANSFER_BOOKMARK).size());
    }

    @Test
    public void registeringBeyondTheLimitShowsTheLimitDialogThatLeadsToTheList() {
        // Distinct keys up to getNormalLimit make the store full before the result page opens.
        for (int i = 0; i < BookmarkCategory.TRANSFER_BOOKMARK.getNormalLimit(); i++) {
            Bookmark bookmark = new Bookmark();
            bookmark.setKey("full" + i);
            BookmarkStore.add(RuntimeEnvironment.getApplication(), BookmarkCategory.TRANSFER_BOOKMARK, bookmark);
        }
        TransferResultActivity result = open(TransferResultActivity.createResultIntent(RuntimeEnvironment.getApplication(),
                new TransferSearchData(new NodeData("品川", "1007"), new NodeData("上野", "1004"), null, null,
                        "202612160900", 1, "0", "2", null), null, null, false));
        result.findViewById(R.id.transfer_result_summary_heading_button_bookmark).performClick();
        StartFlow.settle(300);
        ((AlertDialog) find(result.getSupportFragmentManager()).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        BookmarkInvalidRegisterDialogFragment limit = find(result.getSupportFragmentManager(), BookmarkInvalidRegisterDialogFragment.class);
        ((AlertDialog) limit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(result) instanceof TransferBookmarkHistoryFragment);
        assertEquals(BookmarkCategory.TRANSFER_BOOKMARK.getNormalLimit(),
                BookmarkStore.load(result, BookmarkCategory.TRANSFER_BOOKMARK).size());
    }
}
