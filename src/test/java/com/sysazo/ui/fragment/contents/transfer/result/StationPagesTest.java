package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationFragment;
import com.sysazo.ui.fragment.contents.innermap.StationInnerMapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Exit information (from the station dialog) and the in-station map of a transfer station. */
@RunWith(RobolectricTestRunner.class)
public class StationPagesTest {

    @Rule public final StubServerRule server = StubServerRule.withAppData();

    /** Opens the exits of the goal from its station dialog. */
    private static TransferResultActivity openExits(String goalName, String goalId) {
        TransferResultActivity activity = ResultPages.open("品川", "1007", goalName, goalId);
        // the goal's station field
        ResultPages.click(ResultPages.stationField(activity.getWindow().getDecorView(), goalName));
        StartFlow.settle(800);
        StationDetailsDialogFragment dialog = TransferResultFlowTest.find(
                activity.getSupportFragmentManager().getFragments(), StationDetailsDialogFragment.class);
        ResultPages.clickIn(dialog.getDialog().getWindow().getDecorView(), "出口案内");
        StartFlow.settle(1500);
        return activity;
    }

    @Test
    public void exitsOfTheGoalShowTheNearestCar() {
        // 秋葉原 lists no exits: a message, and back to the result
        TransferResultActivity activity = openExits("秋葉原", "1003");
        assertEquals("出口案内はありません", ShadowToast.getTextOfLatestToast());
        assertTrue(PageManager.getCurrentPage(activity) instanceof TransferResultFragment);

        activity = openExits("上野", "1004");
        assertTrue(PageManager.getCurrentPage(activity) instanceof ExitInformationFragment);
        // a train bound for 大宮 on 京浜東北線 at 上野: 公園口 at the front end, 不忍口 near the back
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("公園口", "9号車付近", "中央改札", "5号車付近",
                "不忍口", "3号車付近")));
    }

    @Test
    public void innerMapOfATransferStationIsForMembers() {
        TransferResultActivity activity = ResultPages.open("渋谷", "1006", "大宮", "1010");
        // the transfer station is reached (the first ride's arrival) before the next ride leaves it
        String arrived = ((android.widget.TextView) activity.findViewById(R.id.transfer_result_detail_transfer_prev_goal_time)).getText().toString();
        String left = ((android.widget.TextView) activity.findViewById(R.id.transfer_result_detail_transfer_next_start_time)).getText().toString();
        assertTrue(arrived + "着 " + left + "発", arrived.matches("\\d\\d:\\d\\d") && arrived.compareTo(left) <= 0);
        activity.findViewById(R.id.transfer_result_detail_inner_map).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);

        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        activity = ResultPages.open("渋谷", "1006", "大宮", "1010");
        // the goal's 周辺地図: the map around 大宮 by its name and place (milliseconds)
        activity.findViewById(R.id.transfer_result_detail_goal_station_map).performClick();
        android.net.Uri map = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getData();
        assertTrue(map.toString(), map.getPath().endsWith("/map/around_station"));
        assertEquals(Arrays.asList("大宮", "129262662", "502646396"), Arrays.asList(map.getQueryParameter("name"),
                map.getQueryParameter("lat"), map.getQueryParameter("lon")));
        activity.findViewById(R.id.transfer_result_detail_inner_map).performClick();
        StartFlow.settle(2000);
        assertTrue(PageManager.getCurrentPage(activity) instanceof StationInnerMapFragment);
        List<String> texts = StartFlow.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("中央改札へは階段を上がります"));
        // the platforms of the arriving and the departing line, one image each
        ViewGroup images = (ViewGroup) activity.findViewById(R.id.station_inner_map);
        assertEquals(2, images.getChildCount());
        assertNotNull(((ImageView) images.getChildAt(1)).getDrawable());
    }
}
