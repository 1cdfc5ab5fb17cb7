/*
 * Tests the page host's navigation drawer and the application's pending launch action. Selecting
 * each drawer item must show its page and keep that item checked; two other entries open separate
 * activities. A launch action set on TransferSysazoApplication, or derived from setLaunchIntent,
 * decides what a freshly built TopActivity opens or starts. The application object lives for the
 * whole test, so each action set here is read by the next startTop.
 */
package com.sysazo.ui.base.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.app.launch.LaunchType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.DrawerMenuActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.WebViewActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.account.AccountInfoFragment;
import com.sysazo.ui.fragment.contents.alarn.TransferAlarmEditFragment;
import com.sysazo.ui.fragment.contents.dressup.management.DressUpManagementFragment;
import com.sysazo.ui.fragment.contents.farememo.FareMemoAllListFragment;
import com.sysazo.ui.fragment.contents.help.AboutApplicationFragment;
import com.sysazo.ui.fragment.contents.help.HelpsFragment;
import com.sysazo.ui.fragment.contents.help.OpinionFragment;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingFragment;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndLaunchTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * The cast holds only while the manifest's application class is TransferSysazoApplication.
     */
    private static TransferSysazoApplication app() {
        return (TransferSysazoApplication) RuntimeEnvironment.getApplication();
    }

    private static TopActivity startTop() {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        // Settling lets the initial page and any launch action finish before the caller checks
        // them.
        StartFlow.settle(200);
        return top;
    }

    @Test
    public void eachDrawerItemOpensItsPage() {
        TopActivity top = startTop();
        Menu menu = ((NavigationView) top.findViewById(R.id.navigation_view)).getMenu();
        // Each row pairs a drawer menu id with the page class it should open inside the host.
        Object[][] items = {
                {R.id.drawer_menu_account, AccountInfoFragment.class},
                {R.id.drawer_menu_my_rail_setting, MyRailSettingFragment.class},
                {R.id.drawer_menu_fare_memo, FareMemoAllListFragment.class},
                {R.id.drawer_menu_alarm, TransferAlarmEditFragment.class},
                {R.id.drawer_menu_dress_up, DressUpManagementFragment.class},
                {R.id.drawer_menu_settings, SettingsFragment.class},
                {R.id.drawer_menu_help, HelpsFragment.class},
                {R.id.drawer_menu_opinion, OpinionFragment.class},
                {R.id.drawer_menu_about, AboutApplicationFragment.class},
        };
        // The menu must have exactly one item more than this table, the My Route entry checked
        // below. A drawer item added without a row here fails this assertion.
        assertEquals(items.length + 1, menu.size());
        for (Object[] item : items) {
            // The listener is called directly, so the drawer never needs to be opened in the
            // layout.
            top.onNavigationItemSelected(menu.findItem((Integer) item[0]));
            StartFlow.settle(200);
            assertEquals(item[1], PageManager.getCurrentPage(top).getClass());
            // onResume is run as on a return to the screen, and the item must still be checked
            // afterwards.
            top.onResume();
            assertEquals(true, menu.findItem((Integer) item[0]).isChecked());
        }

        // My Route opens on its own screen
        top.onNavigationItemSelected(menu.findItem(R.id.drawer_menu_my_route));
        // My Route is started as a separate activity rather than opened as a page, and its intent
        // is recorded at once.
        assertEquals(MyRouteActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // the release note's opinion link opens the menu page on its own screen, which the manifest declares
        Intent opinion = DrawerMenuActivity.createIntent(top, R.id.drawer_menu_opinion);
        // A null result would mean the manifest does not declare DrawerMenuActivity for this
        // intent.
        assertNotNull(top.getPackageManager().resolveActivity(opinion, 0));
        DrawerMenuActivity menuActivity = Robolectric.buildActivity(DrawerMenuActivity.class, opinion).setup().get();
        StartFlow.settle(200);
        // The menu id passed to createIntent decides which page the separate screen shows.
        assertEquals(OpinionFragment.class, PageManager.getCurrentPage(menuActivity).getClass());
    }

    @Test
    public void launchActionsReachTheirScreens() {
        // account
        app().setAppLaunchAction(new AppLaunchAction(LaunchType.ACCOUNT, new Intent()));
        TopActivity top = startTop();
        assertEquals(AccountInfoFragment.class, PageManager.getCurrentPage(top).getClass());
        // Starting the host uses up the launch action, so a later start does not act on it again.
        assertNull(app().getAppLaunchAction());

        // web view: only an intent for the app's WebViewActivity is started
        Intent web = new Intent(top, WebViewActivity.class);
        app().setAppLaunchAction(new AppLaunchAction(LaunchType.WEBVIEW, web));
        top = startTop();
        assertEquals(WebViewActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        app().setAppLaunchAction(new AppLaunchAction(LaunchType.WEBVIEW, new Intent(Intent.ACTION_VIEW)));
        top = startTop();
        // A WEBVIEW action whose intent has no WebViewActivity component starts nothing.
        assertNull(shadowOf(top).getNextStartedActivity());

        // browser, and a notification's link
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/x"));
        app().setAppLaunchAction(new AppLaunchAction(LaunchType.BROWSER, browser));
        top = startTop();
        assertEquals(browser.getData(), shadowOf(top).getNextStartedActivity().getData());
        // The notification flag is the string "true" rather than a boolean. The url extra becomes
        // the data of the activity the host starts.
        Intent notification = new Intent().putExtra("key_from_notification_fcm", "true").putExtra("url", "http://127.0.0.1/news");
        app().setLaunchIntent(notification);
        top = startTop();
        assertEquals(Uri.parse("http://127.0.0.1/news"), shadowOf(top).getNextStartedActivity().getData());

        // a plain launch starts nothing
        app().setLaunchIntent(new Intent(Intent.ACTION_MAIN));
        // A plain MAIN intent is turned into an INTENT-type action, which the host follows by
        // starting nothing.
        assertEquals(LaunchType.INTENT, app().getAppLaunchAction().getLaunchType());
        top = startTop();
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
