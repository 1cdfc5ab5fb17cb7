/*
 * Lets the user turn a start spot and a goal spot on or off and set an hour window for each. The
 * constructor inflates both sections and adds a RangeSeekBar built with bounds 3 and 27 to each.
 * setGeofenceData binds list index 0 to the start section and index 1 to the goal section, and it
 * must run before any seek bar or checkbox event, because both handlers index into geofenceData.
 * Seek bar moves write the hours into the spots and refresh the labels. Checkbox changes enable or
 * disable a section and then recompute the flags of both spots.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.widget.RangeSeekBar;

import java.util.List;

public class GeofenceSettingView extends LinearLayout implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    ViewGroup startView;
    private final CheckBox startCheckBox;
    private final TextView startTimeStartText;
    private final TextView startTimeEndText;
    private final RangeSeekBar<Integer> startSeekBar;

    ViewGroup goalView;
    private final CheckBox goalCheckBox;
    private final TextView goalTimeStartText;
    private final TextView goalTimeEndText;
    private final RangeSeekBar<Integer> goalSeekBar;

    /**
     * Shared with the caller and changed in place: index 0 is the start spot and index 1 is the
     * goal spot.
     */
    private List<GeofenceSpot> geofenceData;

    public GeofenceSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.geofence_setting_view, this);
        // 出発駅
        {
            startView = (ViewGroup) view.findViewById(R.id.geofence_setting_start);
            LinearLayout timeSettingLayout = (LinearLayout) startView.findViewById(R.id.time_setting_layout);
            startCheckBox = (CheckBox) startView.findViewById(R.id.geofence_settings_checkbox);
            startTimeStartText = (TextView) startView.findViewById(R.id.time_start);
            startTimeEndText = (TextView) startView.findViewById(R.id.time_end);
            // Bounds 3 and 27 match the clamping in bindStation. Both bars get the same id;
            // bindStation's findViewById is scoped to each section root, so it still finds the
            // right one.
            startSeekBar = new RangeSeekBar<Integer>(context, 3, 27);
            startSeekBar.setId(R.id.geofence_setting_seek_bar);
            startSeekBar.setMinScaleText(context.getResources().getString(R.string.cmn_basis_first));
            startSeekBar.setMaxScaleText(context.getResources().getString(R.string.cmn_basis_last));
            startSeekBar.setNotifyWhileDragging(true);
            startSeekBar.setMinDistance(1);
            startSeekBar.setOnRangeSeekBarChangeListener(this);
            timeSettingLayout.addView(startSeekBar);
        }
        // 目的駅
        {
            goalView = (ViewGroup) view.findViewById(R.id.geofence_setting_goal);
            LinearLayout timeSettingLayout = (LinearLayout) goalView.findViewById(R.id.time_setting_layout);
            goalCheckBox = (CheckBox) goalView.findViewById(R.id.geofence_settings_checkbox);
            goalTimeStartText = (TextView) goalView.findViewById(R.id.time_start);
            goalTimeEndText = (TextView) goalView.findViewById(R.id.time_end);
            goalSeekBar = new RangeSeekBar<Integer>(context, 3, 27);
            goalSeekBar.setId(R.id.geofence_setting_seek_bar);
            goalSeekBar.setMinScaleText(context.getResources().getString(R.string.cmn_basis_first));
            goalSeekBar.setMaxScaleText(context.getResources().getString(R.string.cmn_basis_last));
            goalSeekBar.setNotifyWhileDragging(true);
            goalSeekBar.setMinDistance(1);
            goalSeekBar.setOnRangeSeekBarChangeListener(this);
            timeSettingLayout.addView(goalSeekBar);
        }
    }

    /**
     * 出発駅、目的駅のチェックボックスの状態から、フェンス設定、駅設定の設定状態を同期。
     */
    private void syncCheckStates() {
        if (startCheckBox.isChecked() && goalCheckBox.isChecked()) {
            geofenceData.get(0).setStationEnabled(true);
            geofenceData.get(1).setStationEnabled(true);
            geofenceData.get(0).setFenceEnabled(true);
            geofenceData.get(1).setFenceEnabled(true);
        } else if (!startCheckBox.isChecked() && goalCheckBox.isChecked()) {
            geofenceData.get(0).setStationEnabled(false);
            geofenceData.get(1).setStationEnabled(true);
            geofenceData.get(0).setFenceEnabled(true);
            geofenceData.get(1).setFenceEnabled(true);
        } else if (startCheckBox.isChecked() && !goalCheckBox.isChecked()) {
            geofenceData.get(0).setStationEnabled(true);
            geofenceData.get(1).setStationEnabled(false);
            geofenceData.get(0).setFenceEnabled(true);
            geofenceData.get(1).setFenceEnabled(true);
        } else if (!startCheckBox.isChecked() && !goalCheckBox.isChecked()) {
            geofenceData.get(0).setStationEnabled(false);
            geofenceData.get(1).setStationEnabled(false);
            geofenceData.get(0).setFenceEnabled(false);
            geofenceData.get(1).setFenceEnabled(false);
        }
    }

    /**
     * 出発駅または目的駅のジオフェンスデータをViewに設定する。
     *
     * @param spot ジオフェンスデータ
     * @param rootView 出発駅または目的駅のView
     */
    private void bindStation(final GeofenceSpot spot, final View rootView) {
        TextView stationNameText = (TextView) rootView.findViewById(R.id.station_name);
        final TextView timeStartText = (TextView) rootView.findViewById(R.id.time_start);
        final TextView timeEndText = (TextView) rootView.findViewById(R.id.time_end);
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.geofence_settings_checkbox);
        final RangeSeekBar seekBar = (RangeSeekBar) rootView.findViewById(R.id.geofence_setting_seek_bar);


		/* View初期化 */
        checkBox.setTag(spot);
        // The listener is removed before setChecked, so setting the initial state does not run
        // syncCheckStates.
        checkBox.setOnCheckedChangeListener(null);
        if (stationNameText != null) {
            // Only the text before the first "→" is shown, so "A→B" displays "A".
            String title = spot.getTitle().split("→")[0];
            stationNameText.setText(title);
        }
		/* データの初期値設定 */
        if (spot.getStartHour() < 3 || spot.getStartHour() >= 27) {
            spot.setStartHour(3);
        }
        if (spot.getEndHour() <= 3 || spot.getEndHour() > 27) {
            spot.setEndHour(27);
        }

        if (spot.isStationEnabled()) {
            rootView.setEnabled(true);
            checkBox.setChecked(true);
            timeStartText.setText(getResources().getString(R.string.common_hour, spot.getStartHour()));
            timeStartText.setEnabled(true);
            timeEndText.setText(getResources().getString(R.string.common_hour, spot.getEndHour()));
            timeEndText.setEnabled(true);
            seekBar.setEnabled(true);
            seekBar.setSelectedMinValue(spot.getStartHour());
            seekBar.setSelectedMaxValue(spot.getEndHour());
        } else {
            rootView.setEnabled(false);
            checkBox.setChecked(false);
            timeStartText.setText(null);
            timeStartText.setEnabled(false);
            timeEndText.setText(null);
            timeEndText.setEnabled(false);
            // The selected range is pushed even in the disabled state, so re-enabling shows the
            // spot's stored hours.
            seekBar.setSelectedMinValue(spot.getStartHour());
            seekBar.setSelectedMaxValue(spot.getEndHour());
            seekBar.setEnabled(false);
        }

		/* 事後にCheckStatesを変更させたときに同期できるように、OnCheckedChangeListenerを設定 */
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rootView.setEnabled(true);
                    timeStartText.setEnabled(true);
                    // The hours are re-read from the tagged spot, which seek bar moves keep up to
                    // date, rather than from values captured when the view was bound.
                    timeStartText.setText(getResources().getString(R.string.common_hour, ((GeofenceSpot) buttonView.getTag()).getStartHour()));
                    timeEndText.setEnabled(true);
                    timeEndText.setText(getResources().getString(R.string.common_hour, ((GeofenceSpot) buttonView.getTag()).getEndHour()));
                    seekBar.setEnabled(true);
                } else {
                    rootView.setEnabled(false);
                    timeStartText.setEnabled(false);
                    timeStartText.setText(null);
                    timeEndText.setEnabled(false);
                    timeEndText.setText(null);
                    seekBar.setEnabled(false);
                }
                syncCheckStates();
            }
        });

    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {
        // Bars are told apart by reference; any bar other than startSeekBar is treated as the goal
        // bar.
        if (bar == startSeekBar) {
            startTimeStartText.setText(getResources().getString(R.string.common_hour, minValue));
            geofenceData.get(0).setStartHour(minValue);
            startTimeEndText.setText(getResources().getString(R.string.common_hour, maxValue));
            geofenceData.get(0).setEndHour(maxValue);

        } else {
            goalTimeStartText.setText(getResources().getString(R.string.common_hour, minValue));
            geofenceData.get(1).setStartHour(minValue);
            goalTimeEndText.setText(getResources().getString(R.string.common_hour, maxValue));
            geofenceData.get(1).setEndHour(maxValue);
        }
    }

    /**
     * Keeps the caller's list rather than a copy and binds elements 0 and 1, so the list must hold
     * at least two spots.
     */
    public void setGeofenceData(List<GeofenceSpot> data) {
        geofenceData = data;
        bindStation(geofenceData.get(0), startView);
        bindStation(geofenceData.get(1), goalView);
    }


}
