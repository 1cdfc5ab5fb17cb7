/*
 * Preference screen for transfer search settings loaded from transfer_prefs. onResume records the
 * order, walk speed and IC fare values plus each transportation checkbox state. It also registers
 * a listener that keeps list summaries showing the chosen entry; onPause unregisters it.
 * restoreSavedValues writes the recorded values back, undoing changes made since the last
 * onResume, so onResume must have run first. Walk speed and order dialogs are routed to custom
 * dialog fragments.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;

import com.sysazo.local.nttransfer.R;
import com.sysazo.property.AppProperty;

import java.util.ArrayList;
import java.util.List;

public class PrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference icfarePreference;
    private ListPreference orderPreference;
    private ListPreference walkSpeedPreference;
    private String orderValue;
    private String walkSpeedValue;
    private String icfareValue;

    /**
     * Pairs a checkbox preference with its checked value at the time onResume recorded it.
     */
    public static class CheckBoxState {
        public CheckBoxPreference checkBoxPreference;
        public boolean checked;

        public CheckBoxState(CheckBoxPreference checkBoxPreference, boolean checked) {
            this.checkBoxPreference = checkBoxPreference;
            this.checked = checked;
        }
    }

    /**
     * Created once and cleared on each later onResume, so it always holds only the latest
     * snapshot.
     */
    private List<CheckBoxState> transportationStates;

    /**
     * The full order arrays are used only when nonFree is true and AppProperty does not restrict
     * ordering; otherwise the "_free" arrays are used. Arrays are looked up by name, and labels
     * and values pair up by index.
     */
    private void populateOrderEntries(ListPreference orderPreference, boolean nonFree) {
        int order_resId, value_resId;
        if (nonFree && !AppProperty.isOrderRestricted(getActivity())) {
            order_resId = getResources().getIdentifier("order_labels", "array", getActivity().getPackageName());
            value_resId = getResources().getIdentifier("order_values", "array", getActivity().getPackageName());
        } else {
            order_resId = getResources().getIdentifier("order_labels_free", "array", getActivity().getPackageName());
            value_resId = getResources().getIdentifier("order_values_free", "array", getActivity().getPackageName());
        }
        orderPreference.setEntries(getResources().getStringArray(order_resId));
        orderPreference.setEntryValues(getResources().getStringArray(value_resId));
    }


    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        addPreferencesFromResource(R.xml.transfer_prefs);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // True once a callback has shown the dialog itself. The object from getCallbackFragment() is asked first,
        // then the activity.
        boolean callSuper = false;

        if (getCallbackFragment() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) {
            callSuper = ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getCallbackFragment()).onPreferenceDisplayDialog(this, preference);
        }
        if (!callSuper && getActivity() instanceof PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) {
            callSuper = ((PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback) getActivity()).onPreferenceDisplayDialog(this, preference);
        }

        // Fallback used when neither callback showed the dialog.
        if (!callSuper) {
            FragmentManager manager = getFragmentManager();
            String TAG_FRAGMENT_SUPPORT = "android.support.v7.preference.PreferenceFragment.DIALOG";
            // A dialog under the support library's tag is already showing, so a second one is not
            // opened.
            if (manager.findFragmentByTag(TAG_FRAGMENT_SUPPORT) != null) {
                return;
            }

            PreferenceDialogFragmentCompat f;
            // Keys are checked before types, so the walk speed and order preferences get custom
            // dialogs even though they are ListPreferences.
            if (TextUtils.equals(preference.getKey(), getString(R.string.key_walkspeed))) {
                f = WalkSpeedDialogFragment.newInstance(preference.getKey());
            } else if (TextUtils.equals(preference.getKey(), getString(R.string.key_order))) {
                f = RouteOrderDialogFragment.newInstance(preference.getKey());
            } else if (preference instanceof EditTextPreference) {
                f = EditTextPreferenceDialogFragmentCompat.newInstance(preference.getKey());
            } else if (preference instanceof ListPreference) {
                f = ListPreferenceDialogFragmentCompat.newInstance(preference.getKey());
            } else {
                throw new IllegalArgumentException("Tried to display dialog for unknown " + "preference type. Did you forget to override onDisplayPreferenceDialog()?");
            }
            // PreferenceDialogFragmentCompat finds its preference through the target fragment, so
            // the target must be set before showing.
            f.setTargetFragment(this, 0);
            f.show(getFragmentManager(), TAG_FRAGMENT_SUPPORT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Paired with registration in onResume, so summaries are not updated while the fragment is
        // paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three list preferences are looked up again on every resume. Each summary shows its
        // current entry label, and the current value is recorded for restoreSavedValues.
        orderPreference = (ListPreference) findPreference(getString(R.string.key_order));
        orderPreference.setSummary(orderPreference.getEntry());
        orderValue = orderPreference.getValue();

        walkSpeedPreference = (ListPreference) findPreference(getString(R.string.key_walkspeed));
        walkSpeedPreference.setSummary(walkSpeedPreference.getEntry());
        walkSpeedValue = walkSpeedPreference.getValue();

        icfarePreference = (ListPreference) findPreference(getString(R.string.key_dispIcfare));
        icfarePreference.setSummary(icfarePreference.getEntry());
        icfareValue = icfarePreference.getValue();

        populateOrderEntries(orderPreference, AppProperty.isMember(getActivity()));

        if (transportationStates == null) {
            transportationStates = new ArrayList<CheckBoxState>();
        } else {
            transportationStates.clear();
        }

        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.key_transportation));
        // Every child of the transportation category is cast to CheckBoxPreference, so the
        // category may contain only checkboxes.
        for (int i = 0; i < category.getPreferenceCount(); ++i) {
            final CheckBoxPreference preference = (CheckBoxPreference) category.getPreference(i);
            transportationStates.add(new CheckBoxState(preference, preference.isChecked()));
        }

        final SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        // Registered after the snapshot is taken, so the recorded values are the ones present when
        // the screen resumed.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only ListPreferences get a new summary. Keys with no preference on this screen return
        // null and fail the instanceof test.
        Preference preference = findPreference(key);

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        }

    }

    /**
     * Needs onResume to have filled the preference fields and the snapshot list first; otherwise
     * the fields are null.
     */
    public void restoreSavedValues() {
        orderPreference.setValue(orderValue);
        walkSpeedPreference.setValue(walkSpeedValue);
        icfarePreference.setValue(icfareValue);
        for (CheckBoxState checkBoxState : transportationStates) {
            checkBoxState.checkBoxPreference.setChecked(checkBoxState.checked);
        }
    }

}
