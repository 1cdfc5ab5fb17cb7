/*
 * Tests the account area's dialogs on a page host built against the stub server. The forced-update
 * dialog opens the store only from its positive button. The pass-app promotions open a URL from
 * UrlBuilder that depends on the network operator set on the shadow TelephonyManager, and turn off
 * their "pref_sysazo" flag only on OK. The release notes read from the app's assets fill both the
 * version-up dialog and the release note list. open and show each settle for 300 ms so fragments
 * and dialogs exist before they are inspected.
 */
package com.sysazo.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.SplashActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.releasenote.ReleaseNoteDataModel;
import com.sysazo.ui.fragment.contents.releasenote.ReleaseNoteListAdapter;
import com.sysazo.util.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Dialogs of the account area: forced update, pass app promotions, release notes. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * The bound service must be provided before the host is built, and the settle lets its
     * start-up work finish.
     */
    private static TopActivity open(Intent intent) {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        StartFlow.settle(300);
        return top;
    }

    private static Intent pageIntent() {
        return ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent();
    }

    /**
     * getDialog is read only after settling, since the fragment's dialog exists only once the
     * fragment has been added.
     */
    private static Dialog show(TopActivity top, com.sysazo.ui.base.BaseDialogFragment dialog) {
        dialog.showInActivity(top);
        StartFlow.settle(300);
        return dialog.getDialog();
    }

    /**
     * The operator code set here decides which pass-app URL a promotion opens, as the two cases in
     * the test show.
     */
    private static void setOperator(String operator) {
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    /**
     * The default is true, so a key that was never written reads as still showing. assertFalse
     * passes only if false was actually stored.
     */
    private static boolean flag(String key) {
        return PreferenceHelper.getBoolean(RuntimeEnvironment.getApplication(), "pref_sysazo", key, true);
    }

    @Test
    public void forcedUpdateOpensTheMarketOnlyOnItsPositiveButton() {
        TopActivity top = open(pageIntent());
        // The dialog is a framework AlertDialog, not a support one, hence the android.app cast
        // below.
        top.onForceUpdateRequired();
        StartFlow.settle(300);
        DialogFragment dialog = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("ForceUpdateDialogFragment");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartFlow.settle(300);
        // The negative button closes the dialog without starting any activity.
        assertNull(Shadows.shadowOf(top).getNextStartedActivity());

        // The dialog is shown again and looked up again by tag, so the positive button is pressed
        // on a fresh instance.
        top.onForceUpdateRequired();
        StartFlow.settle(300);
        dialog = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("ForceUpdateDialogFragment");
        ((android.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        // The store URL is built from the app's own package name.
        assertEquals("market://details?id=" + top.getPackageName(), Shadows.shadowOf(top).getNextStartedActivity().getDataString());
    }

    @Test
    public void passAppPromotionsOpenTheCarrierPassAppAndOkStopsThem() {
        TopActivity top = open(pageIntent());
        String memberKey = "is_show_pass_appli_induction_dialog_for_member_inducement";
        String multipleKey = "is_show_pass_appli_induction_dialog_for_multiple";

        // docomo on the member page: closing keeps it coming, OK opens Sugotoku and stops it
        setOperator("44010");
        // The close button starts nothing and leaves the flag true, so the promotion comes back.
        Dialog member = show(top, PassAppliInductionDialogFragmentForMemberInducement.newInstance(false));
        member.findViewById(R.id.pass_appli_induction_close_button).performClick();
        StartFlow.settle(300);
        assertNull(Shadows.shadowOf(top).getNextStartedActivity());
        assertTrue(flag(memberKey));
        member = show(top, PassAppliInductionDialogFragmentForMemberInducement.newInstance(false));
        // OK opens the operator's URL and writes the flag false, so the promotion stops.
        member.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(UrlBuilder.getSugotokuUrl(), Shadows.shadowOf(top).getNextStartedActivity().getDataString());
        assertFalse(flag(memberKey));

        // au on later starts: the image opens Smartpass and keeps it coming, OK stops it
        setOperator("44050");
        Dialog multiple = show(top, PassAppliInductionDialogFragmentForMultiple.newInstance());
        // The image opens the URL but leaves the flag true. Only OK turns it off.
        multiple.findViewById(R.id.pass_appli_induction_image).performClick();
        assertEquals(UrlBuilder.getSmartpassUrl(), Shadows.shadowOf(top).getNextStartedActivity().getDataString());
        assertTrue(flag(multipleKey));
        // Settling before the next show lets the previous instance's fragment work finish.
        StartFlow.settle(300);
        multiple = show(top, PassAppliInductionDialogFragmentForMultiple.newInstance());
        multiple.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(flag(multipleKey));
    }

    @Test
    public void releaseNotesOfTheAssetFillTheVersionUpDialogAndTheList() {
        // The version-up flag together with the splash extra makes the host show the new-function
        // dialog, which is tagged with its full class name.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_sysazo", "is_version_up", true);
        Intent intent = pageIntent();
        intent.putExtra("MyRailSettingFragment.BUNDLE_KEY_VALUE", new SplashActivity.RailSettingValues());
        TopActivity top = open(intent);
        DialogFragment shown = (DialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag(IntroductionFunctionDialogFragment.class.getName());
        Dialog dialog = shown.getDialog();
        // The version and date shown are those of the first release note in the asset.
        assertEquals("Ver.0.5.45.0", ((TextView) dialog.findViewById(R.id.releasenote_version)).getText().toString());
        assertEquals("2026/12/16", ((TextView) dialog.findViewById(R.id.releasenote_date)).getText().toString());

        ReleaseNoteDataModel notes = new ReleaseNoteDataModel(top);
        // The first entry's item list is changed in place, and the adapter receives the same list.
        // Its two items appear joined by a newline in the row below.
        notes.releasenotes.get(0).items.add("経路の表示を改善しました。");
        ReleaseNoteListAdapter adapter = new ReleaseNoteListAdapter(top, notes.releasenotes);
        // With a null convertView the adapter inflates a new row. The FrameLayout serves only as a
        // parent for layout parameters.
        View row = adapter.getView(0, null, new FrameLayout(top));
        assertEquals("Ver.0.5.45.0", ((TextView) row.findViewById(R.id.releasenote_version)).getText().toString());
        assertEquals("日常機能を追加しました。\n経路の表示を改善しました。",
                ((TextView) row.findViewById(R.id.releasenote_items)).getText().toString());
        // Release note rows are not enabled, so the list does not treat them as clickable items.
        assertFalse(adapter.isEnabled(0));
    }
}
