package com.sysazo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialTopFragment;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.ui.fragment.contents.railmap.RailMapTopFragment;
import com.sysazo.ui.fragment.contents.timetable.top.TimetableTopFragment;
import com.sysazo.ui.fragment.contents.transfer.top.TransferTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule public final StubServerRule server = new StubServerRule();

    @Test
    public void launcherEndsOnTopActivityWithTransferPage() throws Exception {
        List<String> trail = new ArrayList<String>();
        Activity screen = StartFlow.follow(MainActivity.class, trail);

        assertEquals(Arrays.asList("MainActivity", "MainTaskRootActivity", "SplashActivity", "TopActivity"), trail);
        assertTrue(screen instanceof TopActivity);
        assertTrue(PageManager.getCurrentPage((FragmentActivity) screen) instanceof TransferTopFragment);
    }

    private static TopActivity startTop() {
        StartFlow.provideBoundServices();
        return Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
    }

    @Test
    public void eachNavigationItemOpensItsPage() {
        TopActivity top = startTop();
        Object[][] pages = {
                {NavigationItem.DAILY, DailyTutorialTopFragment.class},
                {NavigationItem.TIMETABLE, TimetableTopFragment.class},
                {NavigationItem.TRAIN_INFO, RailInfoTopFragment.class},
                {NavigationItem.RAILMAP, RailMapTopFragment.class},
                {NavigationItem.TRANSFER, TransferTopFragment.class},
        };
        for (Object[] page : pages) {
            top.findViewById(((NavigationItem) page[0]).getId()).performClick();
            StartFlow.settle(200);
            assertEquals(page[1], PageManager.getCurrentPage(top).getClass());
        }
    }
}
