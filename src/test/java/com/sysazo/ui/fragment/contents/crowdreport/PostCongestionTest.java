/*
 * Drives the congestion posting screen end to end under Robolectric, with the StubServerRule
 * applied to each test. Each test opens PostCongestionActivity for a CongestionReport, makes its
 * choices, taps the post button, and then checks which dialog fragments the activity's fragment
 * manager holds. open provides the bound services before building the activity. dialogOf looks up
 * a dialog by class, so each post is judged by whether PostCongestionCompleteDialog or
 * ErrorDialogFragment is present. A five-argument report is posted with level and status choices,
 * and an eight-argument report with position and comment.
 */
package com.sysazo.ui.fragment.contents.crowdreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.PostCongestionActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.dialog.ProgressDialogFragment;
import com.sysazo.ui.dialog.ErrorDialogFragment;
import com.sysazo.ui.fragment.contents.crowdreport.data.CongestionReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostCongestionTest {

    @Rule public final StubServerRule server = new StubServerRule();

    private static FragmentActivity open(CongestionReport report) {
        // This call comes before the activity is built, so the services are already provided when
        // setup runs the activity's creation.
        StartFlow.provideBoundServices();
        // setup() moves the activity through create, start, resume and visible, so its views can
        // be found and clicked as soon as this returns.
        FragmentActivity activity = Robolectric.buildActivity(PostCongestionActivity.class,
                PostCongestionActivity.createIntent(RuntimeEnvironment.getApplication(), report)).setup().get();
        StartFlow.settle(200);
        return activity;
    }

    /**
     * Returns the first fragment that is an instance of type, counting subclasses because
     * isInstance is used. It returns null when no fragment matches, and the tests assert on that
     * null to show a dialog never appeared.
     */
    private static <T> T dialogOf(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void stationPostShowsTheCompleteDialogWithTheChosenLevel() {
        // This five-argument report carries no train fields, so the test sets the level and status
        // rows before posting.
        FragmentActivity activity = open(new CongestionReport("1001", "東京", "JY", "山手線", "上野方面"));
        ((ViewGroup) activity.findViewById(R.id.level_layout)).getChildAt(3).performClick();
        ((ViewGroup) activity.findViewById(R.id.status_layout)).getChildAt(1).performClick();
        // The two clicks above choose options by child position: index 3 in the level layout and
        // index 1 in the status layout. Reordering those layout children would change what gets
        // posted.
        activity.findViewById(R.id.post_crowdreport_btn).performClick();
        StartFlow.settle(800);

        PostCongestionCompleteDialog complete = dialogOf(activity, PostCongestionCompleteDialog.class);
        assertNotNull(complete);
        // The complete dialog alone does not show that no error appeared, so the absence of
        // ErrorDialogFragment is checked as well.
        assertNull(dialogOf(activity, ErrorDialogFragment.class));
    }

    @Test
    public void trainPointOutAndRefusedPostsEndAsTheServerSays() {
        // A report on a train points out its congestion with position and comment.
        FragmentActivity train = open(new CongestionReport("1001", "東京", "JY", "山手線", "上野方面",
                "down", "202612160810", "T0810"));
        // For the eight-argument train report, the test chooses a position radio button and fills
        // the comment box instead of the level and status rows.
        train.findViewById(R.id.radio_position_middle).performClick();
        ((EditText) train.findViewById(R.id.congestion_indicate_comment_edit_text)).setText("混んでいます");
        train.findViewById(R.id.post_crowdreport_btn).performClick();
        StartFlow.settle(800);
        assertNull(dialogOf(train, ErrorDialogFragment.class));
        // The loop keeps the last BaseDialogFragment that is not a ProgressDialogFragment. Any
        // result dialog is therefore accepted without naming its class, while a progress dialog
        // that is still open does not count.
        Fragment shown = null;
        for (Fragment fragment : train.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialogFragment && !(fragment instanceof ProgressDialogFragment)) {
                shown = fragment;
            }
        }
        assertNotNull(shown);

        // The line does not stop at the station: the server refuses and the error dialog shows.
        FragmentActivity refused = open(new CongestionReport("1008", "川崎", "JY", "山手線", "上野方面"));
        // Nothing is chosen before posting here, and the report differs from the first test's
        // report only in its station code and name.
        refused.findViewById(R.id.post_crowdreport_btn).performClick();
        StartFlow.settle(800);
        // Both checks are needed: a complete dialog shown next to the error dialog would fail the
        // first one.
        assertNull(dialogOf(refused, PostCongestionCompleteDialog.class));
        assertNotNull(dialogOf(refused, ErrorDialogFragment.class));
    }
}
