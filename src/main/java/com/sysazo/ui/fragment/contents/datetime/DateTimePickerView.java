/*
 * A compound view that edits one date and time, held as the string dateTimeString, through a
 * ViewPager with one page per day, a date dialog, a 24-hour time picker, plus and minus buttons
 * that step five minutes, a current-time button and a basis group. setCondition must run first: it
 * computes the allowed day range, wires every child and then copies the condition into the
 * pickers. Each listener rewrites dateTimeString, moves the pager and refreshes the label. The
 * DateTimeCondition is written only by updateCondition, applyCalendar and onBasisChanged.
 * currentTimeSelected records whether the last change came from the current-time button.
 */
package com.sysazo.ui.fragment.contents.datetime;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sysazo.local.nttransfer.R;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimePickerView extends LinearLayout implements View.OnClickListener, TimePicker.OnTimeChangedListener, BasisGroup.BasisChangedListener {

    private DateTimeCondition dateTimeCondition = null;

    private TextView dateTimeView = null;

    private TextView plusButton;

    private TextView minusButton;

    /**
     * Int value of the selected BasisType, changed only by onBasisChanged; updateDateTimeText uses
     * it to decide whether the time and the basis label are shown.
     */
    private int basisType = BasisType.DEPARTURE.getValue();

    /**
     * Request code passed to setCondition; matching TIMETABLE_DATETIME_SETTING hides the basis
     * group and drops the basis label from the text.
     */
    private int dialogType;

    private ViewPager datePager = null;

    /**
     * Epoch millis of today at 00:00, or -1 until setCondition runs; page 0 of the pager and the
     * date dialog's lower limit.
     */
    private long minDate = -1;

    /**
     * Epoch millis of the day 96 days after today at 00:00, or -1 until setCondition runs; the
     * date dialog's upper limit.
     */
    private long maxDate = -1;

    private DatePickerDialog datePickerDialog = null;

    /**
     * Working value that every control reads and rewrites; it is parsed back through DateUtil
     * whenever a date or time is needed.
     */
    private String dateTimeString;

    private TimePicker timePicker;

    private BasisGroup basisGroup;

    /**
     * True only after the current-time button; every other date or time change and any basis other
     * than DEPARTURE reset it.
     */
    private boolean currentTimeSelected = false;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initDatePager() {
        datePager = (ViewPager) findViewById(R.id.date_pager);
        // one page per day from minDate to maxDate inclusive
        final int pages = (int) ((maxDate - minDate) / DateUtils.DAY_IN_MILLIS + 1);
        // The page click opens datePickerDialog, which is built further down this method; it
        // exists before any click can arrive.
        final DateTimePagerAdapter adapter = new DateTimePagerAdapter(getContext(), minDate, pages, new OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog.show();
            }
        });
        datePager.setAdapter(adapter);
        // The page listener is registered after this call, so the initial positioning does not
        // rewrite dateTimeString.
        datePager.setCurrentItem(getPagerPosition());

        datePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Rebuilds the date as minDate plus position days but keeps the existing hour and
                // minute; with dateTimeString at 14:30, page 3 gives three days after today at
                // 14:30.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(minDate);
                cal.add(Calendar.DAY_OF_MONTH, position);
                cal.set(Calendar.HOUR_OF_DAY, DateUtil.getHourOfDay(dateTimeString));
                cal.set(Calendar.MINUTE, DateUtil.getMinute(dateTimeString));
                dateTimeString = DateUtil.format(cal);
                // dateTimeView is still null while initDatePager runs, because initDateTimeView
                // comes later in setCondition.
                if (dateTimeView != null) {
                    updateDateTimeText();
                }
            }

            @Override
            public void onPageScrolled(final int position, final float v, final int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }
        });

        // The dialog opens on the date held when the pager was set up.
        Calendar calendar = DateUtil.parseCalendar(dateTimeString);
        datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // Replaces only the year, month and day, so the chosen time survives; moving the
                // pager then lets the page listener refresh the text.
                Calendar calendar = DateUtil.parseCalendar(dateTimeString);
                calendar.set(year, monthOfYear, dayOfMonth);
                dateTimeString = DateUtil.format(calendar);
                datePager.setCurrentItem(getPagerPosition());

                currentTimeSelected = false;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setSpinnersShown(true);
        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        // Limits the dialog to the same range the pager's pages cover.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);

        findViewById(R.id.prev_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stops at page 0, so the date never goes before today.
                if (datePager != null && datePager.getCurrentItem() > 0) {
                    datePager.setCurrentItem(datePager.getCurrentItem() - 1);
                    currentTimeSelected = false;
                }
            }
        });
        findViewById(R.id.next_date).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stops at the last page, whose index is getCount() - 1.
                if (datePager != null && datePager.getCurrentItem() < adapter.getCount() - 1) {
                    datePager.setCurrentItem(datePager.getCurrentItem() + 1);
                    currentTimeSelected = false;
                }
            }
        });
    }

    private void initDateTimeView() {
        dateTimeView = (TextView) findViewById(R.id.trn_datetime_view);
        updateDateTimeText();
    }

    /**
     * Moves the pager to the condition's date and sets the time picker to the condition's hour and
     * minute.
     */
    private void updatePickers() {
        datePager.setCurrentItem(getPagerPosition());
        timePicker.setCurrentHour(dateTimeCondition.getHour());
        timePicker.setCurrentMinute(dateTimeCondition.getMinute());
    }

    private void updateBasisGroup() {
        basisGroup.setCheckedId(dateTimeCondition.getBasisType().getValue());
    }

    private void initBasisGroup() {
        basisGroup = (BasisGroup) findViewById(R.id.trn_datetime_basis_group);
        basisGroup.initButtons();
        basisGroup.setOnBasisChangedListener(this);

        if (dialogType == DialogType.TIMETABLE_DATETIME_SETTING.getRequestCode()) {
            setBasisGroupVisibility(false);
        }
    }

    /**
     * Returns whole days from minDate to dateTimeString, rounded down, and uses the current time
     * if the string does not parse. With minDate at today 00:00 and the value at tomorrow 09:30,
     * (1 day + 9.5 h) / 1 day gives 1.
     */
    private int getPagerPosition() {
        Date input = DateUtil.parseDate(dateTimeString, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
        if (input == null) {
            input = Calendar.getInstance().getTime();
        }
        return (int) ((input.getTime() - minDate) / DateUtils.DAY_IN_MILLIS);
    }

    private void initTimePicker() {
        // The layout's time picker is a ScrollableTimePicker, so vertical drags stay with the
        // picker inside a scrolling parent.
        timePicker = (ScrollableTimePicker) findViewById(R.id.trn_datetime_timepicker);
        timePicker.setOnTimeChangedListener(this);
        timePicker.setIs24HourView(true);
        // Excludes the picker from the state save and restore dispatched by its parent.
        timePicker.setSaveFromParentEnabled(false);
        timePicker.setSaveEnabled(true);
    }

    private void initTimeButtons() {
        plusButton = (Button) findViewById(R.id.trn_datetime_time_plus);
        plusButton.setOnClickListener(this);

        minusButton = (Button) findViewById(R.id.trn_datetime_time_minus);
        minusButton.setOnClickListener(this);
    }

    private void initCurrentButton() {
        ((Button) findViewById(R.id.trn_datetime_current_button)).setOnClickListener(this);
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout, so the rows around them do not move.
     */
    private void setTimeButtonVisibility(final boolean isVisible) {
        LinearLayout timeButtonsLayout = (LinearLayout) findViewById(R.id.trn_datetime_time_layout);
        if (isVisible) {
            timeButtonsLayout.setVisibility(VISIBLE);
        } else {
            timeButtonsLayout.setVisibility(INVISIBLE);
        }
    }

    private void updateView() {
        updatePickers();
        updateBasisGroup();
    }

    /**
     * Writes the chosen value into the condition: the date comes from dateTimeString and the hour
     * and minute come from the picker. If the pager, the picker or the string is missing, the
     * condition gets the current time instead.
     */
    public void updateCondition() {
        clearFocus();

        if (datePager != null && timePicker != null && dateTimeString != null) {
            Calendar calendar = new GregorianCalendar(DateUtil.getYear(dateTimeString), DateUtil.getMonth(dateTimeString), DateUtil.getDayOfMonth(dateTimeString), timePicker
                    .getCurrentHour(), timePicker.getCurrentMinute());
            dateTimeCondition.setCalendar(calendar);
        } else {
            dateTimeCondition.setCalendar(Calendar.getInstance());
        }
    }

    /**
     * Does nothing until both the pager and the time picker exist.
     */
    public void updateDateTimeText() {
        if (datePager != null && timePicker != null) {
            // findViewById checks this view's own id first, so when this view carries
            // date_time_picker_view the text is read from its own dateTimeString.
            String text = ((DateTimePickerView) findViewById(R.id.date_time_picker_view)).getDateTimeString();
            Calendar calendar = DateUtil.parseCalendar(text, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
            Context context = getContext();
            StringBuilder timeTextBuilder = new StringBuilder();
            if (context != null) {
                timeTextBuilder.append(DateUtil.formatDate(context, calendar) + " ");
                // FIRST and LAST show the date without a time, to match onBasisChanged hiding the
                // time picker for them.
                if (BasisType.fromValue(basisType) != BasisType.FIRST && BasisType.fromValue(basisType) != BasisType.LAST) {
                    timeTextBuilder.append(DateUtil.formatTime(context, calendar) + " ");
                }
                // The timetable dialog hides the basis group, so it also leaves the basis label
                // out.
                if (dialogType != DialogType.TIMETABLE_DATETIME_SETTING.getRequestCode()) {
                    timeTextBuilder.append(getResources().getString(BasisType.fromValue(basisType).getTextResId()));
                }
            }
            dateTimeView.setText(timeTextBuilder);
        }
    }

    public boolean isCurrentTimeSelected() {
        return currentTimeSelected;
    }

    /**
     * Must run before the other public methods. The dialog type is set before initBasisGroup,
     * which reads it, and the range is set before initDatePager, which builds its pages from it.
     */
    public void setCondition(final DateTimeCondition condition, final int dialogType) {
        this.dialogType = dialogType;
        dateTimeString = DateUtil.format(condition.getCalendar());

        // minDate is today at 00:00:00.000.
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.set(minDateCal.get(Calendar.YEAR), minDateCal.get(Calendar.MONTH), minDateCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        minDateCal.set(Calendar.MILLISECOND, 0);
        Date min = minDateCal.getTime();
        Calendar maxDateCal = Calendar.getInstance();
        // Example: at 10:15 today, maxDate becomes 00:00:00 on the day 96 days later.
        maxDateCal.add(Calendar.DATE, 96);
        maxDateCal.set(maxDateCal.get(Calendar.YEAR), maxDateCal.get(Calendar.MONTH), maxDateCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date max = maxDateCal.getTime();
        minDate = min.getTime();
        maxDate = max.getTime();

        initBasisGroup();
        initDatePager();
        initTimePicker();
        initDateTimeView();
        initTimeButtons();
        initCurrentButton();

        // updateView reads the condition, so it is assigned before that call.
        dateTimeCondition = condition;
        updateView();
    }

    /**
     * Setting the picker can fire onTimeChanged, which rewrites dateTimeString with the old date.
     * Assigning dateTimeString afterwards makes the calendar's own date win, which matters when a
     * step crosses midnight.
     */
    void applyCalendar(final Calendar calendar) {
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        dateTimeString = DateUtil.format(calendar);
        datePager.setCurrentItem(getPagerPosition());
        dateTimeCondition.setCalendar(calendar);
        updatePickers();
    }

    /**
     * FIRST and LAST hide the time picker and the time buttons. Any basis other than DEPARTURE
     * clears currentTimeSelected, because the current-time button always selects DEPARTURE.
     */
    @Override
    public void onBasisChanged(final int buttonId) {
        if (buttonId == BasisType.FIRST.getValue()) {
            timePicker.setVisibility(GONE);
            setTimeButtonVisibility(false);
        } else if (buttonId == BasisType.LAST.getValue()) {
            timePicker.setVisibility(GONE);
            setTimeButtonVisibility(false);
        } else {
            timePicker.setVisibility(VISIBLE);
            setTimeButtonVisibility(true);
        }
        if (buttonId != BasisType.DEPARTURE.getValue()) {
            currentTimeSelected = false;
        }
        basisType = buttonId;
        updateDateTimeText();

        BasisType mBasisType;
        // The condition takes its basis from the group's checked id, not from buttonId.
        mBasisType = BasisType.fromValue(basisGroup.getCheckedId());
        dateTimeCondition.setBasisType(mBasisType);
    }

    public String getDateTimeString() {
        return dateTimeString;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // Five-minute steps use Calendar arithmetic, so 23:58 plus 5 gives 00:03 on the next day,
        // and applyCalendar moves the pager to that day.
        Calendar calendar = DateUtil.parseCalendar(dateTimeString);
        if (id == R.id.trn_datetime_time_plus) {
            calendar.add(Calendar.MINUTE, 5);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            applyCalendar(calendar);
            currentTimeSelected = false;
        } else if (id == R.id.trn_datetime_time_minus) {
            calendar.add(Calendar.MINUTE, -5);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            applyCalendar(calendar);
            currentTimeSelected = false;
        } else if (id == R.id.trn_datetime_current_button) {
            Calendar current = Calendar.getInstance();
            applyCalendar(current);
            basisGroup.setCheckedId(BasisType.DEPARTURE.getValue());
            // Set last because applyCalendar changes the picker, and the resulting onTimeChanged
            // resets the flag to false.
            currentTimeSelected = true;
        }
    }

    /**
     * Keeps the date and replaces only the hour and minute, then refreshes the label. Any picker
     * change, even one made in code, ends current-time mode.
     */
    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
        Calendar calendar = DateUtil.parseCalendar(dateTimeString);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        dateTimeString = DateUtil.format(calendar);
        datePager.setCurrentItem(getPagerPosition());
        updateDateTimeText();

        currentTimeSelected = false;
    }

    public void setBasisGroupVisibility(final boolean visible) {
        if (visible) {
            basisGroup.setVisibility(VISIBLE);
        } else {
            // GONE removes the group's space from the layout, unlike the INVISIBLE used for the
            // time buttons.
            basisGroup.setVisibility(GONE);
        }
    }
}
