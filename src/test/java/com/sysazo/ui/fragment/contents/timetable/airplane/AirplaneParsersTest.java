/*
 * Feeds JSON strings straight into the airplane list and detail parsers through SearchResult,
 * without Robolectric, and checks what the parsers store as the result's value. It also checks the
 * code lookups the pages use. parseList and parseDetail wrap the same JSON both as an object and
 * as UTF-8 bytes. trafficType and weatherType scan each enum's values for an exact code match and
 * return null when none matches.
 */
package com.sysazo.ui.fragment.contents.timetable.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysazo.net.SearchResult;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The airplane parsers: what the list and detail pages get from the server's JSON.
 */
public class AirplaneParsersTest {

    private static SearchResult parseList(String json) throws Exception {
        // The result carries both the parsed object and its raw bytes. The parser then stores its
        // output on the result, which getValue returns.
        SearchResult res = new SearchResult(new JSONObject(json), json.getBytes("UTF-8"));
        AirplaneListContentsValueParser.parseAddRailList(res);
        return res;
    }

    private static AirplaneDetailItem parseDetail(String json) throws Exception {
        SearchResult res = new SearchResult(new JSONObject(json), json.getBytes("UTF-8"));
        AirplaneDetailContentsValueParser.parseAddRailList(res);
        // The value the detail parser stored is read back as an AirplaneDetailItem.
        return (AirplaneDetailItem) res.getValue();
    }

    /**
     * Codes are compared with equals, so case and spacing must match exactly.
     */
    private static AirplaneTrafficInfoType trafficType(String code) {
        for (AirplaneTrafficInfoType type : AirplaneTrafficInfoType.values()) {
            if (type.getTrafficInfoCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

    private static AirportWeatherType weatherType(String code) {
        for (AirportWeatherType type : AirportWeatherType.values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

    @Test
    public void listParserKeepsFlightsAndLeavesMissingOrEmptyListsUnset() throws Exception {
        // no list, or an empty one: no AirplaneItemList is handed to the page
        assertFalse(parseList("{}").getValue() instanceof AirplaneItemList);
        // Whatever value these two inputs leave behind, it is not an AirplaneItemList.
        assertFalse(parseList("{\"list\":[]}").getValue() instanceof AirplaneItemList);

        SearchResult res = parseList("{\"list\":["
                + "{\"id\":\"F1\",\"name\":\"JL501(NH9)\",\"departure_time\":\"2024-05-01T07:30:00+09:00\","
                + "\"arrival_time\":\"2024-05-01T09:05:00+09:00\",\"line\":{\"name\":\"JAL\",\"id\":\"L-JAL\"},"
                + "\"linkURL\":\"https://example.test/r\"},"
                + "{\"id\":\"F2\",\"name\":\"SKY3\",\"line\":{\"name\":\"skyticket\",\"id\":\"L-SKT\"}}]}");
        // Both flights are kept, even though the second has no times and no link.
        List<AirplaneItem> items = ((AirplaneItemList) res.getValue()).getValueList();
        assertEquals(2, items.size());
        AirplaneItem first = items.get(0);
        assertEquals("F1", first.id);
        // The name is stored raw, still holding its parenthesised part.
        assertEquals("JL501(NH9)", first.name);
        assertEquals("2024-05-01T07:30:00+09:00", first.departure_time);
        assertEquals("L-JAL", first.line.id);
        assertEquals("https://example.test/r", first.linkURL);
        // A flight without linkURL keeps the field null.
        assertNull(items.get(1).linkURL);

        // the line name is the logo code, matched exactly
        assertSame(AirplaneCompany.JAL, AirplaneCompany.getAirplaneCompany(first.line.name));
        assertSame(AirplaneCompany.SKY_TICKET, AirplaneCompany.getAirplaneCompany(items.get(1).line.name));
        // SKYTICKET finds no company, because the lookup matches the line name exactly.
        assertNull(AirplaneCompany.getAirplaneCompany("SKYTICKET"));
    }

    @Test
    public void detailParserGivesStatusAndWeatherCodes() throws Exception {
        AirplaneDetailItem item = parseDetail("{\"detailInfo\":{\"updateTime\":\"07:00\","
                + "\"departureTerminalName\":\"T1\",\"info\":[{\"company\":\"JAL\",\"flights\":[{"
                + "\"start\":{\"status\":{\"code\":\"DY\"},\"gate\":{\"name\":\"12\"},"
                + "\"times\":{\"scheduled\":\"2024-05-01T07:30:00+09:00\"}},"
                + "\"goal\":{\"times\":{\"scheduled\":\"2024-05-01T09:05:00+09:00\"}}}]}]},"
                + "\"departureInfo\":{\"code\":\"10\"},\"arrivalInfo\":{\"code\":\"40\"},"
                + "\"jalAnaLink\":\"https://example.test/j\"}");
        // Each flight sits under detailInfo, then an info entry per company, then that entry's
        // flights list.
        FlightInfoItem flight = item.detailInfo.info.get(0).flights.get(0);
        assertEquals("12", flight.start.gate.name);
        // The goal has no gate object in the JSON, so its gate field stays null.
        assertNull(flight.goal.gate);
        assertEquals("2024-05-01T09:05:00+09:00", flight.goal.times.scheduled);
        assertEquals("07:00", item.detailInfo.updateTime);
        assertEquals("https://example.test/j", item.jalAnaLink);
        // With no codeShares key in the JSON, the field is an empty list.
        assertTrue(flight.codeShares.isEmpty());

        // status codes: OT, CX, DY, EY; anything else shows no status
        assertSame(AirplaneTrafficInfoType.DELAY, trafficType(flight.start.status.code));
        // The DELAY type carries the text 遅延 that the page displays.
        assertEquals("遅延", trafficType(flight.start.status.code).getTrafficInfoText());
        assertSame(AirplaneTrafficInfoType.ON_TIME, trafficType("OT"));
        assertSame(AirplaneTrafficInfoType.STOP, trafficType("CX"));
        assertSame(AirplaneTrafficInfoType.EARLY, trafficType("EY"));
        assertNull(trafficType("XX"));

        // weather codes 10..50 pick the icon, others none
        assertSame(AirportWeatherType.FINE, weatherType(item.departureInfo.code));
        assertSame(AirportWeatherType.RAIN_WITH_SNOW, weatherType(item.arrivalInfo.code));
        assertSame(AirportWeatherType.SNOW, weatherType("50"));
        // The code 60 is outside the weather codes, so no type matches it.
        assertNull(weatherType("60"));

        // no info list: the default empty list stays
        assertTrue(parseDetail("{\"detailInfo\":{}}").detailInfo.info.isEmpty());
    }
}
