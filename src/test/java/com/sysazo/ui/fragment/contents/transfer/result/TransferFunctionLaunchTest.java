/*
 * Starts TransferFunctionActivity from three kinds of intent: a VIEW deep link with query
 * parameters, a pinned home-screen shortcut passed on by TopActivity, and an intent carrying a
 * saved history Bookmark. Each test checks which page PageManager reports and the
 * TransferSearchData stored in that page's arguments. open provides the bound services, builds and
 * sets up the activity, and lets the app run before any assertion. The shortcut test builds its
 * inputs in order: opening a result writes history, that entry is copied into the bookmarks,
 * ShortcutCreator pins a shortcut, and pinned reads its intent back by id.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.net.UrlBuilder;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.TransferFunctionActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Deep links, home-screen shortcuts and saved before/after results opened through TransferFunctionActivity. */
@RunWith(RobolectricTestRunner.class)
public class TransferFunctionLaunchTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * provideBoundServices runs before setup(), which drives the activity through create, start
     * and resume. settle(1500) then lets the app run so the page has loaded when the caller reads
     * it.
     */
    private static TransferFunctionActivity open(Intent intent) {
        StartFlow.provideBoundServices();
        TransferFunctionActivity activity = Robolectric.buildActivity(TransferFunctionActivity.class, intent).setup().get();
        StartFlow.settle(1500);
        return activity;
    }

    /**
     * The query is added without encoding, so callers must percent-encode values themselves, as
     * the first test does for its station names.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("transfer://com.sysazo/?" + query));
    }

    @Test
    public void deepLinkOpensTheRouteResult() {
        // The name values are percent-encoded UTF-8 and the node ids are plain. The datetime is
        // twelve digits.
        TransferFunctionActivity activity = open(link("oNm=%E5%93%81%E5%B7%9D&oNd=1007&dNm=%E4%B8%8A%E9%87%8E&dNd=1004"
                + "&v2Nm=%E6%9D%B1%E4%BA%AC&v2Nd=1001&basis=1&datetime=202612160900"));
        Fragment page = PageManager.getCurrentPage(activity);
        assertTrue(String.valueOf(page), page instanceof TransferResultFragment);
        // 品川 to 上野 by the 09:02 train; a lone v2 becomes the first via
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("品川", "上野", "09:02", "09:15")));
        TransferSearchData data = (TransferSearchData) page.getArguments()
                .getSerializable("TransitResultFragment.BUNDLE_KEY_SEARCH_DATA");
        assertEquals("1001", data.getViaNodes().get(0).getNodeId());
        assertEquals(1, data.getViaNodes().size());

        // from=sct searches now with a departure basis, ignoring basis and datetime
        page = PageManager.getCurrentPage(open(link("from=sct&oNm=a&oNd=1007&dNm=b&dNd=1004&basis=2")));
        data = (TransferSearchData) page.getArguments().getSerializable("TransitResultFragment.BUNDLE_KEY_SEARCH_DATA");
        assertEquals(BasisType.DEPARTURE.getValue(), data.getBasisType());
        // Only the length is checked. A search departing now has no fixed value to compare, but it
        // is still twelve digits like the linked datetime.
        assertEquals(12, data.getDateTime().length());

        // no basis, or no arrival node, opens the top page instead
        assertTrue(PageManager.getCurrentPage(open(link("oNm=a&oNd=1007&dNm=b&dNd=1004&datetime=202612160900")))
                instanceof TransferTopFragment);
        // This link has no dNd, so the arrival node is missing.
        assertTrue(PageManager.getCurrentPage(open(link("oNm=a&oNd=1007&dNm=b&basis=1&datetime=202612160900")))
                instanceof TransferTopFragment);
        // so does a basis that is not a number
        assertTrue(PageManager.getCurrentPage(open(link("oNm=a&oNd=1007&dNm=b&dNd=1004&basis=x&datetime=202612160900")))
                instanceof TransferTopFragment);
    }

    @Test
    public void transferShortcutLaunchOpensTheBookmarkedResult() throws Exception {
        TransferSearchData data = TransferResultFlowTest.search("202612160900");
        // a searched route, kept as a bookmark (the shortcut dialog's bookmark way registers it so)
        TransferResultFlowTest.openResult(data);
        // Index 0 is the history entry that openResult just wrote for this search. Its key names
        // the bookmark and the shortcut below.
        Bookmark bookmark = BookmarkStore.load(context(), BookmarkCategory.TRANSFER_HISTORY).get(0);
        BookmarkStore.add(context(), BookmarkCategory.TRANSFER_BOOKMARK, bookmark);
        // For the bookmark way the URL argument is null and the last argument is the bookmark key.
        new ShortcutCreator(context(), new ShortcutData("n", R.drawable.sc_route, ShortcutCreator.ShortcutSource.TRANSFER,
                ShortcutCreator.SearchWay.BOOKMARK, null, bookmark.getKey())).create();
        // The lookup relies on the pinned id being "TRANSFER:" plus the key. If no shortcut has
        // that id, pinned returns null and the launch below fails.
        Intent shortcut = pinned("TRANSFER:" + bookmark.getKey());

        // the launcher starts the app with the shortcut; the page host opens the transfer screen with the key
        ((TransferSysazoApplication) context()).setLaunchIntent(shortcut);
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(context()).createIntent()).setup().get();
        StartFlow.settle(200);
        // TopActivity does not show the result itself: it starts TransferFunctionActivity, and
        // that intent is opened next.
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(TransferFunctionActivity.class.getName(), next.getComponent().getClassName());
        TransferFunctionActivity activity = open(next);
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferResultFragment);
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("品川", "上野", "09:02", "09:15")));

        // a key that is no longer stored toasts and opens the top page
        next.putExtra("TransferFunctionActivity.INTENT_KEY_BOOKMARK_KEY", "gone");
        assertTrue(PageManager.getCurrentPage(open(next)) instanceof TransferTopFragment);

        // the research way searches the saved stations again, departing now
        new ShortcutCreator(context(), new ShortcutData("n", R.drawable.sc_route, ShortcutCreator.ShortcutSource.TRANSFER,
                ShortcutCreator.SearchWay.RESEARCH, UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Normal,
                data, null, false).toString(), "r")).create();
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        // AppLaunchAction turns the pinned intent straight into the activity intent, without going
        // through TopActivity as the bookmark launch did.
        activity = open(AppLaunchAction.fromLaunchIntent(context(), pinned("TRANSFER:r")).getIntent());
        TransferSearchData again = (TransferSearchData) PageManager.getCurrentPage(activity).getArguments()
                .getSerializable("TransitResultFragment.BUNDLE_KEY_SEARCH_DATA");
        // The basis is compared as a string, so "1" must equal String.valueOf of the stored int.
        assertEquals(Arrays.asList("1007", "1004", "1"), Arrays.asList(again.getStartNode().getNodeId(),
                again.getGoalNode().getNodeId(), String.valueOf(again.getBasisType())));
        // its heading names the stations
        assertEquals("品川", ((TextView) activity.findViewById(R.id.transfer_result_summary_heading_start_text)).getText().toString());
        assertEquals("上野", ((TextView) activity.findViewById(R.id.transfer_result_summary_heading_goal_text)).getText().toString());
    }

    /**
     * Scans the pinned shortcuts for an exact id match and returns the first one's intent, or null
     * if none matches.
     */
    private static Intent pinned(String id) {
        for (ShortcutInfo info : context().getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.getId().equals(id)) {
                return info.getIntent();
            }
        }
        return null;
    }

    @Test
    public void savedAfterResultOpensTheBeforeAfterPage() {
        TransferSearchData data = TransferResultFlowTest.search("202612160900");
        // Clicking "1本後" writes the later route to history, so entry 0 below is that route.
        TransferResultFlowTest.clickText(TransferResultFlowTest.openResult(data), "1本後");
        // the history keeps the 09:12 route found by "1本後" with its search type
        Bookmark after = BookmarkStore.load(context(), BookmarkCategory.TRANSFER_HISTORY).get(0);
        assertEquals(UrlBuilder.SearchType.AFTER_SEARCH, after.getSearchType());
        // The loaded bookmark gets a selected position and the original search before it is put
        // into the intent. Its key is the one the activity reads it from.
        after.setSelectedPosition("0");
        after.setSearchData(data);

        TransferFunctionActivity activity = open(new Intent(context(), TransferFunctionActivity.class)
                .putExtra("TransferFunctionActivity.INTENT_KEY_RESULT_KEY", after));
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferResultBeforeAfterFragment);
        // the page searches the train after the saved 09:12 one: the 09:22 train arriving 09:35
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一覧", "経路1（1本後）", "09:22", "09:35")));
        // a tab shows its page
        TransferResultFlowTest.clickText(activity, "経路1（1本後）");
        // Item 0 is the 一覧 tab, so the first route's tab is item 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }
}
