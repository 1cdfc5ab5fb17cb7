package com.sysazo.zzscratch;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.RailInfoResultActivity;
import com.sysazo.ui.fragment.contents.myrail.data.MyRailActions;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoLinkValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RailInfoScratchTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        ((com.sysazo.app.TransferSysazoApplication) ctx).loadApplicationData();
        com.sysazo.net.BeforehandSearchService svc = Robolectric.setupService(com.sysazo.net.BeforehandSearchService.class);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(ctx, com.sysazo.net.BeforehandSearchService.class), svc.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    void run(String name, Intent intent) throws Exception {
        try {
            ActivityController<RailInfoResultActivity> c = Robolectric.buildActivity(RailInfoResultActivity.class, intent).setup();
            if (name.equals("top")) {
                c.get().startPage(com.sysazo.ui.fragment.contents.railInfo.top.RailInfoTopFragment.newInstance(), true);
            }
            for (int i = 0; i < 30; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
            List<String> out = new ArrayList<String>();
            texts(c.get().getWindow().getDecorView(), out);
            System.out.println("SCRATCH " + name + ": " + out + " fragments=" + c.get().getSupportFragmentManager().getFragments());
            for (android.support.v4.app.Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                List<String> o2 = new ArrayList<String>();
                if (f.getView() != null) texts(f.getView(), o2);
                System.out.println("SCRATCH   " + f + " view=" + (f.getView() != null) + " attached=" + (f.getView() != null && f.getView().getParent() != null) + " " + o2);
            }
        } catch (Throwable t) {
            System.out.println("SCRATCH " + name + " FAILED: " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void pages() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        run("top", RailInfoResultActivity.createAreaSelectIntent(ctx));
        run("area", RailInfoResultActivity.createAreaSelectIntent(ctx));
        run("rails", RailInfoResultActivity.createRailSelectIntent(ctx, "13", "東京都"));
        run("detail", RailInfoResultActivity.createRailInfoDetailIntent(ctx, new RailInfoLinkValue("山手線", "JY"), null));
        run("input", RailInfoResultActivity.createStationSelectIntent(ctx, MyRailActions.Mode.Normal));
        run("setting", RailInfoResultActivity.createMyRailSettingIntent(ctx, null));
    }
}
