/*
 * Unit tests for DateUtil's formatting, conversion, strict parsing and field readers on the plain
 * JVM. setUp pins the default time zone to Asia/Tokyo and tearDown restores the previous one,
 * because the epoch value from toAlarmTime depends on the default zone.
 */
package com.sysazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sysazo.util.DateUtil.DateFormatType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class DateUtilTest {

    /**
     * Holds the zone that was in force before each test, so the JVM-wide default is put back
     * afterwards.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void formatsAndConvertsBetweenServerPatterns() {
        assertEquals("12:34", DateUtil.convert("20240131123456",
                DateFormatType.DATETIME_yyyyMMddHHmmss, DateFormatType.DATETIME_HH_mm));
        assertEquals("20240131", DateUtil.convert("202401311234",
                DateFormatType.DATETIME_yyyyMMddHHmm, DateFormatType.DATETIME_DATE));
        // An ISO 8601 input with an offset converts to an hour without a leading zero, as in 9:05.
        assertEquals("9:05", DateUtil.convert("2024-01-31T09:05:00+09:00",
                DateFormatType.DATETIME_ISO8601, DateFormatType.DATETIME_H_mm));
        // Unparsable or null input converts to an empty string.
        assertEquals("", DateUtil.convert("2024/01/31",
                DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_HH_mm));
        // Null input yields an empty string rather than an exception.
        assertEquals("", DateUtil.convert(null,
                DateFormatType.DATETIME_yyyyMMdd, DateFormatType.DATETIME_HH_mm));

        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the results depend only on the set
        // call.
        calendar.clear();
        calendar.set(2024, Calendar.FEBRUARY, 3, 4, 5, 6);
        // The one-argument format gives the yyyyMMddHHmm shape: 2024-02-03 04:05 becomes
        // 202402030405.
        assertEquals("202402030405", DateUtil.format(calendar));
        assertEquals("20240203040506", DateUtil.format(calendar, DateFormatType.DATETIME_yyyyMMddHHmmss));
        assertEquals("040506", DateUtil.format(calendar.getTimeInMillis(), DateFormatType.DATETIME_HHmmss));
        // toTimeKey keeps only hours and minutes, as HHmm.
        assertEquals("0405", DateUtil.toTimeKey(calendar));
    }

    @Test
    public void parsesStrictlyAndReadsFields() {
        // Without a pattern, the 12-digit yyyyMMddHHmm shape is read, and the month comes back
        // 0-based.
        Calendar calendar = DateUtil.parseCalendar("202403311859");
        assertEquals(2024, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(18, calendar.get(Calendar.HOUR_OF_DAY));

        // Parsing is not lenient: impossible dates and wrong shapes give null.
        assertNull(DateUtil.parseCalendar("20240230", DateFormatType.DATETIME_yyyyMMdd));
        // Dashes do not match the digit-only pattern.
        assertNull(DateUtil.parseCalendar("2024-02-01", DateFormatType.DATETIME_yyyyMMdd.getPattern()));
        assertNull(DateUtil.parseDate(null, DateFormatType.DATETIME_yyyyMMdd.getPattern()));

        // Field readers take yyyyMMddHHmm; the month is 0-based like Calendar.MONTH.
        assertEquals(2024, DateUtil.getYear("202412250730"));
        assertEquals(Calendar.DECEMBER, DateUtil.getMonth("202412250730"));
        assertEquals(25, DateUtil.getDayOfMonth("202412250730"));
        assertEquals(7, DateUtil.getHourOfDay("202412250730"));
        assertEquals(30, DateUtil.getMinute("202412250730"));

        // 2024-01-31 09:00:00 in Tokyo
        assertEquals(1706659200000L, DateUtil.toAlarmTime("20240131090000"));
        // Text that cannot be parsed gives 0 rather than an exception.
        assertEquals(0L, DateUtil.toAlarmTime("soon"));
    }
}
