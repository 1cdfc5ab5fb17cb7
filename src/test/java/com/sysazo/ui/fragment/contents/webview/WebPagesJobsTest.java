/*
 * Tests web pages inside the app against the stub server. The first test opens the commuter page
 * from settings as a member and plays the page's part by calling the WebViewClient hooks with URLs
 * read from the stub's pages. It then confirms the dialog and checks that the server's my-rail
 * list gained the rail. The second test checks that coupon links open an outside activity at once,
 * same-site links stay in the WebView, and browser: links wait for a confirm dialog before an
 * ACTION_VIEW intent. get reads a stub page body directly, and tearDown clears the static my-rail
 * holder between tests.
 */
package com.sysazo.ui.fragment.contents.webview;

import static com.sysazo.ui.fragment.contents.account.AccountJobsTest.findDialog;
import static com.sysazo.ui.fragment.contents.account.AccountJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.property.AdProperty;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.dialog.ConfirmExternalLinkDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.settings.SettingsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Scanner;

/** Web pages: the commuter page's rails become my rails; coupon and outside links leave the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @After
    public void tearDown() {
        // the held my rails outlive the test (a static), as on a change of login
        MyRailActions.getInstance().clear();
    }

    /**
     * Finds the dialog fragment of the given type through the account test helper and returns its
     * framework AlertDialog; the cast fails if the fragment builds another dialog type.
     */
    private static AlertDialog dialog(TopActivity top, Class<? extends android.support.v4.app.DialogFragment> type) {
        return (AlertDialog) findDialog(top, type).getDialog();
    }

    private String get(String path) throws Exception {
        Scanner in = new Scanner(new URL(server.getBaseUrl() + path).openStream(), "UTF-8");
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes it throw instead.
        String body = in.useDelimiter("\\A").next();
        in.close();
        return body;
    }

    @Test
    public void commuterPageRailsAreRegisteredAsMyRails() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        // the pass route row is a member feature
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        TopActivity top = open(SettingsFragment.newInstance());
        // The pass-route row depends on the account entries written above.
        top.findViewById(R.id.settings_add_pass_route).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(top) instanceof CommuterWebViewFragment);
        WebView web = (WebView) PageManager.getCurrentPage(top).getView().findViewById(R.id.contents_webview);
        ShadowWebView shadow = Shadows.shadowOf(web);
        // The WebView must load the stub's pass_route page under the base URL.
        assertEquals(server.getBaseUrl() + "page/pass_route", shadow.getLastLoadedUrl());

        // the registration page asks the page for its rails, and the page sends them back
        String regist = server.getBaseUrl() + "commuter/regist";
        // The pass route page must contain the registration URL, which is then reported as
        // finished by hand.
        assertTrue(get("page/pass_route").contains(regist));
        WebViewClient client = shadow.getWebViewClient();
        // Robolectric does not run the page, so onPageFinished is called directly, and the app
        // answers by loading a javascript: URL.
        client.onPageFinished(web, regist);
        assertEquals("javascript:controlWebview();", shadow.getLastLoadedUrl());
        String page = get("commuter/regist");
        // The control URL is cut from the page text, from the webviewcontrol: scheme up to the
        // next single quote, as the page's script would send it.
        String control = page.substring(page.indexOf("webviewcontrol:"), page.indexOf("'", page.indexOf("webviewcontrol:")));
        // True means the app consumed the URL instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, control));
        StartFlow.settle(300);
        dialog(top, CommuterMyRailDialogFragment.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The long settle covers the registration request to the stub server.
        StartFlow.settle(1500);

        JSONArray rails = new JSONObject(get("myrail/list")).getJSONArray("rails");
        assertEquals(1, rails.length());
        assertEquals("JK", rails.getJSONObject(0).getString("railId"));
        assertEquals("1011", rails.getJSONObject(0).getString("nodeId"));
        // After the registration, the dialog fragment's register flag must be off.
        assertTrue(!findDialog(top, CommuterMyRailDialogFragment.class).isRegister());
    }

    @Test
    public void couponLinksAndFaqLinksOpenOutsideTheApp() {
        // The page URL is passed in, so the stub serves the coupon list.
        TopActivity top = open(MediaCouponListWebViewFragment.newInstance(server.getBaseUrl() + "page/coupon_list"));
        WebView web = (WebView) top.findViewById(R.id.contents_webview);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String coupon = AdProperty.getCouponUrlPrefix() + "c1";
        // A link with the coupon prefix is consumed and opens an outside activity whose data is
        // the same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, coupon));
        assertEquals(coupon, Shadows.shadowOf(top).getNextStartedActivity().getDataString());
        // A link on the stub's own site is not consumed, so the WebView loads it.
        assertTrue(!client.shouldOverrideUrlLoading(web, server.getBaseUrl() + "page/coupon_list2"));

        // an outside FAQ link is confirmed first
        String faq = "http://example.com/faq/1";
        // The app consumes a browser: link; the final intent's data shows that the prefix is
        // stripped.
        assertTrue(client.shouldOverrideUrlLoading(web, "browser:" + faq));
        StartFlow.settle(300);
        // Nothing starts until the confirm dialog is accepted.
        assertEquals(null, Shadows.shadowOf(top).getNextStartedActivity());
        dialog(top, ConfirmExternalLinkDialogFragment.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        Intent view = Shadows.shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(faq, view.getDataString());
    }
}
