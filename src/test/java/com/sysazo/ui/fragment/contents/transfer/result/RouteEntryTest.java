/*
 * Drives the entry dialog of a 品川→上野 result detail through its items (My Route, home-screen
 * shortcut and fare memo) and checks the coupon block the detail shows for the goal. Each item is
 * reached through entry, which opens the dialog from the entry button and clicks the item by its
 * text. Member status comes from the pref_account preferences: signed out, My Route opens the
 * member inducement page; signed in, the add dialog appears and confirming it stores one geofence
 * spot at the start and one at the goal.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.geofence.GeofenceStore;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoEditFragment;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreateDialogFragment;

import com.sysazo.ui.fragment.contents.webview.MediaCouponListWebViewFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The route entry dialog of the detail: My Route (members), home-screen shortcut, fare memo. */
@RunWith(RobolectricTestRunner.class)
public class RouteEntryTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    private static void entry(TransferResultActivity activity, String item) {
        // The item is matched by its visible text inside the dialog's window, so a renamed item
        // breaks every test here.
        ResultPages.clickInDialog(activity, R.id.trn_result_detail_button_entry, TransferResultEntryDialogFragment.class, item);
        // The 1000 ms settle lets the page or dialog the item opens be in place before the caller
        // looks for it.
        StartFlow.settle(1000);
    }

    @Test
    public void myRouteIsAddedForMembersWithItsGeofences() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        entry(activity, "マイルートに登録");
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);

        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        // A fresh result activity is opened once the account is written; the first one has already
        // moved on to the inducement page.
        activity = ResultPages.open("品川", "1007", "上野", "1004");
        entry(activity, "マイルートに登録");
        AddMyRouteDialogFragment add = TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(),
                AddMyRouteDialogFragment.class);
        assertNotNull(add);
        ((AlertDialog) add.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(2000);
        assertEquals("マイルートに登録しました", ShadowToast.getTextOfLatestToast());
        // a fence at the start and at the goal of the registered route
        List<GeofenceSpot> spots = new GeofenceStore(activity).getSpotList();
        // The size check prints the stored spots if the count is not 2; the order is then relied
        // on, first the 品川 spot and then the 上野 spot.
        assertEquals(spots.toString(), 2, spots.size());
        assertTrue(spots.get(0).getTitle() + " " + spots.get(1).getTitle(),
                spots.get(0).getTitle().contains("品川") && spots.get(1).getTitle().contains("上野"));
    }

    @Test
    public void shortcutAndFareMemoOpenFromTheEntryDialog() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        entry(activity, "ホーム画面に追加");
        assertNotNull(TransferResultFlowTest.find(activity.getSupportFragmentManager().getFragments(),
                ShortcutCreateDialogFragment.class));
        // The fare memo is tried on a new activity, not on the one still holding the shortcut
        // dialog.
        activity = ResultPages.open("品川", "1007", "上野", "1004");
        entry(activity, "交通費メモに登録");
        assertTrue(PageManager.getCurrentPage(activity) instanceof FareMemoEditFragment);
        // The memo opens filled with the route's title, start and goal joined by an arrow.
        assertTrue(StartFlow.visibleTexts(activity).toString(), StartFlow.visibleTexts(activity).contains("品川→上野"));
    }

    @Test
    public void couponsAroundTheGoalShowInTheDetail() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        List<String> texts = StartFlow.visibleTexts(activity);
        // All five texts must appear on the detail page as opened, without scrolling or clicking.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("上野周辺のクーポン",
                "ドリンク1杯サービス", "上野パーラー", "条件:平日のみ", "ランチ10%オフ")));
        TransferResultFlowTest.clickText(activity, "もっと見る");
        // もっと見る leaves the detail for the coupon list shown as a web view page.
        assertTrue(PageManager.getCurrentPage(activity) instanceof MediaCouponListWebViewFragment);
    }
}
