/*
 * Opens a 品川→上野 result, chooses the return search from the detail, and checks that the started
 * TopActivity intent carries a TransferSearchData whose node ids are swapped. It then launches
 * TopActivity from that same intent and checks that the swapped stations appear on its page in the
 * new order.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The return route: the detail's menu searches again from the goal back to the start. */
@RunWith(RobolectricTestRunner.class)
public class ReturnRouteSearchTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    @Test
    public void returnRouteSearchSwapsStartAndGoal() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        TransferResultFlowTest.clickText(activity, "帰りの経路を検索");
        // The return search starts another activity instead of searching in place; Robolectric
        // records the intent rather than launching it, so the test builds TopActivity itself
        // below.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        TransferSearchData back = (TransferSearchData) next.getSerializableExtra("INTENT_KEY_TRANSFER_SEARCH_DATA");
        assertEquals("1004", back.getStartNode().getNodeId());
        assertEquals("1007", back.getGoalNode().getNodeId());

        // the top page opens with the swapped stations
        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        StartFlow.settle(1500);
        List<String> texts = StartFlow.visibleTexts(top);
        // Both stations must be shown: if 品川 were missing its index would be -1, and no index of
        // 上野 that is at least 0 can be below -1, so the check fails.
        assertTrue(texts.toString(), texts.indexOf("上野") >= 0 && texts.indexOf("上野") < texts.indexOf("品川"));
    }
}
