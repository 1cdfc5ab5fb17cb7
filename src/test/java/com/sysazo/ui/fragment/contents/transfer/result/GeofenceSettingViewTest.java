package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeofenceSettingViewTest {

    @Test
    public void checkBoxesAndBarsUpdateTheirOwnSpots() {
        Context context = RuntimeEnvironment.getApplication();
        GeofenceSpot start = new GeofenceSpot("route1_100", "渋谷→新宿", 35.658, 139.701, 600000L);
        start.setStationEnabled(true);
        start.setStartHour(5);
        start.setEndHour(10);
        GeofenceSpot goal = new GeofenceSpot("route1_200", "新宿→渋谷", 35.690, 139.700, 600000L);
        goal.setStartHour(1);
        List<GeofenceSpot> spots = Arrays.asList(start, goal);

        GeofenceSettingView view = new GeofenceSettingView(context, null);
        view.setGeofenceData(spots);
        View startView = view.findViewById(R.id.geofence_setting_start);
        View goalView = view.findViewById(R.id.geofence_setting_goal);

        // Binding shows the enabled station's hours and clamps an out-of-range start hour to 3.
        assertEquals("渋谷", ((TextView) startView.findViewById(R.id.station_name)).getText().toString());
        assertEquals("5時", ((TextView) startView.findViewById(R.id.time_start)).getText().toString());
        assertEquals("", ((TextView) goalView.findViewById(R.id.time_start)).getText().toString());
        assertEquals(3, goal.getStartHour());

        // Only the goal checked: both fences stay on, only the goal notifies.
        ((CheckBox) goalView.findViewById(R.id.geofence_settings_checkbox)).setChecked(true);
        ((CheckBox) startView.findViewById(R.id.geofence_settings_checkbox)).setChecked(false);
        assertFalse(start.isStationEnabled());
        assertTrue(goal.isStationEnabled());
        assertTrue(start.isEnabled());
        assertTrue(goal.isEnabled());

        // Neither checked: both fences are off.
        ((CheckBox) goalView.findViewById(R.id.geofence_settings_checkbox)).setChecked(false);
        assertFalse(start.isEnabled());
        assertFalse(goal.isEnabled());

        // The goal's bar changes only the goal's hours.
        RangeSeekBar goalBar = (RangeSeekBar) goalView.findViewById(R.id.geofence_setting_seek_bar);
        view.onRangeSeekBarValuesChanged(goalBar, 7, 9);
        assertEquals(7, goal.getStartHour());
        assertEquals(9, goal.getEndHour());
        assertEquals(5, start.getStartHour());
        assertEquals("9時", ((TextView) goalView.findViewById(R.id.time_end)).getText().toString());
    }
}
