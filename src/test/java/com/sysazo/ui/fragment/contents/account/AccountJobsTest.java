package com.sysazo.ui.fragment.contents.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.BasePageFragment;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.dialog.AccountGoogleUnsupportedDialog;
import com.sysazo.ui.fragment.contents.help.AboutApplicationFragment;
import com.sysazo.ui.fragment.contents.help.HelpsFragment;
import com.sysazo.ui.fragment.contents.help.OpinionFragment;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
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

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        UrlBuilder.setBaseUrl(null);
    }

    static TopActivity open(BasePageFragment page) {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        StartFlow.settle(300);
        top.startPage(page, false);
        StartFlow.settle(500);
        return top;
    }

    private static <T> T findDialog(TopActivity top, Class<T> type) {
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
        assertTrue(StartFlow.visibleTexts(top).toString().contains("0.5.45.0"));
    }

    @Test
    public void opinionIsPostedAfterConfirmation() {
        TopActivity top = open(HelpsFragment.newInstance());
        top.findViewById(R.id.helps_opinion).performClick();
        StartFlow.settle(300);
        assertTrue(PageManager.getCurrentPage(top) instanceof OpinionFragment);
        EditText text = (EditText) top.findViewById(R.id.opinion_message_text);
        text.setText("  ");
        assertTrue(!top.findViewById(R.id.opinion_send_button).isEnabled());
        text.setText("駅名の検索が便利です");
        top.findViewById(R.id.opinion_send_button).performClick();
        StartFlow.settle(300);
        AlertDialog confirm = (AlertDialog) findDialog(top, DialogFragment.class).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(1500);
        assertEquals(top.getString(R.string.opinion_sending_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void settingsMemberRowSendsNonMembersToTheMemberPage() {
        TopActivity top = open(SettingsFragment.newInstance());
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
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("未登録"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "device:billing?type=monthly&invite=");
        StartFlow.settle(300);
        findDialog(top, AccountGoogleUnsupportedDialog.class);
    }
}
