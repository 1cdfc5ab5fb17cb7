package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysazo.net.SearchResult;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultFareDetailValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** How a route search answer becomes the values the fare, pass fare and in-station map pages read. */
@RunWith(RobolectricTestRunner.class)
public class RouteResultRulesTest {

    private static TransferResultValue parse(String json) throws Exception {
        return ResultParser.parse(new SearchResult(new JSONObject(json), null));
    }

    @Test
    public void faresPassFaresAndInnerMapsAreReadPerRoute() throws Exception {
        TransferResultValue value = parse("{\"result\":{\"start\":{\"name\":\"東京\",\"nodeId\":\"1001\"},"
                + "\"passFare\":{\"business\":[{\"month1\":\"9840\",\"month3\":\"28050\",\"month6\":\"53140\"},"
                + "{\"month1\":\"5520\"}],\"university\":[{\"month1\":\"5910\"},{}]},"
                + "\"routes\":[{\"sections\":[{\"orvName\":\"東京\",\"innerMap\":{\"hasInnerImageInformation\":true,"
                + "\"depNode\":\"1001\",\"depRid\":\"JT\",\"depDir\":\"down\"}},{\"orvName\":\"横浜\"}],"
                + "\"fareDetails\":[{\"charge\":\"410\",\"special\":[{\"id\":0,\"title\":\"\",\"charge\":\"410\"}]},"
                + "{\"charge\":\"780\",\"special\":[{\"id\":3,\"title\":\"グリーン料金\",\"charge\":\"780\"},"
                + "{\"id\":64,\"title\":\"グリーン料金(ホリデー)\",\"charge\":\"580\"}]}]},"
                + "{\"sections\":[{\"orvName\":\"東京\"}],\"fareDetails\":[]}]}}");

        // pass fares: one entry per route and category, a missing month stays null
        assertEquals("53140", value.getPassInfo().getBusinessFares().get(0).getMonth6());
        assertEquals("5520", value.getPassInfo().getBusinessFares().get(1).getMonth1());
        assertNull(value.getPassInfo().getBusinessFares().get(1).getMonth3());
        assertEquals(2, value.getPassInfo().getUniversityFares().size());
        assertTrue(value.getPassInfo().getHighSchoolFares().isEmpty());

        // fare details keep their special list in order: the general marker (id 0, no title) and
        // the special fares with their ids (64 and up open the list of their own)
        TransferResultDetailValue first = (TransferResultDetailValue) value.getRouteList().getValueList().get(0);
        List<TransferResultFareDetailValue> fares = first.getFareDetailList();
        assertEquals(0, fares.get(0).getSpecialFareList().get(0).getId());
        assertEquals("", fares.get(0).getSpecialFareList().get(0).getType());
        assertEquals(3, fares.get(1).getSpecialFareList().get(0).getId());
        assertEquals("グリーン料金(ホリデー)", fares.get(1).getSpecialFareList().get(1).getType());
        assertEquals("580", fares.get(1).getSpecialFareList().get(1).getFare());

        // the in-station map: only a section that names one has it
        TransferResultSectionValue start = first.getSectionList().get(0);
        assertTrue(start.getInnerValue().hasInnerMap());
        assertEquals("JT", start.getInnerValue().getStartRealLineId());
        assertEquals("", start.getInnerValue().getGoalRealLineId());
        assertNull(first.getSectionList().get(1).getInnerValue());
        TransferResultDetailValue second = (TransferResultDetailValue) value.getRouteList().getValueList().get(1);
        assertTrue(second.getFareDetailList().isEmpty());

        // without pass fares the answer has none
        assertNull(parse("{\"result\":{\"routes\":[]}}").getPassInfo());
    }
}
