package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.stopstation.CrowdedGraphFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The crowded graph of a ride: one bar per stop, as long as the stop's congestion level. */
@RunWith(RobolectricTestRunner.class)
public class CrowdedGraphTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    @Test
    public void crowdedGraphDrawsABarPerStop() {
        TransferResultActivity activity = ResultPages.open("品川", "1007", "上野", "1004");
        TransferResultFlowTest.clickText(activity, "混雑グラフ");
        assertTrue(PageManager.getCurrentPage(activity) instanceof CrowdedGraphFragment);
        ListView list = (ListView) activity.findViewById(R.id.listview_crowded_graph);
        // the 09:02 train from 品川 in the morning rush: level 2 plus the lines at the stop (at most 3),
        // so 5 at 品川, 東京 and 神田 (3 lines or more), 4 at 秋葉原 and 上野 (2 lines); 7 segments
        Map<String, Integer> levels = new HashMap<String, Integer>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View barLayout = row.findViewById(R.id.crowded_graph_bar_layout);
            View bar = row.findViewById(R.id.crowded_graph_bar);
            int segment = barLayout.getMeasuredWidth() / 7;
            assertEquals(0, bar.getRight() % segment);
            levels.put(((TextView) row.findViewById(R.id.crowded_graph_station_name)).getText().toString(),
                    bar.getRight() / segment);
        }
        assertEquals(Integer.valueOf(5), levels.get("品川"));
        assertEquals(Integer.valueOf(5), levels.get("東京"));
        assertEquals(Integer.valueOf(4), levels.get("秋葉原"));
        assertEquals(Integer.valueOf(4), levels.get("上野"));
        assertTrue(StartFlow.visibleTexts(activity).contains("09:02発"));
    }
}
