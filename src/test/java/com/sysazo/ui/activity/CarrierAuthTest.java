/*
 * Covers the two daily authorization screens, SmartpassActivity and SugotokuAuthActivity. An old
 * stored auth date forces a check, and the refused check shows an error; confirming the error
 * finishes the activity and leaves the stored date unchanged. A stored date equal to today, in
 * yyyyMMdd form, skips the check and goes on to SplashActivity. SugotokuAuthActivity has two
 * refusal points, sign-in and one-time-token exchange, and a re-check mode that just closes.
 */
package com.sysazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.SmartpassAuthDateStore;
import com.sysazo.preference.SugotokuAuthDateStore;
import com.sysazo.property.AdProperty;
import com.sysazo.util.PreferenceHelper;
import com.sysazo.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Carrier daily checks (au Smartpass, docomo Sugotoku): refused by the stand-in it shows the error screen; today's date skips it. */
@RunWith(RobolectricTestRunner.class)
public class CarrierAuthTest {

    @Test
    public void smartpassRefusalShowsErrorAndTodaysAuthSkipsToSplash() {
        // An old stored date makes the screen run its check.
        SmartpassAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(), "20000101");
        SmartpassActivity refused = Robolectric.buildActivity(SmartpassActivity.class).setup().get();
        StartFlow.settle(300);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.smartpass_auth_error_layout).getVisibility());
        assertTrue(((TextView) refused.findViewById(R.id.smartpass_auth_error_title)).getText().length() > 0);
        refused.findViewById(R.id.smartpass_auth_error_btn_positive).performClick();
        assertTrue(refused.isFinishing());
        // A refused check does not overwrite the stored date.
        assertEquals("20000101", SmartpassAuthDateStore.getAuthDate(RuntimeEnvironment.getApplication()));

        // Today's date in the stored yyyyMMdd format counts as already authorized.
        SmartpassAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(),
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        SmartpassActivity today = Robolectric.buildActivity(SmartpassActivity.class).setup().get();
        StartFlow.settle(300);
        assertTrue(today.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(today).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Finds AuthErrorDialog by its class-name tag, checks its title, presses OK, and expects the
     * activity to finish.
     */
    private static void assertAuthErrorClosesTheScreen(SugotokuAuthActivity activity) {
        StartFlow.settle(500);
        SugotokuAuthActivity.AuthErrorDialog error = (SugotokuAuthActivity.AuthErrorDialog) activity
                .getSupportFragmentManager().findFragmentByTag(SugotokuAuthActivity.AuthErrorDialog.class.getName());
        AlertDialog dialog = (AlertDialog) error.getDialog();
        assertEquals(activity.getString(R.string.sugotoku_auth_error_title),
                Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sugotokuRefusalsShowTheErrorDialogAndTodaysAuthOnlyClosesTheReCheck() {
        SugotokuAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(), "20000101");
        // leg 1: the browser sign-in URL is refused
        assertAuthErrorClosesTheScreen(Robolectric.buildActivity(SugotokuAuthActivity.class).setup().get());
        // leg 2: the browser came back with a one-time token; its exchange is refused
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("sysazo://auth/"
                + AdProperty.getSugotokuEnvironment().getKey() + "?onetimetoken=t1"));
        assertAuthErrorClosesTheScreen(Robolectric.buildActivity(SugotokuAuthActivity.class, back).setup().get());
        assertEquals("20000101", SugotokuAuthDateStore.getAuthDate(RuntimeEnvironment.getApplication()));

        // authorized today: the page host's re-check just closes, a launch goes on to the splash screen
        SugotokuAuthDateStore.setAuthDate(RuntimeEnvironment.getApplication(),
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        // With the re-check flag set and today's date stored, the screen finishes without starting
        // anything.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "pref_sysazo", "is_authorizing_sugotoku_again", true);
        SugotokuAuthActivity again = Robolectric.buildActivity(SugotokuAuthActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(null, Shadows.shadowOf(again).getNextStartedActivity());
        // The next build, after the re-check run, goes on to SplashActivity.
        SugotokuAuthActivity launch = Robolectric.buildActivity(SugotokuAuthActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
