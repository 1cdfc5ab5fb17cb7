package com.sysazo.ui.activity;

import android.app.Activity;

import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): launches the app from its launcher activity with the server
 * stand-in running, follows the activities it starts and prints the screen it ends on.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        try {
            List<String> trail = new ArrayList<String>();
            Activity screen = StartFlow.follow(MainActivity.class, trail);
            System.out.println("Started: " + trail);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : StartFlow.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
            UrlBuilder.setBaseUrl(null);
        }
    }
}
