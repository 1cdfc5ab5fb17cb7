/*
 * Drives the help, opinion, settings, account, login, rating and web pages inside a real
 * TopActivity under Robolectric, with StubServerRule answering the app's requests. Most tests push
 * a page through open, act on its views or call the page's WebViewClient directly with a link, and
 * then check the current page from PageManager, a toast, a dialog found by findDialog, or the next
 * started intent from a shadow. BillingHelper's subscription flag is static, so tearDown puts it
 * back to unsupported after every test.
 */
package com.sysazo.ui.fragment.contents.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sysazo.billing.helper.BillingHelper;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.MemberInducementWebViewActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.dialog.AccountCheckCancelDialogFragment;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGooglePurchaseFailDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGooglePurchaseTermDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleRestoreFailDialog;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleUnsupportedDialog;
import com.sysazo.ui.fragment.contents.help.AboutApplicationFragment;
import com.sysazo.ui.fragment.contents.help.HelpsFragment;
import com.sysazo.ui.fragment.contents.help.OpinionFragment;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;
import com.sysazo.ui.fragment.contents.webview.WebViewFragment;
import com.sysazo.ui.dialog.FirstMembershipInductionDialogFragment;
import com.sysazo.ui.dialog.RatingDialogFragment;
import com.sysazo.util.CarrierUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Account area jobs opened as the drawer/settings open them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The rule supplies getBaseUrl, which the tests use to build the links they expect in page
     * HTML and the URLs they feed back into the WebViewClient.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @After
    public void tearDown() {
        // The flag is static and one test sets it to true; without this reset,
        // accountPageShowsServerStateAndBillingIsUnsupported could see billing as supported when
        // run after that test.
        BillingHelper.setSubscriptionsSupported(false);
    }

    /**
     * Bound services must be provided before the activity is set up; the first settle lets
     * start-up work run before the page is pushed, and the second lets the pushed page load.
     */
    public static TopActivity open(BasePageFragment page) {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        StartFlow.settle(300);
        top.startPage(page, false);
        StartFlow.settle(500);
        return top;
    }

    /**
     * Searches only the activity's top-level fragments and returns the first instance of the type,
     * so a dialog held in a child fragment manager is not found; throwing AssertionError lets a
     * bare call act as the assertion that the dialog is showing.
     */
    public static <T> T findDialog(TopActivity top, Class<T> type) {
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void helpOpensAboutWithTheVersion() {
        TopActivity top = open(HelpsFragment.newInstance());
        top.findViewById(R.id.helps_about).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(top) instanceof AboutApplicationFragment);
        // The About page is expected to show the app's version string among its visible texts.
        assertTrue(StartFlow.visibleTexts(top).toString().contains("0.5.45.0"));
    }

    @Test
    public void opinionIsPostedAfterConfirmation() {
        TopActivity top = open(HelpsFragment.newInstance());
        top.findViewById(R.id.helps_opinion).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(top) instanceof OpinionFragment);
        EditText text = (EditText) top.findViewById(R.id.opinion_message_text);
        // Blank input counts as empty, so a message of only spaces must leave the send button
        // disabled.
        text.setText("  ");
        assertTrue(!top.findViewById(R.id.opinion_send_button).isEnabled());
        text.setText("駅名の検索が便利です");
        top.findViewById(R.id.opinion_send_button).performClick();
        StartFlow.settle(300);
        // Any DialogFragment matches here, so this relies on the confirmation being the only
        // dialog fragment present at this point.
        AlertDialog confirm = (AlertDialog) findDialog(top, DialogFragment.class).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The longer settle covers the post to the server; on success the toast is shown and the
        // message field is emptied.
        StartFlow.settle(1500);
        assertEquals(top.getString(R.string.opinion_sending_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void settingsMemberRowSendsNonMembersToTheMemberPage() {
        TopActivity top = open(SettingsFragment.newInstance());
        // No account is stored in this test, so the member row leads to MemberInducementFragment.
        top.findViewById(R.id.settings_edit_my_rail).performClick();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(top) instanceof MemberInducementFragment);
    }

    @Test
    public void accountPageShowsServerStateAndBillingIsUnsupported() {
        TopActivity top = open(AccountInfoFragment.newInstance());
        StartFlow.settle(1500);
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The account page is rendered from the server's state and loaded with
        // loadDataWithBaseURL, so the check reads the last loaded data instead of a URL.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("未登録"));
        // Calling the client directly simulates a tap on the page's billing link; with
        // subscriptions unsupported, the tearDown default, the page answers with
        // AccountGoogleUnsupportedDialog.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "device:billing?type=monthly&invite=");
        StartFlow.settle(300);
        findDialog(top, AccountGoogleUnsupportedDialog.class);
    }
    @Test
    public void membershipDialogOkOpensTheMemberPageFromTheServer() {
        TopActivity top = open(HelpsFragment.newInstance());
        // The dialog is shown by hand on an opened page so that only its OK button is under test.
        FirstMembershipInductionDialogFragment.newInstance(true, CarrierUtils.Carrier.NTTDOCOMO)
                .show(top.getSupportFragmentManager(), "membership");
        StartFlow.settle(300);
        findDialog(top, FirstMembershipInductionDialogFragment.class).getDialog()
                .findViewById(R.id.dialog_button_ok).performClick();
        // OK starts MemberInducementWebViewActivity instead of pushing a page into TopActivity, so
        // the started intent is checked and then reused to build that activity.
        Intent next = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(MemberInducementWebViewActivity.class.getName(), next.getComponent().getClassName());

        MemberInducementWebViewActivity member = Robolectric.buildActivity(MemberInducementWebViewActivity.class, next)
                .setup().get();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(member) instanceof MemberInducementFragment);
        WebView web = (WebView) member.findViewById(R.id.contents_webview);
        // The member page from the server carries the same monthly billing link that the account
        // page handles.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("device:billing?type=monthly"));
    }
    @Test
    public void ratingGoodOpensTheStoreAndBadOpensTheOpinionPage() {
        TopActivity top = open(HelpsFragment.newInstance());
        RatingDialogFragment.newInstance().show(top.getSupportFragmentManager(), "rating");
        StartFlow.settle(300);
        android.app.Dialog dialog = findDialog(top, RatingDialogFragment.class).getDialog();
        ((RadioButton) dialog.findViewById(R.id.review_good)).setChecked(true);
        dialog.findViewById(R.id.btn_review).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(top).getNextStartedActivity().getAction());
        StartFlow.settle(1200);

        // findDialog returns the first match, so it gets this second dialog only once the first
        // one has left the fragment manager during the settle above.
        RatingDialogFragment.newInstance().show(top.getSupportFragmentManager(), "rating2");
        StartFlow.settle(300);
        dialog = findDialog(top, RatingDialogFragment.class).getDialog();
        ((RadioButton) dialog.findViewById(R.id.review_bad)).setChecked(true);
        dialog.findViewById(R.id.btn_review).performClick();
        StartFlow.settle(300);
        // Bad leads to the opinion page inside TopActivity rather than to a started activity.
        assertTrue(PageManager.getCurrentPage(top) instanceof OpinionFragment);
    }
    @Test
    public void webPageLinksOpenSameOriginPagesGoBackAndLeaveForOtherSchemes() {
        // The page URL is built on the rule's base URL, so it shares its origin with the links
        // tested below.
        String help = server.getBaseUrl() + "help/faq";
        TopActivity top = open(WebViewFragment.newInstance(help, "FAQ"));
        BasePageFragment first = PageManager.getCurrentPage(top);
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();

        // A newwindow: prefix before a same-origin URL is handled by the app, which pushes a
        // second page; returning true means the WebView itself loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "newwindow:" + server.getBaseUrl() + "help/terms"));
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(top) != first);
        // The second page's WebView is taken from the current page's own view, so the backpage:
        // link goes to that page's client and not the first one's.
        WebView second = (WebView) PageManager.getCurrentPage(top).getView().findViewById(R.id.contents_webview);
        // backpage: pops back to the very first page instance, which the next assertion compares.
        assertTrue(Shadows.shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "backpage:"));
        StartFlow.settle(500);
        assertEquals(first, PageManager.getCurrentPage(top));

        // Other schemes leave the app: the mailto intent is started from the application context,
        // so the application's shadow holds it.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@example.com"));
        assertEquals("mailto", Shadows.shadowOf(top.getApplication()).getNextStartedActivity().getData().getScheme());
        // A plain same-origin URL returns false, so the WebView loads it in place.
        assertTrue(!client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "help/howto"));
    }

    /**
     * Presses one button of the AlertDialog behind a dialog fragment, where which is a
     * DialogInterface.BUTTON_* constant, then lets the result settle.
     */
    private static void click(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        StartFlow.settle(300);
    }

    @Test
    public void accountCheckShowsAChangedStateAndAFailedCheckAsksBeforeLeaving() {
        // commit writes synchronously, so the enabled member account is stored before the check
        // page reads it and can report a changed state through its finish view.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        TopActivity top = open(AccountCheckFragment.newInstance(false));
        StartFlow.settle(1000);
        assertTrue(top.findViewById(R.id.contents_account_check_finish).isShown());
        top.findViewById(R.id.contents_account_check_finish_btn).performClick();
        StartFlow.settle(300);
        assertEquals(top.getString(R.string.contents_account_status_update), ShadowToast.getTextOfLatestToast());
        assertTrue(!(PageManager.getCurrentPage(top) instanceof AccountCheckFragment));

        // Moves the base URL so that the next check request fails, as the error assertion expects;
        // the call is static on UrlBuilder and holds for everything that follows.
        UrlBuilder.setBaseUrl("http://127.0.0.1:1/");
        top = open(AccountCheckFragment.newInstance(false));
        StartFlow.settle(1000);
        assertTrue(StartFlow.visibleTexts(top).contains(top.getString(R.string.contents_account_check_error)));
        // Back on a failed check does not leave at once but asks through
        // AccountCheckCancelDialogFragment, whose negative button finishes the activity.
        top.onBackPressed();
        StartFlow.settle(300);
        click(findDialog(top, AccountCheckCancelDialogFragment.class), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(top.isFinishing());
    }

    @Test
    public void loginBackReturnsToTheLoginPageBeforeLeaving() {
        TopActivity top = open(LoginFragment.newInstance());
        StartFlow.settle(1000);
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        String reminder = server.getBaseUrl() + "page/login_reminder";
        // The login HTML carries the reminder link built on the server's base URL.
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains(reminder));
        // Following the reminder link loads it in the same WebView, so getUrl reports it.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, reminder);
        StartFlow.settle(1000);
        assertEquals(reminder, web.getUrl());

        // The first back press goes back inside the WebView to the login URL and keeps
        // LoginFragment current; only the second press leaves the page.
        top.onBackPressed();
        StartFlow.settle(1000);
        assertTrue(PageManager.getCurrentPage(top) instanceof LoginFragment);
        assertEquals(server.getBaseUrl() + "page/login", web.getUrl());
        top.onBackPressed();
        StartFlow.settle(300);
        assertTrue(!(PageManager.getCurrentPage(top) instanceof LoginFragment));
    }

    @Test
    public void restoreAndSubscriptionFailuresShowTheirDialogs() {
        // Enabled here so billing links are handled as supported; tearDown resets it.
        BillingHelper.setSubscriptionsSupported(true);
        TopActivity top = open(AccountInfoFragment.newInstance());
        StartFlow.settle(1500);
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("device:billing?type=restore"));
        // Restore fails here and shows AccountGoogleRestoreFailDialog, whose positive button is
        // pressed before the subscription step.
        client.shouldOverrideUrlLoading(web, "device:billing?type=restore");
        StartFlow.settle(500);
        click(findDialog(top, AccountGoogleRestoreFailDialog.class), DialogInterface.BUTTON_POSITIVE);

        // subscribing first tries a restore; when that fails the terms are shown, then the purchase fails
        client.shouldOverrideUrlLoading(web, "device:billing?type=monthly&invite=");
        StartFlow.settle(500);
        click(findDialog(top, AccountGooglePurchaseTermDialog.class), DialogInterface.BUTTON_POSITIVE);
        findDialog(top, AccountGooglePurchaseFailDialog.class);
    }

    @Test
    public void accountPageLinksOpenTheBrowserTheMailerAndTheCheck() {
        StartFlow.provideBoundServices();
        // The controller is kept instead of using open, because the test pauses and resumes the
        // activity at the end.
        org.robolectric.android.controller.ActivityController<TopActivity> controller = Robolectric.buildActivity(
                TopActivity.class, ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup();
        TopActivity top = controller.get();
        top.startPage(AccountInfoFragment.newInstance(), false);
        StartFlow.settle(1500);
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        String faq = server.getBaseUrl() + "help/faq";
        // The account HTML carries a browser: link for the FAQ.
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("browser:" + faq));

        // A URL with browser=true is opened outside the app with its query kept, as the data
        // string shows.
        client.shouldOverrideUrlLoading(web, faq + "?browser=true");
        assertEquals(faq + "?browser=true", Shadows.shadowOf(top).getNextStartedActivity().getDataString());
        // The subject is percent-encoded and the body holds a backslash-n pair; the started intent
        // wraps an ACTION_SENDTO intent in EXTRA_INTENT, whose subject arrives decoded and whose
        // body holds a real newline.
        client.shouldOverrideUrlLoading(web, "mailto:support@example.com?subject=%E8%B3%AA%E5%95%8F&body=a\\nb");
        Intent mail = Shadows.shadowOf(top).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("質問", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("a\nb", mail.getStringExtra(Intent.EXTRA_TEXT));

        // back from the browser (where the user signed up) the account state is checked again
        client.shouldOverrideUrlLoading(web, "browser:" + faq);
        // The browser: prefix is stripped and the rest becomes the started intent's data.
        assertEquals(faq, Shadows.shadowOf(top).getNextStartedActivity().getDataString());
        // Writing a member account before pause and resume means the check run on return sees an
        // enabled account and shows its finish view.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        controller.pause().resume();
        StartFlow.settle(1000);
        assertTrue(PageManager.getCurrentPage(top) instanceof AccountCheckFragment);
        assertTrue(top.findViewById(R.id.contents_account_check_finish).isShown());
    }
}
