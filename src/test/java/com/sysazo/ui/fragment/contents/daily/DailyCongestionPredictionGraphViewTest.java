/*
 * Checks that DailyCongestionPredictionGraphView puts each hourly prediction into the column for
 * its hour, and that the hour after 23 goes into column 24 with the label 0. The test builds a
 * two-entry model with Gson from JSON whose times are formatted in the default zone. It then hands
 * the value list to the view and places the cursor on the second entry. Bar weights are read
 * through barWeight.
 */
package com.sysazo.ui.fragment.contents.daily;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.daily.model.CongestionPredictionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DailyCongestionPredictionGraphViewTest {

    /**
     * Builds the id name congestion_prediction_graph_hour_<column>, resolves it with getIdentifier
     * against the app's package, and returns the layout weight of that column's bar. For example,
     * column 13 resolves congestion_prediction_graph_hour_13. The assertions expect this weight to
     * equal the entry's congestion level.
     */
    private static float barWeight(View graph, int column) {
        View hour = graph.findViewById(graph.getResources().getIdentifier(
                "congestion_prediction_graph_hour_" + column, "id", RuntimeEnvironment.getApplication().getPackageName()));
        return ((LinearLayout.LayoutParams) hour.findViewById(R.id.congestion_prediction_graph_bar).getLayoutParams()).weight;
    }

    @Test
    public void hoursFillTheirColumnsWithMidnightLast() {
        // The pattern writes minutes and seconds as a literal 00 and the zone offset with XXX, so
        // every formatted time is the start of an hour in the default zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00XXX", Locale.US);
        Calendar time = Calendar.getInstance();
        // Only the hour is set, so the date stays today; the leftover minutes and seconds are
        // dropped by the pattern.
        time.set(Calendar.HOUR_OF_DAY, 13);
        String afternoon = iso.format(time.getTime());
        // Adding 11 to 13 gives 24, which Calendar rolls over to hour 0 of the next day; this is
        // the midnight entry that should land in the last column.
        time.add(Calendar.HOUR_OF_DAY, 11);
        // ratio is supplied but not checked. The congestionLevel strings 4 and 2 are the values
        // the bar weights are compared against.
        CongestionPredictionModel model = new Gson().fromJson("{\"items\":{\"id\":\"1001\",\"name\":\"東京\","
                + "\"congestionAlert\":true,\"congestion\":["
                + "{\"time\":\"" + afternoon + "\",\"congestionLevel\":\"4\",\"ratio\":\"120\"},"
                + "{\"time\":\"" + iso.format(time.getTime()) + "\",\"congestionLevel\":\"2\",\"ratio\":\"60\"}]}}",
                CongestionPredictionModel.class);
        DailyCongestionPredictionGraphView graph = new DailyCongestionPredictionGraphView(RuntimeEnvironment.getApplication(), null);
        graph.setCongestionValueModelList(model.getCongestionItems().getCongestionValueList());
        // Index 1 is the midnight entry, so the cursor is expected in column 24.
        graph.setCursor(model.getCongestionItems().getCongestionValueList().get(1));

        // A delta of 0 demands exact equality, which holds for small whole numbers stored as
        // floats.
        assertEquals(4f, barWeight(graph, 13), 0f);
        // midnight is the last column, labelled 0, and the cursor can sit on it
        assertEquals(2f, barWeight(graph, 24), 0f);
        View midnight = graph.findViewById(R.id.congestion_prediction_graph_hour_24);
        assertEquals("0", ((TextView) midnight.findViewById(R.id.congestion_prediction_graph_x_value_text)).getText().toString());
        assertEquals(View.VISIBLE, midnight.findViewById(R.id.congestion_prediction_graph_cursor).getVisibility());
    }
}
