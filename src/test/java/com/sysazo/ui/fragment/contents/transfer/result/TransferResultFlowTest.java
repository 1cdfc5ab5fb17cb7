/*
 * Exercises the route-result pages for a fixed 品川-to-上野 search, opening TransferResultActivity
 * from createResultIntent. Also holds package-visible helpers that the other tests here reuse:
 * search, openResult, clickText, find and findTextView. findText walks the window's views depth
 * first and returns the first visible TextView whose trimmed text matches. texts collects
 * non-empty texts whether or not they are visible. Member-only pages are opened twice, once before
 * and once after account preferences are written.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.stopstation.StopStationFragment;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The route-result pages, driven from the result activity as the top page's search opens it. */
@RunWith(RobolectricTestRunner.class)
public class TransferResultFlowTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    /**
     * Every field except the datetime is fixed, so two searches differ only in the time they are
     * given.
     */
    static TransferSearchData search(String date) {
        return new TransferSearchData(new NodeData("品川", "1007"), new NodeData("上野", "1004"), null, null,
                date, 0, "0", "2", null);
    }

    /**
     * Builds the activity from the same intent the top page's search uses. The null and false
     * arguments leave the optional intent fields empty.
     */
    static TransferResultActivity openResult(TransferSearchData data) {
        StartFlow.provideBoundServices();
        TransferResultActivity activity = Robolectric.buildActivity(TransferResultActivity.class,
                TransferResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), data, null, null, false))
                .setup().get();
        StartFlow.settle(1500);
        return activity;
    }

    /** Clicks the first view showing the text (or its clickable parent) and lets the app run. */
    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs from the matched text to its nearest clickable ancestor. It stops below an
        // AdapterView, because a list row needs performItemClick to reach the list's item
        // listener. It also stops at the root, whose parent is not a View.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // The position comes from the list itself. The row id is passed as 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
        StartFlow.settle(1500);
    }

    /** The first fragment of the type among the fragments and their children. */
    public static <T> T find(List<Fragment> fragments, Class<T> type) {
        // Searches depth first, checking each fragment before its children, and returns the first
        // instance of the type.
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // isAdded guards getChildFragmentManager, which throws for a fragment that has no
            // host.
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Unlike findText, this does not check visibility, so hidden views' texts are included. Empty
     * texts are skipped.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    static View findTextView(View view, String text) {
        return findText(view, text);
    }

    private static View findText(View view, String text) {
        // Any view that is not VISIBLE, whether GONE or INVISIBLE, cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text is trimmed before the comparison, so labels with surrounding spaces still
        // match.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void resultListShowsTheRoutesAndTheirDetails() {
        TransferResultActivity activity = openResult(search("202612160900"));
        Fragment page = PageManager.getCurrentPage(activity);
        assertTrue(String.valueOf(page), page instanceof TransferResultFragment);
        List<String> texts = StartFlow.visibleTexts(activity);
        // a tab per route; 品川 to 上野 is 3 stops on 京浜東北線 (trains every 10 minutes), no change
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("一覧", "1", "2", "3", "品川", "上野",
                "13分", "乗換0回", "230", "京浜東北線", "09:02", "09:15", "3駅", "大宮")));

        // The later route opens as a new fragment, and going back returns to the first result
        // before "1本前" is tried.
        clickText(activity, "1本後");
        Fragment after = PageManager.getCurrentPage(activity);
        assertTrue(after instanceof TransferResultFragment && after != page);
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("09:12", "09:25")));
        activity.onBackPressed();
        StartFlow.settle(500);
        clickText(activity, "1本前");
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("08:52", "09:05")));
    }

    @Test
    public void stopStationsOpenForMembersOnlyAndLeadToTheTimetable() {
        TransferResultActivity activity = openResult(search("202612160900"));
        clickText(activity, "3駅");
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);

        // commit() writes synchronously, so the activity opened next sees the account as a member.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        activity = openResult(search("202612160900"));
        clickText(activity, "3駅");
        assertTrue(PageManager.getCurrentPage(activity) instanceof StopStationFragment);
        List<String> texts = StartFlow.visibleTexts(activity);
        // the stops of the 09:02 train from 品川 on 京浜東北線, with their times
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("品川", "東京", "09:09", "上野", "09:15")));
        clickText(activity, "上野");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimetableResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("INTENT_KEY_NODE_ID"));
        // The extra is the search's twelve-digit datetime with the clock part set to 09:15, the
        // arrival at 上野.
        assertEquals("202612160915", next.getStringExtra("INTENT_KEY_ARRIVAL_TIME"));
    }

    @Test
    public void fareDetailAndStationDialogOpenFromTheDetail() {
        TransferResultActivity activity = openResult(search("202612160900"));
        clickText(activity, "運賃・料金内訳");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferResultFareDetailFragment);
        // one ticket 品川 to 上野 over 10.1 km, at the IC fare
        assertTrue(StartFlow.visibleTexts(activity).containsAll(Arrays.asList("品川", "上野", "226円", "10.1")));
        activity.onBackPressed();
        StartFlow.settle(500);
        // The station name in the detail opens the station dialog as a dialog fragment.
        ResultPages.click(activity.findViewById(R.id.transfer_result_detail_station_name));
        StartFlow.settle(800);
        StationDetailsDialogFragment dialog =
                find(activity.getSupportFragmentManager().getFragments(), StationDetailsDialogFragment.class);
        assertNotNull(dialog);
        // The dialog has its own window, which is not under the activity's decor view, so its
        // views are searched from the dialog window's decor view.
        View dialogView = dialog.getDialog().getWindow().getDecorView();
        assertTrue(texts(dialogView, new ArrayList<String>()).containsAll(
                Arrays.asList("品川", "この駅から再検索", "時刻表", "到着アラーム", "混雑状況の投稿", "出口案内")));
        // The 時刻表 entry in the dialog starts the timetable activity rather than a page inside this
        // activity.
        ResultPages.click(findText(dialogView, "時刻表"));
        StartFlow.settle(500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimetableResultActivity.class.getName(), next.getComponent().getClassName());
    }
}
