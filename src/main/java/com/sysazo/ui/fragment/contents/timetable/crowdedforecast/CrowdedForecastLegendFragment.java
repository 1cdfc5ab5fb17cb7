/*
 * Shows the static legend page for crowded forecasts: it sets the action bar title and inflates a
 * fixed layout, with no arguments, state or listeners.
 */
package com.sysazo.ui.fragment.contents.timetable.crowdedforecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.base.page.BasePageFragment;

/**
 * Page class of "Crowded Forecast Legend".
 */
public class CrowdedForecastLegendFragment extends BasePageFragment {

    public static CrowdedForecastLegendFragment newInstance() {
        return new CrowdedForecastLegendFragment();
    }

    @Override
    protected String getPageFragmentTag() {
        return getClass().getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setupActionBar(R.string.tmt_superexpress_legend_title);
        // The view is inflated with a null root, so the container is not used to build the root's
        // layout parameters.
        return inflater.inflate(R.layout.fragment_crowded_forecast_legend, null);
    }
}
