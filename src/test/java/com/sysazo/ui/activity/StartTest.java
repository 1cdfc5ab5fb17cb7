/*
 * Robolectric tests of the app's start: the launcher's chain of activities up to the page host,
 * the terms screen that some editions show first, and the bottom navigation that switches the
 * host's pages. Each test runs against the local stub server from StubServerRule. StartFlow.follow
 * and StartFlow.settle drive the launch and let the main looper and worker threads run, so pages
 * and dialogs exist before the assertions read them.
 */
package com.sysazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.AppPreferences;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialTopFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.ui.fragment.contents.railmap.RailMapTopFragment;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Before each test the rule starts the stub server and points UrlBuilder at it. After the test
     * it stops the server and clears the base URL.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void launcherEndsOnTopActivityWithTransferPage() throws Exception {
        List<String> trail = new ArrayList<String>();
        // follow launches MainActivity with a launcher intent. It then repeatedly waits, up to 30
        // settles of 100 ms, for the current activity to start another com.sysazo activity, for at
        // most 10 hops. Each hop's simple name is appended to trail.
        Activity screen = StartFlow.follow(MainActivity.class, trail);

        // The whole list is compared, so a hop added, dropped or reordered in the start chain
        // fails here.
        assertEquals(Arrays.asList("MainActivity", "MainTaskRootActivity", "SplashActivity", "TopActivity"), trail);
        assertTrue(screen instanceof TopActivity);
        // getCurrentPage takes a FragmentActivity, hence the cast, which the line above shows is
        // valid.
        assertTrue(PageManager.getCurrentPage((FragmentActivity) screen) instanceof TransferTopFragment);
    }

    @Test
    public void eulaShowsTheTermsPageAndAgreeingGoesOnToTheSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the editions that need the EULA start it from MainTaskRootActivity; the manifest declares it
        Intent intent = new Intent(app, FirstBootEulaActivity.class);
        // resolveActivity returns null when the manifest does not declare the activity, so this
        // checks the declaration before building the activity directly.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        FirstBootEulaActivity eula = Robolectric.buildActivity(FirstBootEulaActivity.class, intent).setup().get();

        // the page the WebView loads is shipped with the app
        String url = shadowOf((WebView) eula.findViewById(R.id.activity_eula_webview)).getLastLoadedUrl();
        Scanner page = new Scanner(app.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() returns the whole page as
        // one token.
        assertTrue(page.useDelimiter("\\A").next().contains(app.getString(R.string.eula_title)));

        // The click runs synchronously, so the preference and the started intent can be checked
        // without settling.
        eula.findViewById(R.id.activity_eula_footer_view_agree_button).performClick();
        assertTrue(AppPreferences.isEulaAgreed(app));
        assertEquals(SplashActivity.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
    }

    private static TopActivity startTop() {
        // The binding must be registered before the activity is built, since Robolectric itself
        // starts no service for bindService.
        StartFlow.provideBoundServices();
        return Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
    }

    @Test
    public void eachNavigationItemOpensItsPage() {
        TopActivity top = startTop();
        // Each row pairs a navigation item with the page class it should show. The rows run in
        // order, so each click starts from the previous row's page.
        Object[][] pages = {
                {NavigationItem.DAILY, DailyTutorialTopFragment.class},
                {NavigationItem.TIMETABLE, TimetableTopFragment.class},
                {NavigationItem.TRAIN_INFO, RailInfoTopFragment.class},
                {NavigationItem.RAILMAP, RailMapTopFragment.class},
                {NavigationItem.TRANSFER, TransferTopFragment.class},
        };
        for (Object[] page : pages) {
            // getId gives the view id of the item's tab in the host's layout.
            top.findViewById(((NavigationItem) page[0]).getId()).performClick();
            // Waiting lets the page switch finish before the current page is read.
            StartFlow.settle(200);
            assertEquals(page[1], PageManager.getCurrentPage(top).getClass());
        }
    }
}
