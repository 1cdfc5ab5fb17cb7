/*
 * Tests which start-up dialog the page host shows. The choice depends on boolean flags in the
 * "pref_sysazo" preferences, on whether the host was opened by the splash screen, and on how many
 * launches have happened. Preference state lasts for the whole test, so each startTop or follow
 * call sees what earlier starts wrote, and dialogs that are due once are used up. The last test
 * checks the launch-count rule of DialogDelegate.isInductionLaunch directly, with the numbers
 * given as strings.
 */
package com.sysazo.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.DailyFunctionActivity;
import com.sysazo.ui.activity.JapanTravelInductionDialogFragment;
import com.sysazo.ui.activity.MainActivity;
import com.sysazo.ui.activity.SplashActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.dialog.FirstMembershipInductionDialogFragment;
import com.sysazo.ui.dialog.GCMAcceptDialogFragment;
import com.sysazo.ui.dialog.IntroductionDialogFragment;
import com.sysazo.ui.dialog.IntroductionFunctionDialogFragment;
import com.sysazo.ui.dialog.PassAppliInductionDialogFragment;
import com.sysazo.ui.dialog.RailInfoPushIntroductionDialogFragment;
import com.sysazo.ui.dialog.RecommendRouteDialogFragment;
import com.sysazo.util.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartupDialogTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * Returns the class of the first BaseDialogFragment among the support fragments, or null when
     * none is attached. If several are attached, only the first in getFragments() order counts.
     */
    private static Class<?> shownDialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialogFragment) {
                return fragment.getClass();
            }
        }
        return null;
    }

    /** The page host as the splash screen opens it (with the start-up values), or as any other page opens it. */
    private static TopActivity startTop(boolean fromSplash) {
        // The binding must be provided before the build, since Robolectric starts no bound service
        // on its own.
        StartFlow.provideBoundServices();
        Intent intent = ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent();
        if (fromSplash) {
            // The presence of this extra, holding default rail-setting values, marks the start as
            // coming from the splash screen. The key must match the literal the host reads.
            intent.putExtra("MyRailSettingFragment.BUNDLE_KEY_VALUE", new SplashActivity.RailSettingValues());
        }
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        // The dialog chain may post its work to the main looper, so this settles before callers
        // inspect the fragments.
        StartFlow.settle(200);
        return top;
    }

    private static void put(String key, boolean value) {
        // Flags must be written before startTop, because the dialog to show is chosen while the
        // host starts.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_sysazo", key, value);
    }

    @Test
    public void firstStartsShowRecommendRouteThenMemberInduction() throws Exception {
        // Each follow repeats the full launch in the same process and preference state, so these
        // three calls are the first, second and third launches.
        Activity first = StartFlow.follow(MainActivity.class, new ArrayList<String>());
        assertEquals(RecommendRouteDialogFragment.class, shownDialog((FragmentActivity) first));

        Activity second = StartFlow.follow(MainActivity.class, new ArrayList<String>());
        assertEquals(FirstMembershipInductionDialogFragment.class, shownDialog((FragmentActivity) second));

        // each was due once
        Activity third = StartFlow.follow(MainActivity.class, new ArrayList<String>());
        // A third launch shows no dialog, so neither of the first two dialogs repeats.
        assertNull(shownDialog((FragmentActivity) third));
    }

    @Test
    public void dialogChainFollowsTheStartFlags() {
        put("is_show_notification_confirm_dialog", true);
        // only a start from the splash screen shows start-up dialogs
        assertNull(shownDialog(startTop(false)));
        // With the flag set, an ordinary page open shows nothing and the splash start shows the
        // notification accept dialog.
        assertEquals(GCMAcceptDialogFragment.class, shownDialog(startTop(true)));
        // A second splash start shows nothing, so one showing is enough to stop the dialog.
        assertNull(shownDialog(startTop(true)));

        // the rail info push introduction asked again after an update
        put("is_show_rail_info_push_introduction_dialog_again", true);
        assertEquals(RailInfoPushIntroductionDialogFragment.class, shownDialog(startTop(true)));

        // after a version up: the new daily function until daily data is registered, else the release note
        put("is_version_up", true);
        // The instance is kept so its dialog's button can be clicked below.
        TopActivity versionUp = startTop(true);
        assertEquals(IntroductionFunctionDialogFragment.class, shownDialog(versionUp));
        // 次へ opens the daily function screen, which the manifest declares
        ((IntroductionFunctionDialogFragment) versionUp.getSupportFragmentManager().findFragmentByTag(
                IntroductionFunctionDialogFragment.class.getName())).getDialog()
                .findViewById(R.id.dialog_introduction_function_next).performClick();
        // Resolving against the package manager, rather than reading getComponent, also accepts an
        // intent without an explicit component, as long as it leads to DailyFunctionActivity.
        assertEquals(DailyFunctionActivity.class.getName(), versionUp.getPackageManager()
                .resolveActivity(shadowOf(versionUp).getNextStartedActivity(), 0).activityInfo.name);
        // The flag is written again so that this start counts as a version-up start whatever the
        // previous start did with it. With daily data registered in "pref_daily", the release note
        // dialog is shown instead of the new-function one.
        put("is_version_up", true);
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_daily", "is_register_daily_data", true);
        assertEquals(IntroductionDialogFragment.class, shownDialog(startTop(true)));

        // pass app induction after an update, for users who are not members
        put("is_show_pass_appli_induction_dialog_update", true);
        assertEquals(PassAppliInductionDialogFragment.class, shownDialog(startTop(true)));
        // Reading with a default of false passes whether the dialog wrote false or removed the
        // key.
        assertFalse(PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "pref_sysazo",
                "is_show_pass_appli_induction_dialog_update", false));

        // the travel app induction, once; GET APP opens the store
        put("is_show_japan_travel_induction_dialog", true);
        TopActivity top = startTop(true);
        // This dialog is found by its simple class name as tag, unlike the version-up dialog
        // above, which is found by its full name.
        assertEquals(JapanTravelInductionDialogFragment.class, shownDialog(top));
        // A second host shows nothing, so the once rule holds across activity instances, not only
        // within one.
        assertNull(shownDialog(startTop(true)));
        JapanTravelInductionDialogFragment travel = (JapanTravelInductionDialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag("JapanTravelInductionDialogFragment");
        ((AlertDialog) travel.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the button's work run before the next started activity is read.
        StartFlow.settle(100);
        assertTrue(shadowOf(top).getNextStartedActivity().getDataString().startsWith("market://"));
    }

    @Test
    public void passInductionByLaunchCountFollowsRemoteConfigNumbers() {
        // With the strings "3", "5" and "20", launch counts 3 and 13 are induction launches, and
        // 2, 12 and 23 are not.
        assertTrue(DialogDelegate.isInductionLaunch(3, "3", "5", "20"));
        assertFalse(DialogDelegate.isInductionLaunch(2, "3", "5", "20"));
        assertTrue(DialogDelegate.isInductionLaunch(13, "3", "5", "20"));
        assertFalse(DialogDelegate.isInductionLaunch(12, "3", "5", "20"));
        assertFalse(DialogDelegate.isInductionLaunch(23, "3", "5", "20"));
        // An empty or non-numeric first number gives false rather than throwing.
        assertFalse(DialogDelegate.isInductionLaunch(3, "", "5", "20"));
        assertFalse(DialogDelegate.isInductionLaunch(3, "x", "5", "20"));
    }
}
