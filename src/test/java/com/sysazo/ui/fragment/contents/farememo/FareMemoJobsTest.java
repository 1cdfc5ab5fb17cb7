/*
 * Seeds three fare memos straight into FareMemoDatabase, then reaches the memo list through the
 * settings row of a TopActivity and walks the whole flow. It checks the year/month grouping, opens
 * the monthly page, opens one memo for editing, shares it as text, changes the memo note and saves
 * it, then deletes one memo and finally the whole month. Each step goes through the UI, and
 * store() and stored() read and write the database directly, so the checks see what was really
 * persisted. answer() confirms whichever alert dialog is showing.
 */
package com.sysazo.ui.fragment.contents.farememo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fare memo from the settings row: all list grouped by year/month, monthly page, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class FareMemoJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Dates use the 14-digit yyyyMMddHHmmss form. The ticket and IC fares get the same value, and
     * the note starts empty.
     */
    private static void store(String date, String from, String to, String fare) {
        FareMemo memo = new FareMemo();
        memo.date = date;
        memo.startName = from;
        memo.goalName = to;
        memo.ticketFare = fare;
        memo.icFare = fare;
        memo.memo = "";
        // Each call opens its own database handle and closes it after use, so no connection stays
        // open across the activity's own access.
        FareMemoDatabase db = new FareMemoDatabase(RuntimeEnvironment.getApplication());
        db.insert(memo);
        db.close();
    }

    private static List<String> stored() {
        List<String> dates = new ArrayList<String>();
        FareMemoDatabase db = new FareMemoDatabase(RuntimeEnvironment.getApplication());
        for (FareMemo memo : db.loadAll()) {
            // Each entry is the date, a space and the note, so an unedited memo ends with a
            // trailing space, and the edited one reads "20260315180000 会議".
            dates.add(memo.getDate() + " " + memo.getMemo());
        }
        db.close();
        return dates;
    }

    /**
     * Clicks the given button on the first AlertDialogFragment whose dialog exists, then settles;
     * if no such dialog is found it throws an AssertionError, so a confirmation that never appears
     * fails the test.
     */
    private static void answer(TopActivity top, int button) {
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((AlertDialog) ((DialogFragment) f).getDialog()).getButton(button).performClick();
                StartFlow.settle(300);
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void settingsRowOpensMemosByMonthThenEditAndDeleteTheMonth() {
        // Two memos fall in March 2026 at 170 each and one in December 2025 at 150, which gives
        // two year groups and a March total of 340.
        store("20251230080000", "東京", "神田", "150");
        store("20260301090000", "東京", "上野", "170");
        store("20260315180000", "上野", "東京", "170");

        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        StartFlow.settle(300);
        top.startPage(SettingsFragment.newInstance(), false);
        StartFlow.settle(300);
        top.findViewById(R.id.settings_fare_memo).performClick();
        StartFlow.settle(1500);

        // newest first: 2026 (March, 2 memos) before 2025 (December)
        ExpandableListView all = (ExpandableListView) top.findViewById(R.id.fare_memo_all_list);
        // Two groups means the memos are grouped by year (2026 and 2025), not by month.
        assertEquals(2, all.getExpandableListAdapter().getGroupCount());
        // Expanding group 0 (2026) makes its month rows visible, so "03月（2件）" can be found among
        // the visible texts.
        all.expandGroup(0);
        StartFlow.settle(100);
        assertTrue(StartFlow.visibleTexts(top).containsAll(Arrays.asList("2026年", "03月（2件）", "2025年")));
        // With group 0 expanded, flat position 1 is that group's first child, the March 2026 row.
        all.performItemClick(all.getChildAt(1), 1, all.getItemIdAtPosition(1));
        StartFlow.settle(300);

        assertTrue(PageManager.getCurrentPage(top) instanceof FareMemoMonthlyFragment);
        assertEquals("2件", ((TextView) top.findViewById(R.id.fare_memo_monthly_cnt)).getText().toString());
        // 170 + 170 = 340; the test only checks that the total text contains that number.
        assertTrue(((TextView) top.findViewById(R.id.fare_memo_monthly_total_charge)).getText().toString().contains("340"));

        // edit the first memo of the month and save it
        ListView month = (ListView) top.findViewById(R.id.fare_memo_monthly_list);
        // Row 0 of the monthly list is the 15 March memo, as the saved note below shows, so the
        // month is listed newest first.
        month.performItemClick(month.getChildAt(0), 0, month.getItemIdAtPosition(0));
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(top) instanceof FareMemoEditFragment);
        // share as text from the menu
        Shadows.shadowOf(top).clickMenuItem(R.id.menu_fare_memo_share);
        StartFlow.settle(300);
        // Taps the text option in the share dialog, which starts a chooser.
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (f instanceof FareMemoShareDialogFragment) {
                ((DialogFragment) f).getDialog().findViewById(R.id.fare_memo_share_item_text).performClick();
            }
        }
        StartFlow.settle(300);
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the actual SEND intent in EXTRA_INTENT, and its text includes the
        // station name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("上野"));
        ((EditText) top.findViewById(R.id.fare_memo_memo)).setText("会議");
        top.findViewById(R.id.fare_memo_register_button).performClick();
        StartFlow.settle(300);
        // The new note is stored against the edited memo's original date.
        assertTrue(stored().contains("20260315180000 会議"));

        // saving returns to the month; deleting a memo updates the count, deleting the month removes
        // every memo of March 2026
        assertTrue(PageManager.getCurrentPage(top) instanceof FareMemoMonthlyFragment);
        month = (ListView) top.findViewById(R.id.fare_memo_monthly_list);
        // Row 1 is now the 1 March memo; its delete icon asks for confirmation before removing it.
        month.getChildAt(1).findViewById(R.id.fare_memo_item_delete).performClick();
        StartFlow.settle(300);
        answer(top, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1件", ((TextView) top.findViewById(R.id.fare_memo_monthly_cnt)).getText().toString());
        top.findViewById(R.id.fare_memo_delete_button).performClick();
        StartFlow.settle(300);
        answer(top, DialogInterface.BUTTON_POSITIVE);
        // Only the December 2025 memo is left, because the month delete removed what remained of
        // March 2026.
        assertEquals(1, stored().size());
        assertTrue(stored().get(0).startsWith("20251230"));
    }
}
