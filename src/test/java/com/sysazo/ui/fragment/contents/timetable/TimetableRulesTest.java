/*
 * Parses a small timetable JSON through TimetableParser, then checks the lists it yields and where
 * TimetableUtil.findCurrentPosition lands. The JSON is assembled from train() snippets.
 * countHeaders and indexOf read the flat list the parser returns, in which hour header items sit
 * among the train items, so every position compared here is a list index that counts the headers.
 */
package com.sysazo.ui.fragment.contents.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The timetable's rules: trains of each day kind with their hour headers, and where the current
 * train stands (a given train first, else the first train at or after the time, -1 past the last).
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableRulesTest {

    @Test
    public void dayKindsAndCurrentTrainPosition() throws Exception {
        RouteDetail detail = TimetableParser.fromJson(new JSONObject("{\"dayKey\":\"saturDay\",\"currentTimeKey\":\"0612\","
                + "\"header\":{\"stationName\":\"神田\",\"railName\":\"山手線\"},"
                + "\"weekday\":[" + train("05", "50", "A") + "," + train("06", "10", "B") + "," + train("06", "20", "C") + "],"
                + "\"saturday\":[" + train("07", "00", "S") + "],\"holiday\":[]}"));
        // The day key comes back with the same mixed case it was given. The weekday list is the
        // one tested below, whatever the key says.
        assertEquals("saturDay", detail.getDayKey());
        List<TimetableItem> weekday = detail.getRouteHeader().getWeekdayTrains();
        // Saturday holds exactly one train. Subtracting its headers from the size counts trains
        // only, however many hour headers the parser inserted.
        assertEquals(1, detail.getRouteHeader().getSaturdayTrains().size() - countHeaders(detail.getRouteHeader().getSaturdayTrains()));
        assertTrue(detail.getRouteHeader().getHolidayTrains().isEmpty());
        assertEquals(2, countHeaders(weekday)); // hours 05 and 06

        int b = indexOf(weekday, "B");
        int c = indexOf(weekday, "C");
        // 0612 lies between B (06:10) and C (06:20), so the first train at or after it is C.
        assertEquals(c, TimetableUtil.findCurrentPosition(weekday, detail.getCurrentTimeKey(), null));
        // A time equal to a train's own time selects that train.
        assertEquals(b, TimetableUtil.findCurrentPosition(weekday, "0610", null));
        // A given train id wins over the time: 2300 is after every train, yet B's index comes
        // back.
        assertEquals(b, TimetableUtil.findCurrentPosition(weekday, "2300", "B"));
        assertEquals(-1, TimetableUtil.findCurrentPosition(weekday, "2300", null));
    }

    private static String train(String hour, String minute, String id) {
        return "{\"hour\":\"" + hour + "\",\"minute\":\"" + minute + "\",\"trainId\":\"" + id + "\",\"trainType\":\"普通\"}";
    }

    private static int countHeaders(List<TimetableItem> items) {
        int count = 0;
        for (TimetableItem item : items) {
            count += item.isHeader() ? 1 : 0;
        }
        return count;
    }

    private static int indexOf(List<TimetableItem> items, String trainId) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isHeader() && trainId.equals(items.get(i).getTrainId())) {
                return i;
            }
        }
        // This returns -2 rather than -1, so a train that is not found can never equal the -1 that
        // findCurrentPosition gives past the last train.
        return -2;
    }
}
