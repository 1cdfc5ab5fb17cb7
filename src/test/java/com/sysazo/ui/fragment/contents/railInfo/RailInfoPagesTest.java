/*
 * Robolectric tests drive the rail-information pages end to end against a stub HTTP server from
 * StubServerRule. Each test seeds the server or the account preferences, opens an activity or tab,
 * clicks through its views, lets queued work run with StartFlow.settle, and then checks the
 * visible texts or what the server now holds, read back through get(). Helpers find list rows by
 * text, the shown multiple-choice list, the activity a page started and the buttons of dialogs.
 * setUp empties the MyRailActions singleton before each test, since it outlives one test while
 * each server starts empty. Most tests load the application data and call
 * StartFlow.provideBoundServices before building an activity.
 */
package com.sysazo.ui.fragment.contents.railInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.sysazo.net.InitialCheckService;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailData;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.StationRailInfoSummaryFragment;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.dialog.AlertDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;
import com.sysazo.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RailInfoPagesTest {

    /**
     * As a JUnit rule it gives each test its own server; paths are appended to getBaseUrl with no
     * separator added.
     */
    @Rule public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Each test's server starts without my rails: drop the list an earlier test's app kept.
        MyRailActions.getInstance().clear();
    }

    /** Registers my rails on the server stand-in as an earlier session of the app did. */
    private void registerOnServer(String body) throws Exception {
        // The body's add array lists railId/nodeId pairs, so the pages later load these rails from
        // the server as if they had been saved before.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "myrail/register").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream();
        // The body is sent as UTF-8 bytes; closing the stream ends the request body.
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and waits; any status other than 200 fails the test
        // before the pages are opened.
        assertEquals(200, connection.getResponseCode());
    }

    private static TopActivity openTab(NavigationItem item) {
        // Set up before the activity is built so that its setup runs with the bound services
        // already in place.
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        // Clicking the navigation item's view switches TopActivity to that tab's page.
        top.findViewById(item.getId()).performClick();
        // Gives the page time to load its data before the test reads its views.
        StartFlow.settle(1500);
        return top;
    }

    @Test
    public void topShowsMyRailsWithTheirStatus() throws Exception {
        registerOnServer("{\"add\":[{\"railId\":\"JY\",\"nodeId\":\"1001\"},{\"railId\":\"JC\",\"nodeId\":\"1005\"}]}");
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);

        assertTrue(PageManager.getCurrentPage(top) instanceof RailInfoTopFragment);
        List<String> texts = StartFlow.visibleTexts(top);
        // The status is the text right after the line name: if 山手線 is at index i, index i + 1 must
        // read 運転見合わせ. The list itself is the failure message so a miss shows every text found.
        int yamanote = texts.indexOf("山手線");
        assertTrue(texts.toString(), yamanote >= 0);
        assertEquals("運転見合わせ", texts.get(yamanote + 1));
        int chuo = texts.indexOf("中央線快速");
        assertTrue(texts.toString(), chuo >= 0);
        assertEquals("平常運転", texts.get(chuo + 1));
    }

    /** Opens the activity the page started, as the system would. */
    private static FragmentActivity follow(Activity from) {
        // Takes the next intent the page started and removes it, so a second call sees the one
        // after.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The activity is built with the page's own intent, so its extras reach it as they would
        // on a device.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                next.getComponent().getClassName().endsWith("RailInfoResultActivity")
                        ? com.sysazo.ui.activity.RailInfoResultActivity.class : null, next).setup().get();
        // Lets the new activity load its first page before the test looks at it.
        StartFlow.settle(1000);
        return activity;
    }

    /** Clicks the row of the list that shows the text. */
    private static void clickRow(ListView list, String text) {
        // Each row is inflated anew with no recycled view, so rows that would be off screen are
        // checked too; the search stops at the first row containing the text.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            List<String> texts = new ArrayList<String>();
            View row = list.getAdapter().getView(position, null, list);
            collect(row, texts);
            if (texts.contains(text)) {
                // A row with its own click listener gets the click directly; otherwise the list's
                // item click is fired for that position and id.
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                StartFlow.settle(1000);
                return;
            }
        }
        // No row with the text fails the test with the text in the message.
        throw new AssertionError("no row " + text);
    }

    /**
     * Walks the views depth first, taking the text of every TextView (buttons and edit fields
     * included, as they extend it) in layout order.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void allLinesGoFromAreaToLineToItsNotices() {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        // This button starts another activity, which follow opens.
        top.findViewById(R.id.rail_info_all).performClick();
        FragmentActivity areas = follow(top);

        ListView list = (ListView) areas.findViewById(R.id.rail_info_area_select_listView);
        clickRow(list, "東京都");
        // Picking an area shows a new page in the same activity, so the list is looked up again on
        // the current page instead of reusing the old one.
        list = (ListView) PageManager.getCurrentPage(areas).getView().findViewById(R.id.rail_info_area_select_listView);
        clickRow(list, "山手線");

        assertTrue(PageManager.getCurrentPage(areas) instanceof RailInfoDetourFragment);
        List<String> texts = StartFlow.visibleTexts(areas);
        int line = texts.indexOf("山手線");
        assertTrue(texts.toString(), line >= 0);
        // The three texts after the line name are its section, its status and its notice, in that
        // order.
        assertEquals(Arrays.asList("東京〜上野", "運転見合わせ", "線路点検のため、東京〜上野間で運転を見合わせています。"),
                texts.subList(line + 1, line + 4));
    }

    /** Signs the user in as a member, as the account page does after registration. */
    private static void becomeMember() {
        // commit() writes synchronously, so pages opened next already read the member account.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
    }

    private String get(String path) throws Exception {
        java.util.Scanner in = new java.util.Scanner(new URL(server.getBaseUrl() + path).openStream(), "UTF-8");
        // The delimiter "\\A" matches only at the start of input, so next() returns the whole body
        // in one token.
        String body = in.useDelimiter("\\A").next();
        in.close();
        return body;
    }

    @Test
    public void memberAddsMyRailsOfAStation() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        becomeMember();
        // The start's InitialCheckService downloads the local station DB.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        top.findViewById(R.id.rail_info_add_my_rail).performClick();
        FragmentActivity input = follow(top);

        EditText text = (EditText) input.findViewById(R.id.input_text);
        text.setText("東京");
        // Lets the typed text reach the page before the search is started.
        StartFlow.settle(500);
        // The done action starts the search, as the keyboard's done key would.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartFlow.settle(1500);

        ListView rails = (ListView) PageManager.getCurrentPage(input).getView()
                .findViewById(R.id.registered_my_rail_listView);
        // 東京 gives four rails; only the first is checked, and the server must then list just that
        // one, JY at node 1001.
        assertEquals(4, rails.getAdapter().getCount());
        View yamanote = rails.getAdapter().getView(0, null, rails);
        ((CheckBox) yamanote.findViewById(R.id.my_rail_list_item_check)).setChecked(true);
        // This button sends the checked rails to the server; the settle lets the request finish
        // before the list is read back.
        input.findViewById(R.id.add_delete_my_rail_button).performClick();
        StartFlow.settle(1500);

        JSONArray registered = new JSONObject(get("myrail/list")).getJSONArray("rails");
        assertEquals(1, registered.length());
        assertEquals("JY", registered.getJSONObject(0).getString("railId"));
        assertEquals("1001", registered.getJSONObject(0).getString("nodeId"));
    }

    private static ListView choiceList(View view) {
        // Depth first, returns the first shown list in multiple-choice mode, or null if none; the
        // isShown check skips lists of hidden pages.
        if (view instanceof ListView && ((ListView) view).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                && view.isShown()) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = choiceList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the my-rail setting page of the type for a member whose server holds 山手線 and 中央線快速. */
    private FragmentActivity openMyRailSetting(MyRailSettingKind.MyRailSettingType type) throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        becomeMember();
        // The server holds the same two rails as in the top-page test, in this order: 山手線 as JY,
        // then 中央線快速 as JC.
        registerOnServer("{\"add\":[{\"railId\":\"JY\",\"nodeId\":\"1001\"},{\"railId\":\"JC\",\"nodeId\":\"1005\"}]}");
        StartFlow.provideBoundServices();
        // The setting type picks which of the my-rail settings the page opens on.
        FragmentActivity activity = Robolectric.buildActivity(RailInfoResultActivity.class,
                RailInfoResultActivity.createMyRailSettingIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
        StartFlow.settle(1500);
        return activity;
    }

    @Test
    public void railInformationSettingIsSavedOnLeaving() throws Exception {
        FragmentActivity activity = openMyRailSetting(MyRailSettingKind.MyRailSettingType.RailInformation);

        ListView rails = choiceList(activity.getWindow().getDecorView());
        // Both rails start checked for rail information; clicking row 1 unchecks JC while JY stays
        // checked.
        assertEquals(2, rails.getCount());
        assertTrue(rails.isItemChecked(0) && rails.isItemChecked(1));
        rails.performItemClick(rails.getChildAt(1), 1, 1);
        // Leaving the page asks whether to save through an alert; pressing its positive button
        // sends the setting to the server.
        activity.onBackPressed();
        StartFlow.settle(300);
        confirmAlert(activity);

        JSONArray items = new JSONObject(get("myrail/setting")).getJSONArray("items");
        // Items follow the server's rail order, so index 0 is JY and index 1 is JC.
        assertEquals("JY", items.getJSONObject(0).getString("railId"));
        assertTrue(items.getJSONObject(0).getBoolean("railInformation"));
        assertEquals("JC", items.getJSONObject(1).getString("railId"));
        assertTrue(!items.getJSONObject(1).getBoolean("railInformation"));
    }

    @Test
    public void stationSummaryListsTheNoticesOfItsLinesAndOpensADetail() {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        StartFlow.provideBoundServices();
        // The extras name the station, code 1001 shown as 東京, whose lines the summary lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RailInfoFunctionActivity.class)
                .putExtra("stationCode", "1001").putExtra("stationName", "東京");
        FragmentActivity activity = Robolectric.buildActivity(RailInfoFunctionActivity.class, intent).setup().get();
        StartFlow.settle(1500);

        assertTrue(PageManager.getCurrentPage(activity) instanceof StationRailInfoSummaryFragment);
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("東京", "山手線", "東海道線")));
        // Only lines of this station with notices appear, so 京浜東北線 must be absent.
        assertTrue(texts.toString(), !texts.contains("京浜東北線"));

        // The detail button opens the detail page in the same activity.
        activity.findViewById(R.id.rail_info_item_detail_btn).performClick();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof RailInfoDetailFragment);
    }

    @Test
    public void conditionsParseServerCodesAndLabels() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // parse accepts both the server code and the shown label for the same condition.
        assertEquals(RailInfoCondition.SUSPEND, RailInfoCondition.parse(context, "suspend"));
        assertEquals(RailInfoCondition.SUSPEND, RailInfoCondition.parse(context, "運転見合わせ"));
        assertEquals(RailInfoCondition.DELAY, RailInfoCondition.parse(context, "遅延"));
        // the detail page stores NORMAL under its label
        assertEquals(RailInfoCondition.NORMAL, RailInfoCondition.parse(context, "平常運転"));
        // An empty string counts as NORMAL, while an unknown label such as 臨時ダイヤ falls to OTHER.
        assertEquals(RailInfoCondition.NORMAL, RailInfoCondition.parse(context, ""));
        assertEquals(RailInfoCondition.OTHER, RailInfoCondition.parse(context, "臨時ダイヤ"));
    }

    @Test
    public void memberAddsTheLineOfADetailAndSearchesADetour() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        becomeMember();
        StartFlow.provideBoundServices();
        FragmentActivity activity = Robolectric.buildActivity(RailInfoResultActivity.class,
                RailInfoResultActivity.createRailInfoDetailIntent(RuntimeEnvironment.getApplication(),
                        new RailInfoLinkValue("山手線", "JY"), new NodeData("東京", "1001", "0", "0"))).setup().get();
        StartFlow.settle(1500);

        TextView myRail = (TextView) activity.findViewById(R.id.rail_info_detail_add_my_rail_button);
        // Before registration the button offers to add; once JY is on the server it offers to
        // delete.
        assertEquals(activity.getString(R.string.my_rail_add_btn), myRail.getText().toString());
        myRail.performClick();
        StartFlow.settle(1500);
        JSONArray registered = new JSONObject(get("myrail/list")).getJSONArray("rails");
        assertEquals(1, registered.length());
        assertEquals("JY", registered.getJSONObject(0).getString("railId"));
        assertEquals(activity.getString(R.string.my_rail_delete_btn), myRail.getText().toString());

        activity.findViewById(R.id.rail_info_detial_button_search_detour_route).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof RailInfoDetourFragment);
        android.widget.CheckedTextView check = (android.widget.CheckedTextView) PageManager.getCurrentPage(activity)
                .getView().findViewById(R.id.rail_info_detail_detour_check_button);
        // Clicking toggles the check, so it is only clicked when not already checked.
        if (!check.isChecked()) {
            check.performClick();
        }
        PageManager.getCurrentPage(activity).getView().findViewById(R.id.rail_info_detial_button_search_detour_route)
                .performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The search intent carries the detour rails as a serializable list; only JY is in it
        // here.
        List<?> detours = (List<?>) search.getSerializableExtra("INTENT_KEY_DETOUR_RAIL_LIST");
        assertEquals(1, detours.size());
        assertEquals("JY", ((RailInfoDetailData) detours.get(0)).getRailId());

        // a line running normally shows no row, so it is not searched as a detour
        RailInfoDetailData normal = new RailInfoDetailData();
        normal.setRailId("JC");
        normal.setRailInfoId("normal");
        normal.setRailName("中央線快速");
        normal.setCondition("normal");
        activity.onBackPressed();
        StartFlow.settle(300);
        ((RailInfoResultActivity) activity).startPage(RailInfoDetourFragment.newInstance(null, null, null,
                new ArrayList<RailInfoDetailData>(Arrays.asList((RailInfoDetailData) detours.get(0), normal)), false, false), false);
        StartFlow.settle(500);
        assertTrue(StartFlow.visibleTexts(activity).contains("中央線快速"));
        PageManager.getCurrentPage(activity).getView().findViewById(R.id.rail_info_detial_button_search_detour_route)
                .performClick();
        detours = (List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("INTENT_KEY_DETOUR_RAIL_LIST");
        // The name of the normal line is shown on the page, yet only one rail, JY, is sent to the
        // search.
        assertEquals(1, detours.size());
    }

    @Test
    public void weatherButtonShowsTheAlertsAlongMyRails() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        // JY at 1001 and JK at 1010 give two lines whose weather alerts the page lists.
        registerOnServer("{\"add\":[{\"railId\":\"JY\",\"nodeId\":\"1001\"},{\"railId\":\"JK\",\"nodeId\":\"1010\"}]}");
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        top.findViewById(R.id.rail_info_show_weather).performClick();
        FragmentActivity weather = follow(top);

        assertTrue(PageManager.getCurrentPage(weather) instanceof com.sysazo.ui.fragment.contents.railInfo.top.MyRailWeatherInfoFragment);
        List<String> texts = StartFlow.visibleTexts(weather);
        // The two Tokyo alerts follow 山手線 directly, in this order.
        assertEquals(texts.toString(), Arrays.asList("山手線", "東京都 大雨警報", "東京都 雷注意報"),
                texts.subList(texts.indexOf("山手線"), texts.indexOf("山手線") + 3));
        // The Saitama alert comes after 京浜東北線, so alerts are grouped under their line.
        assertTrue(texts.toString(), texts.indexOf("埼玉県 強風注意報") > texts.indexOf("京浜東北線"));
    }

    @Test
    public void editDeletesAMyRailFromTheSettings() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        becomeMember();
        registerOnServer("{\"add\":[{\"railId\":\"JY\",\"nodeId\":\"1001\"},{\"railId\":\"JC\",\"nodeId\":\"1005\"}]}");
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        // The settings page is opened on the top activity directly instead of through navigation.
        top.startPage(com.sysazo.ui.fragment.contents.settings.SettingsFragment.newInstance(), false);
        StartFlow.settle(300);
        top.findViewById(R.id.settings_edit_my_rail).performClick();
        StartFlow.settle(1500);

        assertTrue(PageManager.getCurrentPage(top) instanceof com.sysazo.ui.fragment.contents.myrail.MyRailEditFragment);
        ListView rails = (ListView) top.findViewById(R.id.my_rail_list);
        assertEquals(2, rails.getAdapter().getCount());
        // Deletes the first row, JY; both the on-screen list and the server must then keep only
        // JC.
        rails.getAdapter().getView(0, null, rails).findViewById(R.id.my_rail_list_item_delete).performClick();
        StartFlow.settle(1500);

        assertEquals(1, rails.getAdapter().getCount());
        JSONArray registered = new JSONObject(get("myrail/list")).getJSONArray("rails");
        assertEquals(1, registered.length());
        assertEquals("JC", registered.getJSONObject(0).getString("railId"));
    }

    @Test
    public void pushStationInputAddsTheCheckedLinesForPush() throws Exception {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        becomeMember();
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        // The push station input page is opened directly on the top activity.
        top.startPage(com.sysazo.ui.fragment.contents.myrail.MyRailStationInputFragmentForRailInfoPush.newInstance(true), false);
        StartFlow.settle(500);
        EditText text = (EditText) top.findViewById(R.id.input_text);
        text.setText("東京");
        StartFlow.settle(500);
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        StartFlow.settle(1500);

        ListView rails = (ListView) PageManager.getCurrentPage(top).getView().findViewById(R.id.registered_my_rail_listView);
        ((CheckBox) rails.getAdapter().getView(0, null, rails).findViewById(R.id.my_rail_list_item_check)).setChecked(true);
        PageManager.getCurrentPage(top).getView().findViewById(R.id.add_delete_my_rail_button).performClick();
        StartFlow.settle(1500);

        // Both pages close: the top page shows again.
        assertTrue(PageManager.getCurrentPage(top) instanceof RailInfoTopFragment);
        JSONArray registered = new JSONObject(get("myrail/list")).getJSONArray("rails");
        assertEquals(1, registered.length());
        assertEquals("JY", registered.getJSONObject(0).getString("railId"));
        // Adding a rail through the push input also turns on rail information for it in the
        // settings.
        JSONArray items = new JSONObject(get("myrail/setting")).getJSONArray("items");
        assertTrue(items.getJSONObject(0).getBoolean("railInformation"));
    }

    /** Presses the positive button of the alert dialog the page shows. */
    private static void confirmAlert(FragmentActivity activity) {
        // Presses the positive button of every alert dialog fragment present; if there is none
        // nothing is pressed and the settle still runs.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlertDialogFragment) {
                ((android.app.AlertDialog) ((AlertDialogFragment) fragment).getDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        StartFlow.settle(1500);
    }

    @Test
    public void weatherTabAndItsDetailDialogAreSavedOnLeaving() throws Exception {
        FragmentActivity activity = openMyRailSetting(MyRailSettingKind.MyRailSettingType.Weather);

        ListView rails = choiceList(activity.getWindow().getDecorView());
        // Weather starts off for both rails; clicking row 0 turns it on for JY only.
        assertTrue(!rails.isItemChecked(0) && !rails.isItemChecked(1));
        rails.performItemClick(rails.getChildAt(0), 0, 0);
        // The detail dialog is opened on the current page with its dialog type's request code.
        PageManager.getCurrentPage(activity).showDialogFragment(
                com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingDetailDialogFragment.newInstance(null,
                        MyRailSettingKind.MyRailSettingType.Weather),
                com.sysazo.ui.dialog.DialogType.MY_RAIL_SETTING_DETAIL.getRequestCode());
        StartFlow.settle(300);
        // The dialog fragment is found by the tag equal to its class name.
        android.app.Dialog detail = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingDetailDialogFragment.class.getName()))
                .getDialog();
        ((android.widget.RadioButton) detail.findViewById(R.id.messaging_day_weekday_radiobutton)).setChecked(true);
        ((android.widget.RadioButton) detail.findViewById(R.id.weather_level_advisories_radiobutton)).setChecked(true);
        ((android.support.v7.app.AlertDialog) detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        activity.onBackPressed();
        StartFlow.settle(300);
        confirmAlert(activity);

        // The items hold the per-rail weather choice, while setting holds the day and level chosen
        // in the dialog.
        JSONObject saved = new JSONObject(get("myrail/setting"));
        assertTrue(saved.getJSONArray("items").getJSONObject(0).getBoolean("weather"));
        assertTrue(!saved.getJSONArray("items").getJSONObject(1).getBoolean("weather"));
        assertEquals("weekday", saved.getJSONObject("setting").getString("day"));
        assertEquals("advisories", saved.getJSONObject("setting").getString("weatherLevel"));
    }

    /** Taps the view of the page that shows the text. */
    private static void clickText(FragmentActivity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
        // the test requires exactly one match to avoid tapping the wrong view.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, views.size() == 1);
        views.get(0).performClick();
        StartFlow.settle(300);
    }

    @Test
    public void pushDetailRowSetsTheTimeAndDaysThatTheSaveSends() throws Exception {
        FragmentActivity activity = openMyRailSetting(MyRailSettingKind.MyRailSettingType.RailInformationPush);
        // The detail row is found by the dialog title text it shows.
        clickText(activity, activity.getString(R.string.setting_detail_dialog_title));
        android.app.Dialog detail = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingDetailDialogFragment.class.getName()))
                .getDialog();
        ((android.widget.RadioButton) detail.findViewById(R.id.messaging_time_first_last_radiobutton)).setChecked(true);
        ((android.widget.RadioButton) detail.findViewById(R.id.messaging_day_weekday_radiobutton)).setChecked(true);
        ((android.support.v7.app.AlertDialog) detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);
        activity.onBackPressed();
        StartFlow.settle(300);
        confirmAlert(activity);

        JSONObject setting = new JSONObject(get("myrail/setting")).getJSONObject("setting");
        // The time and day radio choices are saved as first_last and weekday.
        assertEquals("first_last", setting.getString("time"));
        assertEquals("weekday", setting.getString("day"));
    }

    @Test
    public void dailyPushTimeDialogSetsTheAlarmAndShowsOnThePushSettings() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ((TransferSysazoApplication) app).loadApplicationData();
        becomeMember();
        StartFlow.provideBoundServices();
        FragmentActivity activity = Robolectric.buildActivity(RailInfoResultActivity.class,
                RailInfoResultActivity.createMyRailSettingIntent(app, MyRailSettingKind.MyRailSettingType.RailInformationPush))
                .setup().get();
        StartFlow.settle(1500);
        // Push notifications are turned on in the preferences before the daily time row is tapped.
        PreferenceHelper.putBoolean(app, "pref_sysazo", "is_rail_info_notification_enable", true);
        // The daily row shows the everyday label followed by 7:00.
        clickText(activity, app.getString(R.string.notification_day_everyday) + " 7:00");
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(com.sysazo.ui.fragment.contents.myrail.setting.MyRailEveryPushSettingDetailDialogFragment.class.getName()))
                .getDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.messaging_settings_time_picker_hour)).setValue(8);
        ((android.widget.NumberPicker) dialog.findViewById(R.id.messaging_settings_time_picker_minutes)).setValue(2);
        ((android.widget.RadioButton) dialog.findViewById(R.id.messaging_day_weekday_radiobutton)).setChecked(true);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(300);

        // The stored hour is read with default 0, so a missing value fails the check.
        assertEquals(8, PreferenceHelper.getInt(app, "pref_sysazo", "is_rail_info_notification_setting_hour", 0));
        java.util.Calendar at = java.util.Calendar.getInstance();
        // The next scheduled alarm's trigger time is read into a calendar in the default time zone
        // to check its hour and minute.
        at.setTimeInMillis(shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE))
                .getNextScheduledAlarm().triggerAtTime);
        assertEquals(8, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));
        // The row's text is updated to the weekday label with the new time.
        assertTrue(StartFlow.visibleTexts(activity).toString(), StartFlow.visibleTexts(activity)
                .contains(app.getString(R.string.notification_day_weekday) + " 8:30"));
    }
}
