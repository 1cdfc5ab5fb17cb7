/*
 * Opens TimeTableTrainMenuDialogFragment in a TimetableResultActivity for one-train timetables
 * built from varying header and train fields, and records which menu entries are visible. shown()
 * builds the JSON, parses it, opens the dialog and settles it. It then reads the visibility of
 * each entry in ITEMS order and stores the affiliate entry's text in the label field before
 * dismissing the dialog. Each label check must therefore come straight after the shown() call it
 * refers to.
 */
package com.sysazo.ui.fragment.contents.timetable;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TimetableResultActivity;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Which entries the train menu offers: the congestion entries need a congestion level, the
 * specified train a rail timetable (no bus or ferry) that allows it, the JAL/ANA link a flight of
 * those airlines, and the affiliate link a Skyliner (Keisei) or an affiliate URL (Odakyu).
 */
@RunWith(RobolectricTestRunner.class)
public class TrainMenuRulesTest {

    /**
     * The order matters: every expected list in the test is compared position by position against
     * this array.
     */
    private static final int[] ITEMS = {R.id.tmt_train_menu_dialog_stop_station, R.id.tmt_train_menu_dialog_crowded_graph,
            R.id.tmt_train_menu_dialog_specified_train, R.id.tmt_train_menu_dialog_point_out,
            R.id.tmt_train_menu_dialog_point_out_congestion, R.id.tmt_train_menu_dialog_crowded_forecast_legend,
            R.id.tmt_train_menu_dialog_jal_ana_link, R.id.tmt_train_menu_dialog_affiliate_link};

    @Test
    public void entriesFollowTheTrainAndTheTimetable() throws Exception {
        // Bound services and application data are set up before the host activity is built.
        StartFlow.provideBoundServices();
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        FragmentActivity host = Robolectric.buildActivity(TimetableResultActivity.class,
                TimetableResultActivity.createFreeWordSearchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // A congestion level of 3 adds the crowded-graph, point-out-congestion and forecast-legend
        // entries to the stop-station, specified-train and point-out entries.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 0, 0), shown(host, "{}", "\"congestionLevel\":\"3\""));
        // An empty congestion level counts as none, so the three congestion entries are hidden.
        assertEquals(Arrays.asList(1, 0, 1, 1, 0, 0, 0, 0), shown(host, "{}", "\"congestionLevel\":\"\""));
        // A header with bus set to true also hides the specified-train entry.
        assertEquals(Arrays.asList(1, 0, 0, 1, 0, 0, 0, 0), shown(host, "{\"bus\":true}", "\"trainName\":\"x\""));
        // The train name JAL turns on the airline link entry, at position 7.
        assertEquals(Arrays.asList(1, 0, 1, 1, 0, 0, 1, 0), shown(host, "{}", "\"trainName\":\"JAL\""));
        assertEquals(Arrays.asList(1, 0, 1, 1, 0, 0, 0, 1), shown(host, "{}", "\"skyLiner\":true"));
        // label holds the affiliate entry's text from the shown() call just above.
        assertEquals(host.getString(R.string.tmt_dialog_affi_keisei), label);
        assertEquals(Arrays.asList(1, 0, 1, 1, 0, 0, 0, 1), shown(host, "{}", "\"affiliateUrl\":\"https://example.com/o\""));
        assertEquals(host.getString(R.string.tmt_dialog_affi_odakyu), label);
    }

    /**
     * Every shown() call overwrites this field, so it reflects only the last menu opened.
     */
    private String label;

    /** 1 for each entry of ITEMS the menu shows for the header and train fields. */
    private List<Integer> shown(FragmentActivity host, String header, String train) throws Exception {
        // The train fields are spliced into the single weekday train's object. After parsing, that
        // train sits at index 1, behind its 06 hour header.
        JSONObject json = new JSONObject("{\"weekday\":[{\"hour\":\"06\",\"minute\":\"10\",\"trainType\":\"普通\"," + train + "}]}");
        // The header fields are merged with a line colour and rail name that every case shares.
        json.put("header", new JSONObject(header).put("lineColor", "#80C241").put("railName", "山手線"));
        RouteDetail detail = TimetableParser.fromJson(json);
        // get(1) picks the train, because index 0 is its hour header.
        TimeTableTrainMenuDialogFragment menu = TimeTableTrainMenuDialogFragment.newInstance(detail,
                detail.getRouteHeader().getWeekdayTrains().get(1));
        menu.show(host.getSupportFragmentManager(), "menu");
        // The settle lets the dialog build its views before findViewById is called on it.
        StartFlow.settle(100);
        List<Integer> shown = new ArrayList<Integer>();
        for (int id : ITEMS) {
            shown.add(menu.getDialog().findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        // The affiliate text is read even when that entry is hidden, so its view has to exist in
        // every case.
        label = ((TextView) menu.getDialog().findViewById(R.id.tmt_train_menu_dialog_affiliate_link)
                .findViewById(R.id.cmn_list_item_text)).getText().toString();
        // The menu is dismissed and the loop settled before returning, which leaves the host ready
        // for the next menu.
        menu.dismiss();
        StartFlow.settle(100);
        return shown;
    }
}
