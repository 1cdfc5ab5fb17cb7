/*
 * Drives the push path end to end: MyFirebaseMessagingService turns each collapse_key kind into a
 * notification with its own id (1 weather, 2 transfer news, 3 train info, 6 daily rail info).
 * Tapping a notification or opening the popup must lead to RailInfoDetailFragment in
 * RailInfoFunctionActivity. The tests also cover the daily alarm chain, the token register and
 * unregister round trip, and two dialogs that write preferences. The tests share the "pref_sysazo"
 * preferences, the Robolectric NotificationManager shadow and StubServerRule's server.
 */
package com.sysazo.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.dialog.RailInfoPushIntroductionDialogFragment;
import com.sysazo.ui.fragment.contents.myrail.MyRailStationInputFragmentForRailInfoPush;
import com.sysazo.ui.fragment.contents.alarn.RailInfoPushAlarmScheduler;
import com.sysazo.ui.fragment.contents.myrail.setting.data.NotificationTimeSettings;
import com.sysazo.ui.fragment.contents.alarn.EverydayRailInfoPushAlarmReceiver;
import com.sysazo.ui.fragment.contents.alarn.EverydayRailinfoPushService;
import com.sysazo.ui.fragment.contents.railInfo.detail.RailInfoDetailFragment;
import com.sysazo.util.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule public final StubServerRule server = new StubServerRule();

    /**
     * pairs alternate key and value, so ("title", "x") stores title=x; an odd count throws at
     * pairs[i + 1]. The collapse_key selects which notification the service builds.
     */
    private static void receive(MyFirebaseMessagingService service, String kind, String... pairs) {
        Bundle bundle = new Bundle();
        bundle.putString("collapse_key", kind);
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Returns the notification posted under this id, or null if none was posted, which the
     * assertNull checks rely on.
     */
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
        // A weather alert takes its title from weather_notification_title and its text from
        // rail_name.
        assertEquals("大雨警報", shadowOf(notification(1)).getContentTitle());
        assertEquals("山手線", shadowOf(notification(1)).getContentText());

        // Transfer news only while the user allows notifications (off until set).
        receive(service, "transfer_notification", "title", "お知らせ", "message", "本文", "url", "");
        // Before the preference is set, nothing is posted under id 2.
        assertNull(notification(2));
        PreferenceHelper.putBoolean(app, "pref_sysazo", "is_notification_enable", true);
        receive(service, "transfer_notification", "title", "お知らせ", "message", "本文", "url", "");
        assertEquals("本文", shadowOf(notification(2)).getContentText());

        // Unknown kinds are ignored.
        receive(service, "unknown", "title", "x");
        // Only ids 1 and 2 exist, so the unknown kind posted nothing.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        // With attention "1", a train-info message also starts GCMDialogActivity as a popup
        // carrying the rail_id.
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
        // This discards the popup launch that attention "1" queues, so only the tap path is
        // exercised next.
        shadowOf(app).getNextStartedActivity();

        // The notification's PendingIntent wraps the intent a tap would send; building
        // NotificationHelperActivity with it acts out the tap.
        Intent tapped = shadowOf(notification(3).contentIntent).getSavedIntent();
        FragmentActivity helper = Robolectric.buildActivity(NotificationHelperActivity.class, tapped).setup().get();
        Intent next = shadowOf(helper).getNextStartedActivity();
        assertEquals(RailInfoFunctionActivity.class.getName(), next.getComponent().getClassName());
        // The helper forwards to RailInfoFunctionActivity and finishes itself.
        assertTrue(helper.isFinishing());

        StartFlow.provideBoundServices();
        FragmentActivity function = Robolectric.buildActivity(RailInfoFunctionActivity.class, next).setup().get();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(function) instanceof RailInfoDetailFragment);
        List<String> texts = StartFlow.visibleTexts(function);
        // A free member sees the line's affected section; the notice text is for premium members.
        assertTrue(texts.toString(), texts.indexOf("東京〜上野") == texts.indexOf("山手線") + 1);
        assertTrue(texts.toString(), !texts.contains("線路点検のため、東京〜上野間で運転を見合わせています。"));
    }

    @Test
    public void dailyAlarmPostsTheRailInfoNotificationUnlessTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The alarm is set one minute ahead with the everyday setting.
        new RailInfoPushAlarmScheduler(app).setAlarm(System.currentTimeMillis() + 60000L,
                NotificationTimeSettings.NotificationDay.EVERYDAY, true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).getNextScheduledAlarm();
        // An INTERVAL_DAY interval shows the alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
        // Feeding the alarm's saved intent to the receiver acts out the alarm firing.
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();

        new EverydayRailInfoPushAlarmReceiver().onReceive(app, alarm);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EverydayRailinfoPushService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(EverydayRailinfoPushService.class, service).handleIntent();
        assertEquals(app.getString(com.sysazo.local.nttransfer.R.string.railinfo_notification_content_title),
                shadowOf(notification(6)).getContentTitle());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PreferenceHelper.putBoolean(app, "pref_sysazo", "is_rail_info_notification_enable", false);
        // With the daily preference off, the same service intent posts nothing.
        Robolectric.buildIntentService(EverydayRailinfoPushService.class, service).handleIntent();
        assertNull(notification(6));
    }

    @Test
    public void pushIntroductionSetsTheDailyPushAndOpensTheStationInput() {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(app).createIntent()).setup().get();
        top.showDialogFragment(RailInfoPushIntroductionDialogFragment.newInstance(false, false), 1);
        StartFlow.settle(300);
        // The preference is forced false after the dialog is shown, so a true value afterwards can
        // only come from the OK click.
        PreferenceHelper.putBoolean(app, "pref_sysazo", "is_rail_info_notification_enable", false);

        android.app.Dialog dialog = ((RailInfoPushIntroductionDialogFragment) top.getSupportFragmentManager()
                .findFragmentByTag(RailInfoPushIntroductionDialogFragment.class.getName())).getDialog();
        dialog.findViewById(com.sysazo.local.nttransfer.R.id.dialog_button_ok).performClick();
        StartFlow.settle(500);

        // The default is false, so a missing key also fails the check.
        assertTrue(PreferenceHelper.getBoolean(app, "pref_sysazo", "is_rail_info_notification_enable", false));
        // a daily push: the alarm repeats every day
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().interval);
        assertTrue(PageManager.getCurrentPage(top) instanceof MyRailStationInputFragmentForRailInfoPush);
    }

    @Test
    public void refreshedTokenIsStoredAndSentFromTheSettingsPrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((TransferSysazoApplication) app).loadApplicationData();
        // A member account is stored before the token refresh.
        app.getSharedPreferences("pref_account", 0).edit().putString("account_id", "member1")
                .putBoolean("account_enabled", true).commit();
        // The instance-id service's start command queues a RegistrationIntentService start;
        // running that intent stores the token.
        Robolectric.buildService(MyInstanceIdListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        String token = PreferenceHelper.getString(app, "pref_sysazo", "gcm_token", "");
        assertTrue(token.length() > 0);

        // The server does not know the token yet: the settings page asks and its OK sends it.
        StartFlow.provideBoundServices();
        FragmentActivity settings = Robolectric.buildActivity(com.sysazo.ui.activity.RailInfoResultActivity.class,
                com.sysazo.ui.activity.RailInfoResultActivity.createMyRailSettingIntent(app,
                        com.sysazo.ui.fragment.contents.myrail.setting.MyRailSettingKind.MyRailSettingType.RailInformationPush))
                .setup().get();
        StartFlow.settle(1500);
        com.sysazo.ui.dialog.AlertDialogFragment prompt = (com.sysazo.ui.dialog.AlertDialogFragment) settings
                .getSupportFragmentManager().findFragmentByTag(com.sysazo.ui.dialog.AlertDialogFragment.class.getName());
        ((android.app.AlertDialog) prompt.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StartFlow.settle(1000);
        // Asks the server about this token; the "\A" delimiter reads the whole response as one
        // string. After the OK, tokenUpdate is false.
        java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.getBaseUrl() + "myrail/setting?token=" + token)
                .openStream(), "UTF-8");
        assertTrue(!new org.json.JSONObject(in.useDelimiter("\\A").next()).getBoolean("tokenUpdate"));
        in.close();

        // Turning push off deletes the token.
        PushManager.unregister(app);
        // unregister queues another RegistrationIntentService start, and running it clears the
        // stored token.
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
        // The default "x" makes sure the empty string comes from a stored value, not a missing
        // key.
        assertEquals("", PreferenceHelper.getString(app, "pref_sysazo", "gcm_token", "x"));
    }

    @Test
    public void popUpOpenLeadsToTheLineDetail() {
        Application app = RuntimeEnvironment.getApplication();
        ((TransferSysazoApplication) app).loadApplicationData();
        GcmHelper.showTrinfoNotification(app, "1", "運行情報", "山手線 運転見合わせ", "JY", "山手線");
        Intent popUp = shadowOf(app).getNextStartedActivity();
        StartFlow.provideBoundServices();
        FragmentActivity dialog = Robolectric.buildActivity(GCMDialogActivity.class, popUp).setup().get();
        assertEquals("山手線 運転見合わせ", ((android.widget.TextView) dialog.findViewById(
                com.sysazo.local.nttransfer.R.id.gcm_dialog_message)).getText().toString());
        // Pressing the open button finishes the popup and cancels notification 3.
        dialog.findViewById(com.sysazo.local.nttransfer.R.id.gcm_dialog_open_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(notification(3));

        Intent link = shadowOf(dialog).getNextStartedActivity();
        // The link is resolved through the package manager; setClassName then makes it explicit so
        // Robolectric can build RailInfoFunctionActivity from it.
        android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(RailInfoFunctionActivity.class.getName(), target.activityInfo.name);
        FragmentActivity function = Robolectric.buildActivity(RailInfoFunctionActivity.class,
                link.setClassName(app, target.activityInfo.name)).setup().get();
        StartFlow.settle(1500);
        assertTrue(PageManager.getCurrentPage(function) instanceof RailInfoDetailFragment);
        assertTrue(StartFlow.visibleTexts(function).contains("山手線"));
    }

    @Test
    public void acceptDialogStoresTheChoiceHoweverItCloses() {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.provideBoundServices();
        TopActivity top = Robolectric.buildActivity(TopActivity.class,
                ActivityIntentBuilder.create(app).createIntent()).setup().get();
        // The first pass checks the box and presses OK; the second unchecks it and cancels the
        // dialog.
        for (boolean byButton : new boolean[] {true, false}) {
            top.showDialogFragment(com.sysazo.ui.dialog.GCMAcceptDialogFragment.newInstance(), 68);
            StartFlow.settle(300);
            android.app.AlertDialog dialog = (android.app.AlertDialog) ((com.sysazo.ui.dialog.GCMAcceptDialogFragment) top
                    .getSupportFragmentManager().findFragmentByTag(com.sysazo.ui.dialog.GCMAcceptDialogFragment.class.getName()))
                    .getDialog();
            android.widget.CheckBox allow = (android.widget.CheckBox) dialog.findViewById(
                    com.sysazo.local.nttransfer.R.id.gcm_setting_checkbox);
            allow.setChecked(byButton);
            if (byButton) {
                dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                dialog.cancel();
            }
            StartFlow.settle(300);
            // The default is the opposite of the expected value, so the check passes only if the
            // dialog actually stored the choice.
            assertEquals(byButton, PreferenceHelper.getBoolean(app, "pref_sysazo", "is_notification_enable", !byButton));
        }
    }
}
