/*
 * Tests WalkSpeedPreference, a list preference whose dialog saves the tapped row's value at once,
 * under Robolectric. createPreference attaches the preference to a new screen and loads its labels
 * and values. open clicks the preference and drains the main looper before the dialog's ListView
 * is read. tapRow clicks a row and drains the looper again, so the save and the dismissal have run
 * before the checks. The single test reuses one preference for three openings, so each check
 * starts from the value the one before it left.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.sysazo.local.nttransfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkSpeedPreferenceTest {

    /**
     * The preference is added to a screen before its entries are set, which gives it a parent; the
     * test later reads that parent back as the screen to click from.
     */
    private static WalkSpeedPreference createPreference(Activity activity) {
        PreferenceManager manager = new PreferenceManager(activity, 100);
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        WalkSpeedPreference preference = new WalkSpeedPreference(activity);
        preference.setKey("walk_speed_test");
        screen.addPreference(preference);
        preference.setEntries(R.array.walkspeed_labels);
        preference.setEntryValues(R.array.walkspeed_values);
        return preference;
    }

    /**
     * Idling the main looper runs any work the click posted, so the dialog exists when its list is
     * read.
     */
    private static ListView open(WalkSpeedPreference preference, PreferenceScreen screen) {
        preference.performClick(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return ((AlertDialog) preference.getDialog()).getListView();
    }

    /**
     * No row view is passed, so only the position, which also serves as the row id, reaches the
     * click handling.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingARowSavesItsValueUnlessTheListenerRefuses() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WalkSpeedPreference preference = createPreference(activity);
        PreferenceScreen screen = (PreferenceScreen) preference.getParent();
        // The next assertion expects "2" at row 1, so the values array must hold it second;
        // likewise the tap on row 3 must store "4".
        preference.setValue("2");

        // The stored value's row starts checked, and a tap saves at once and closes the dialog.
        ListView list = open(preference, screen);
        assertEquals(1, list.getCheckedItemPosition());
        tapRow(list, 3);
        assertEquals("4", preference.getValue());
        // After the tap the dialog may be cleared or only hidden, so either a null dialog or one
        // that is not showing passes.
        assertFalse(preference.getDialog() != null && preference.getDialog().isShowing());

        // A change listener that refuses keeps the stored value.
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object newValue) {
                // Returning false vetoes the change, so the tap on row 0 below must leave "4"
                // stored.
                return false;
            }
        });
        tapRow(open(preference, screen), 0);
        assertEquals("4", preference.getValue());

        // A stored value that is not in the list checks no row.
        preference.setOnPreferenceChangeListener(null);
        // "9" must be absent from the values array, so no row can be checked.
        preference.setValue("9");
        assertEquals(ListView.INVALID_POSITION, open(preference, screen).getCheckedItemPosition());
    }
}
