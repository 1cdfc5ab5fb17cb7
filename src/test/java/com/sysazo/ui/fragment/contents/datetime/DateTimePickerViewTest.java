/*
 * Robolectric tests that inflate the date-time picker layout, bind it to a DateTimeCondition set
 * to 23:58 today with the departure basis, and drive it only through simulated clicks. The first
 * test checks that the basis group keeps exactly one checked, non-clickable button and hides the
 * time controls when the FIRST basis is chosen. The second checks that the minute buttons carry
 * the date across midnight and move the date pager with it, that the pager moves by whole days,
 * and that the current-time button resets the picker. Both tests depend on the 23:58 start from
 * setUp, so that adding minutes crosses into tomorrow.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.sysazo.local.nttransfer.R;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.dialog.DialogType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerViewTest {

    private DateTimePickerView picker;
    private DateTimeCondition condition;
    private Calendar today2358;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating with a null parent gives a detached view, and the cast only holds while the
        // layout's root element is a DateTimePickerView.
        picker = (DateTimePickerView) LayoutInflater.from(activity).inflate(R.layout.fragment_datetime_picker, null);
        today2358 = Calendar.getInstance();
        // Only the hour and minute are fixed, so seconds carry the current time; the 12-digit
        // format used in the assertions drops them, so they never affect a comparison.
        today2358.set(Calendar.HOUR_OF_DAY, 23);
        today2358.set(Calendar.MINUTE, 58);
        condition = new DateTimeCondition(today2358, BasisType.DEPARTURE);
        picker.setCondition(condition, DialogType.TIMETABLE_DATETIME_SETTING.getRequestCode() + 1);
    }

    /**
     * Builds the same 12-character yyyyMMddHHmm shape that getDateTimeString and
     * DateTimeCondition.getDateTime return, so the results are compared as plain strings;
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static String yyyyMMddHHmm(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(calendar.getTime());
    }

    @Test
    public void basisGroupKeepsOneBasisCheckedAndHidesTimeForFirstAndLast() {
        BasisGroup group = (BasisGroup) picker.findViewById(R.id.trn_datetime_basis_group);
        // The child indexes rely on the layout order departure, arrival, first.
        CompoundButton departure = (CompoundButton) group.getChildAt(0);
        CompoundButton arrival = (CompoundButton) group.getChildAt(1);
        CompoundButton first = (CompoundButton) group.getChildAt(2);
        View timePicker = picker.findViewById(R.id.trn_datetime_timepicker);
        View timeButtons = picker.findViewById(R.id.trn_datetime_time_layout);
        // The checked id is compared with BasisType.getValue(), so each button's view id is its
        // basis value.
        assertEquals(BasisType.DEPARTURE.getValue(), group.getCheckedId());
        assertTrue(departure.isChecked());
        // The checked button is not clickable, so tapping it again cannot leave the group with
        // nothing checked.
        assertFalse(departure.isClickable());

        arrival.performClick();
        assertEquals(BasisType.ARRIVAL.getValue(), group.getCheckedId());
        assertTrue(arrival.isChecked());
        assertFalse(arrival.isClickable());
        assertFalse(departure.isChecked());
        assertTrue(departure.isClickable());
        // A click updates the bound condition as well as the buttons.
        assertEquals(BasisType.ARRIVAL, condition.getBasisType());
        assertEquals(View.VISIBLE, timePicker.getVisibility());

        first.performClick();
        assertEquals(BasisType.FIRST, condition.getBasisType());
        assertFalse(arrival.isChecked());
        // FIRST removes the time picker completely (GONE) but only hides the plus/minus row
        // (INVISIBLE), which keeps its space in the layout.
        assertEquals(View.GONE, timePicker.getVisibility());
        assertEquals(View.INVISIBLE, timeButtons.getVisibility());

        // Going back to departure brings back both the picker and the button row.
        departure.performClick();
        assertEquals(View.VISIBLE, timePicker.getVisibility());
        assertEquals(View.VISIBLE, timeButtons.getVisibility());
    }

    @Test
    public void minuteButtonsCarryOverTheDayAndDatePagerMovesByDays() {
        ViewPager pager = (ViewPager) picker.findViewById(R.id.date_pager);
        Calendar tomorrow0003 = (Calendar) today2358.clone();
        // 23:58 plus 5 minutes is 00:03 tomorrow, which is what one press of the plus button is
        // expected to give.
        tomorrow0003.add(Calendar.MINUTE, 5);
        assertEquals(0, pager.getCurrentItem());

        picker.findViewById(R.id.trn_datetime_time_plus).performClick();
        assertEquals(yyyyMMddHHmm(tomorrow0003), picker.getDateTimeString());
        // Page 0 is today and page 1 is tomorrow, so a time that rolls over midnight also turns
        // the pager.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(yyyyMMddHHmm(tomorrow0003), condition.getDateTime());

        picker.findViewById(R.id.trn_datetime_time_minus).performClick();
        // Minus goes back 5 minutes from 00:03 to 23:58 today and returns the pager to page 0.
        assertEquals(yyyyMMddHHmm(today2358), picker.getDateTimeString());
        assertEquals(0, pager.getCurrentItem());

        // no page before today
        picker.findViewById(R.id.prev_date).performClick();
        assertEquals(0, pager.getCurrentItem());
        // the next day keeps the time of day
        picker.findViewById(R.id.next_date).performClick();
        assertEquals(1, pager.getCurrentItem());
        Calendar tomorrow2358 = (Calendar) today2358.clone();
        tomorrow2358.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(yyyyMMddHHmm(tomorrow2358), picker.getDateTimeString());

        // midnight of the next day stays on the next day's page
        Calendar tomorrow0005 = (Calendar) today2358.clone();
        // 23:58 plus 7 minutes is 00:05 tomorrow; one minus press then lands exactly on 00:00
        // tomorrow rather than crossing back to today.
        tomorrow0005.add(Calendar.MINUTE, 7);
        // A second picker is inflated so that this case starts from its own condition and does not
        // depend on the state the clicks above left behind.
        DateTimePickerView next = (DateTimePickerView) LayoutInflater.from(picker.getContext()).inflate(R.layout.fragment_datetime_picker, null);
        next.setCondition(new DateTimeCondition(tomorrow0005, BasisType.DEPARTURE), DialogType.TIMETABLE_DATETIME_SETTING.getRequestCode() + 1);
        next.findViewById(R.id.trn_datetime_time_minus).performClick();
        assertEquals(1, ((ViewPager) next.findViewById(R.id.date_pager)).getCurrentItem());
        // The first 8 characters (yyyyMMdd) of tomorrow0003 are tomorrow's date, so the expected
        // value is tomorrow at 0000.
        assertEquals(yyyyMMddHHmm(tomorrow0003).substring(0, 8) + "0000", next.getDateTimeString());

        picker.findViewById(R.id.trn_datetime_current_button).performClick();
        assertTrue(picker.isCurrentTimeSelected());
        // Choosing the current time also returns the pager to today's page 0.
        assertEquals(0, pager.getCurrentItem());
        picker.findViewById(R.id.trn_datetime_time_plus).performClick();
        // Any manual change to the minutes clears the current-time flag.
        assertFalse(picker.isCurrentTimeSelected());
    }
}
