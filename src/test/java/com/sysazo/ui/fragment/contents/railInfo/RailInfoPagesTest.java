package com.sysazo.ui.fragment.contents.railInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetourFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RailInfoPagesTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        UrlBuilder.setBaseUrl(null);
    }

    /** Registers my rails on the server stand-in as an earlier session of the app did. */
    private void registerOnServer(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "myrail/register").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }

    private static TopActivity openTab(NavigationItem item) {
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(RuntimeEnvironment.getApplication()).createIntent()).setup().get();
        top.findViewById(item.getId()).performClick();
        StartFlow.settle(1500);
        return top;
    }

    @Test
    public void topShowsMyRailsWithTheirStatus() throws Exception {
        registerOnServer("{\"add\":[{\"railId\":\"JY\",\"nodeId\":\"1001\"},{\"railId\":\"JC\",\"nodeId\":\"1005\"}]}");
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);

        assertTrue(PageManager.getCurrentPage(top) instanceof RailInfoTopFragment);
        List<String> texts = StartFlow.visibleTexts(top);
        int yamanote = texts.indexOf("山手線");
        assertTrue(texts.toString(), yamanote >= 0);
        assertEquals("運転見合わせ", texts.get(yamanote + 1));
        int chuo = texts.indexOf("中央線快速");
        assertTrue(texts.toString(), chuo >= 0);
        assertEquals("平常運転", texts.get(chuo + 1));
    }

    /** Opens the activity the page started, as the system would. */
    private static FragmentActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                next.getComponent().getClassName().endsWith("RailInfoResultActivity")
                        ? com.sysazo.ui.activity.RailInfoResultActivity.class : null, next).setup().get();
        StartFlow.settle(1000);
        return activity;
    }

    /** Clicks the row of the list that shows the text. */
    private static void clickRow(ListView list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            List<String> texts = new ArrayList<String>();
            View row = list.getAdapter().getView(position, null, list);
            collect(row, texts);
            if (texts.contains(text)) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                StartFlow.settle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void allLinesGoFromAreaToLineToItsNotices() {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        TopActivity top = openTab(NavigationItem.TRAIN_INFO);
        top.findViewById(R.id.rail_info_all).performClick();
        FragmentActivity areas = follow(top);

        ListView list = (ListView) areas.findViewById(R.id.rail_info_area_select_listView);
        clickRow(list, "東京都");
        list = (ListView) PageManager.getCurrentPage(areas).getView().findViewById(R.id.rail_info_area_select_listView);
        clickRow(list, "山手線");

        assertTrue(PageManager.getCurrentPage(areas) instanceof RailInfoDetourFragment);
        List<String> texts = StartFlow.visibleTexts(areas);
        int line = texts.indexOf("山手線");
        assertTrue(texts.toString(), line >= 0);
        assertEquals(Arrays.asList("東京〜上野", "運転見合わせ", "線路点検のため、東京〜上野間で運転を見合わせています。"),
                texts.subList(line + 1, line + 4));
    }
}
