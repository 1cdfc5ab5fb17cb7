package com.sysazo.ui.activity;

import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the server stand-in for each test and points UrlBuilder at it (withAppData(): then loads
 * the application data too); stops it and clears the server setting after the test.
 */
public final class StubServerRule extends ExternalResource {

    private final boolean appData;
    private StubServer server;

    public StubServerRule() {
        this(false);
    }

    private StubServerRule(boolean appData) {
        this.appData = appData;
    }

    public static StubServerRule withAppData() {
        return new StubServerRule(true);
    }

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        if (appData) {
            ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        }
    }

    @Override
    protected void after() {
        server.stop();
        UrlBuilder.setBaseUrl(null);
    }

    public StubServer getServer() {
        return server;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }
}
