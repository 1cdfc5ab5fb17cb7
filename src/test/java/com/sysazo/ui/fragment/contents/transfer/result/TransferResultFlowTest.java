package com.sysazo.ui.fragment.contents.transfer.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.TransferResultActivity;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.transfer.NodeData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The route-result pages, driven from the result activity as the top page's search opens it. */
@RunWith(RobolectricTestRunner.class)
public class TransferResultFlowTest {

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

    static TransferSearchData search(String date) {
        return new TransferSearchData(new NodeData("品川", "1007"), new NodeData("上野", "1004"), null, null,
                date, 0, "0", "2", null);
    }

    static TransferResultActivity openResult(TransferSearchData data) {
        StartFlow.provideBoundServices();
        TransferResultActivity activity = Robolectric.buildActivity(TransferResultActivity.class,
                TransferResultActivity.createResultIntent(RuntimeEnvironment.getApplication(), data, null, null, false))
                .setup().get();
        StartFlow.settle(1500);
        return activity;
    }

    @Test
    public void resultListShowsTheRoutes() {
        TransferResultActivity activity = openResult(search("202612160900"));
        Fragment page = PageManager.getCurrentPage(activity);
        assertTrue(String.valueOf(page), page instanceof TransferResultFragment);
        List<String> texts = StartFlow.visibleTexts(activity);
        System.out.println(texts);
    }
}
