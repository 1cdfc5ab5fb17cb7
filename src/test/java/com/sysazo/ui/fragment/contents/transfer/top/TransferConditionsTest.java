/*
 * Drives the search-conditions screen end to end under Robolectric with a stub server. The first
 * test goes from the top page to TransferSettingsActivity in SEARCH mode and picks order and
 * walk-speed rows. It then expects RESULT_OK, the order shown on the top page, and the chosen sort
 * and walk speed in the next search's TransferSearchData. The second test starts from a result
 * page, opens the settings in RESEARCH mode and hands the settings result back, expecting a new
 * TransferResultFragment that shows the new order. Both tests use choose, which opens a preference
 * dialog through the fragment and taps one row.
 */
package com.sysazo.ui.fragment.contents.transfer.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.InitialCheckService;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.result.TransferResultFragment;
import com.sysazo.ui.activity.TransferSettingsActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.PrefsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransferConditionsTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /** Opens the preference's dialog and taps the row. */
    private static void choose(PrefsFragment prefs, int keyResId, int row) {
        // Preference keys come from string resources, so callers pass the resource id rather than
        // the key text.
        Preference preference = prefs.findPreference(prefs.getString(keyResId));
        // The dialog is opened through the fragment rather than by clicking a list row; the newest
        // dialog is then taken to be the one it showed.
        prefs.onDisplayPreferenceDialog(preference);
        StartFlow.settle(200);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view is built from the adapter for the click, and the position doubles as the
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Settling lets the work that the tap started run before the caller makes its next choice.
        StartFlow.settle(200);
    }

    @Test
    public void conditionsChosenInSettingsShowOnTheTopPageAndGoIntoTheNextSearch() throws Exception {
        // The station database and the bound services are prepared before TopActivity is built, so
        // they are in place when it starts.
        Robolectric.buildService(InitialCheckService.class).create().get().replaceLocalStationDb();
        StartFlow.provideBoundServices();
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup();
        TopActivity top = controller.get();

        top.findViewById(R.id.trn_top_setcond).performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(TransferSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SEARCH", intent.getStringExtra("KEY_SEARCH_TYPE"));
        // The top activity is paused while settings is in front; resuming it later lets the top
        // page react before the checks read it.
        controller.pause();
        TransferSettingsActivity settings = Robolectric.buildActivity(TransferSettingsActivity.class, intent).setup().get();
        StartFlow.settle(300);
        PrefsFragment prefs = (PrefsFragment) settings.getSupportFragmentManager().findFragmentByTag("tag_prefs_fragment");
        // Row 2 of the order list must map to sort "2" and to the transfer-order label, and row 0
        // of the walk-speed list must map to "1", as the assertions below expect.
        choose(prefs, R.string.key_order, 2);
        choose(prefs, R.string.key_walkspeed, 0);
        settings.findViewById(R.id.settings_search_button).performClick();
        // Only the result code of the settings activity is checked; no result is handed to the top
        // activity, so the checks after resume depend on the top page reading the conditions
        // itself.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        controller.resume();
        StartFlow.settle(300);

        assertEquals(top.getString(R.string.trn_cmn_condition_order_transfer),
                ((TextView) top.findViewById(R.id.serchCondition_useOrder)).getText().toString());
        // Start and goal are both picked, because with only a start the search button starts no
        // result activity.
        TransferTopSearchTest.pickStation(top, R.id.trn_top_start_station_text, "東京");
        TransferTopSearchTest.pickStation(top, R.id.trn_top_goal_station_text, "渋谷");
        top.findViewById(R.id.trn_top_btn_search).performClick();
        StartFlow.settle(300);
        TransferSearchData data = (TransferSearchData) TransferTopSearchTest.nextResultIntent(top)
                .getSerializableExtra("INTENT_KEY_TRANSFER_DATA");
        assertEquals("2", data.getSort());
        assertEquals("1", data.getWalkSpeed());
    }

    @Test
    public void researchFromTheResultHandsTheNewConditionsBackToTheResultPage() {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        StartFlow.provideBoundServices();
        // The date-time argument has the yyyyMMddHHmm shape used elsewhere in the search data.
        TransferSearchData data = new TransferSearchData(new NodeData("品川", "1007"), new NodeData("上野", "1004"), null, null,
                "202612160900", 1, "0", "2", new TransferSearchData.SearchOptions(1, 1, 1, 1, 1, 1));
        TransferResultActivity result = Robolectric.buildActivity(TransferResultActivity.class,
                TransferResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), data, null, null, false)).setup().get();
        // The long settle gives the result page time to finish loading before its heading is
        // clicked.
        StartFlow.settle(1500);
        result.findViewById(R.id.transfer_result_summary_heading_serchCondition).performClick();
        // From the result page the settings are started for a result, so the reply can go back to
        // this activity.
        ShadowActivity.IntentForResult request = shadowOf(result).getNextStartedActivityForResult();
        assertEquals("RESEARCH", request.intent.getStringExtra("KEY_SEARCH_TYPE"));
        TransferSettingsActivity settings = Robolectric.buildActivity(TransferSettingsActivity.class, request.intent).setup().get();
        StartFlow.settle(300);
        choose((PrefsFragment) settings.getSupportFragmentManager().findFragmentByTag("tag_prefs_fragment"), R.string.key_order, 2);
        settings.findViewById(R.id.settings_search_button).performClick();
        // Keeping the current page lets the check tell a newly created result fragment from the
        // old one.
        Object before = PageManager.getCurrentPage(result);
        // The result code and intent of the settings activity are delivered to the result activity
        // as the reply to its request.
        shadowOf(result).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        StartFlow.settle(1500);

        assertTrue(PageManager.getCurrentPage(result) instanceof TransferResultFragment && PageManager.getCurrentPage(result) != before);
        assertEquals(result.getString(R.string.trn_cmn_condition_order_transfer),
                ((TextView) result.findViewById(R.id.serchCondition_useOrder)).getText().toString());
    }
}
