package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.exitInformation.ExitInformationFragment;
import com.sysazo.ui.fragment.contents.innermap.StationInnerMapFragment;

import org.junit.After;
import org.junit.Before;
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

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
    }

    @After
    public void tearDown() {
        server.stop();
        UrlBuilder.setBaseUrl(null);
    }

    /** Opens the exits of the goal from its station dialog. */
    private static TransferResultActivity openExits(String goalName, String goalId) {
        TransferResultActivity activity = ResultPages.open("品川", "1007", goalName, goalId);
        // the goal's station field
        View goal = stationField(activity.getWindow().getDecorView(), goalName);
        while (!goal.isClickable()) {
            goal = (View) goal.getParent();
        }
        goal.performClick();
        StartFlow.settle(800);
        StationDetailsDialogFragment dialog = TransferResultFlowTest.find(
                activity.getSupportFragmentManager().getFragments(), StationDetailsDialogFragment.class);
        clickIn(dialog.getDialog().getWindow().getDecorView(), "出口案内");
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
        activity.findViewById(R.id.transfer_result_detail_inner_map).performClick();
        StartFlow.settle(500);
        assertTrue(PageManager.getCurrentPage(activity) instanceof MemberInducementFragment);

        RuntimeEnvironment.getApplication().getSharedPreferences("pref_account", 0).edit()
                .putString("account_id", "member1").putBoolean("account_enabled", true).commit();
        activity = ResultPages.open("渋谷", "1006", "大宮", "1010");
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

    private static View stationField(View view, String name) {
        if (view.getId() == R.id.transfer_result_detail_station_name && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stationField(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickIn(View root, String text) {
        View view = TransferResultFlowTest.findTextView(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
