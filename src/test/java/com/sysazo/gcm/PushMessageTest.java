package com.sysazo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.net.UrlBuilder;
import com.sysazo.stubserver.StubServer;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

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

    private static void receive(MyFirebaseMessagingService service, String kind, String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("collapse_key", kind);
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void eachMessageKindBecomesItsNotification() {
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        receive(service, "weather_alert", "weather_notification_title", "大雨警報", "rail_id", "JY", "rail_name", "山手線");
        assertEquals("大雨警報", shadowOf(notification(1)).getContentTitle());
        assertEquals("山手線", shadowOf(notification(1)).getContentText());

        // Transfer news only while the user allows notifications (off until set).
        receive(service, "transfer_notification", "title", "お知らせ", "message", "本文", "url", "");
        assertNull(notification(2));
        PreferenceHelper.putBoolean(app, "pref_sysazo", "is_notification_enable", true);
        receive(service, "transfer_notification", "title", "お知らせ", "message", "本文", "url", "");
        assertEquals("本文", shadowOf(notification(2)).getContentText());

        // Unknown kinds are ignored.
        receive(service, "unknown", "title", "x");
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        receive(service, "trinfo_notification", "trinfo_notification_attention", "1",
                "trinfo_notification_title", "運行情報", "trinfo_notification_message", "山手線 運転見合わせ",
                "rail_id", "JY", "rail_name", "山手線");
        assertEquals("山手線 運転見合わせ", shadowOf(notification(3)).getContentText());
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(GCMDialogActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals("JY", popUp.getStringExtra("rail_id"));
    }

    @Test
    public void trainInfoNotificationOpensTheLineDetail() {
        ((TransferSysazoApplication) RuntimeEnvironment.getApplication()).loadApplicationData();
        Application app = RuntimeEnvironment.getApplication();
        GcmHelper.showTrinfoNotification(app, "1", "運行情報", "山手線 運転見合わせ", "JY", "山手線");
        shadowOf(app).getNextStartedActivity();

        Intent tapped = shadowOf(notification(3).contentIntent).getSavedIntent();
        FragmentActivity helper = Robolectric.buildActivity(NotificationHelperActivity.class, tapped).setup().get();
        Intent next = shadowOf(helper).getNextStartedActivity();
        assertEquals(RailInfoFunctionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(helper.isFinishing());

        StartFlow.provideBoundServices();
        FragmentActivity function = Robolectric.buildActivity(RailInfoFunctionActivity.class, next).setup().get();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(function) instanceof RailInfoDetailFragment);
        List<String> texts = StartFlow.visibleTexts(function);
        assertTrue(texts.toString(), texts.contains("線路点検のため、東京〜上野間で運転を見合わせています。"));
    }
}
