/*
 * Runs a two-button geofence dialog whose body is a GeofenceSettingView for a start spot and a
 * goal spot. newInstance builds it through the base factory and adds the spot list to the
 * factory's arguments. customizeBuilder reads the list, turns every station and fence flag on, and
 * gives the same list to the view, which edits it in place. getGeofenceData returns that list so
 * callers can read what the user chose.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.geofence.GeofenceSpot;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.BaseDialogFragmentFactory;

import java.util.ArrayList;

public class GeofenceSettingDialogFragment extends BaseDialogFragment {

    private static final String BUNDLE_KEY_GEOFENCE_DATA = GeofenceSettingDialogFragment.class.getSimpleName() + ".BUNDLE_KEY_GEOFENCE_DATA";

    private ArrayList<GeofenceSpot> mGeofenceData;

    /**
     * Supplies the concrete fragment type that BaseDialogFragmentFactory.create() instantiates.
     */
    private static class FragmentBuilder extends BaseDialogFragmentFactory {
        @Override
        protected BaseDialogFragment createDialogFragment() {
            return new GeofenceSettingDialogFragment();
        }
    }

    public static GeofenceSettingDialogFragment newInstance(Context context, ArrayList<GeofenceSpot> geofenceData) {
        context.getResources();
        FragmentBuilder builder = new FragmentBuilder();
        builder.setNegativeButton(R.string.common_cancel);
        builder.setPositiveButton(R.string.common_setting);
        GeofenceSettingDialogFragment frag = (GeofenceSettingDialogFragment) builder.create();
        // The spot list is added to the bundle the factory already created instead of replacing
        // it, so the entries the factory stored stay.
        Bundle args = frag.getArguments();
        args.putSerializable(BUNDLE_KEY_GEOFENCE_DATA, geofenceData);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Null until customizeBuilder has run; afterwards it is the list object the view mutates.
     */
    public ArrayList<GeofenceSpot> getGeofenceData() {
        return mGeofenceData;
    }

    @Override
    protected void customizeBuilder(AlertDialog.Builder builder) {
        // The list needs at least two entries: index 0 is the start spot and index 1 is the goal
        // spot. Each call resets all four flags to enabled, whatever the caller passed in.
        mGeofenceData = (ArrayList<GeofenceSpot>) getArguments().getSerializable(BUNDLE_KEY_GEOFENCE_DATA);

		/* ジオフェンス設定、駅設定の初期値を設定 */
        mGeofenceData.get(0).setStationEnabled(true);
        mGeofenceData.get(1).setStationEnabled(true);
        mGeofenceData.get(0).setFenceEnabled(true);
        mGeofenceData.get(1).setFenceEnabled(true);

        // The title is a TextView inside the inflated layout, not the builder's title, so it can
        // take the geofence title color.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trn_result_detail_geofence_setting_dialog_layout, null);
        GeofenceSettingView geofenceSettingView = (GeofenceSettingView) layout.findViewById(R.id.geofence_setting_view);
        geofenceSettingView.setGeofenceData(mGeofenceData);
        TextView title = (TextView) layout.findViewById(R.id.dialog_custom_title);
        title.setText(R.string.transfer_result_geofence_setting_title);
        title.setBackgroundColor(getActivity().getResources().getColor(R.color.geofence_dialog_title));
        title.setTextColor(getActivity().getResources().getColor(R.color.common_white));
        builder.setView(layout);
    }

    @Override
    public String getDialogTag() {
        return getClass().getName();
    }

}
