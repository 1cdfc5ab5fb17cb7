package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Special fares and pass fares, opened from the fare breakdown of a route on 東海道線 (green cars). */
@RunWith(RobolectricTestRunner.class)
public class FarePagesTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    @Test
    public void specialAndPassFaresOpenFromTheFareBreakdown() {
        TransferResultActivity activity = ResultPages.open("東京", "1001", "横浜", "1009");
        TransferResultFlowTest.clickText(activity, "運賃・料金内訳");
        activity.findViewById(R.id.trn_result_detail_fare_other_button).performClick();
        StartFlow.settle(500);
        Fragment page = PageManager.getCurrentPage(activity);
        assertTrue(String.valueOf(page), page instanceof TransferResultSpecialFareFragment);
        // the green car fares of a 27.8 km ride
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("グリーン料金", "780円",
                "グリーン料金(ホリデー)", "580円", "グリーン料金(車内購入)", "1,040円")));

        activity.onBackPressed();
        StartFlow.settle(500);
        TransferResultFlowTest.clickText(activity, "定期代");
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferPassFareFragment);
        // fare 410 yen: 410 x 2 x 20 days less 40% a month; 3 months 5% and 6 months 10% less
        texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("通勤", "通学(大学)", "9,840円", "28,050円", "53,140円")));
    }
}
