/*
 * Robolectric tests that drive widget configure activities for a shadow-created widget id, then
 * check the result code, the widget's drawn views, saved settings and the intents the widget
 * starts. The countdown tests go from SelectStationActivity through rail selection to the widget's
 * texts. The clock test moves the default time zone so local time is just past noon, then fires
 * the widget's scheduled alarm. The bottom-navigation test picks a theme in the dialog the
 * configure activity shows.
 */
package com.sysazo.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sysazo.appwidget.bottomnavigation.BottomNavigationWidgetConfigureActivity;
import com.sysazo.appwidget.bottomnavigation.BottomNavigationWidgetProvider;
import com.sysazo.appwidget.bottomnavigation.BottomNavigationWidgetThemeChoiceDialog;
import com.sysazo.appwidget.countdown.CountdownWidgetProvider;
import com.sysazo.appwidget.countdown.ui.CountdownWidgetConfirmDialog;
import com.sysazo.appwidget.countdown.ui.SelectStationActivity;
import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.base.BaseDialogFragment;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.dialog.DialogType;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.freeword.FreewordSearchTopFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetSetupTest {

    @Rule public final StubServerRule server = new StubServerRule();

    private static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Intent configureIntent(Class<? extends Activity> type, int widgetId) {
        // Carries the widget id in EXTRA_APPWIDGET_ID, the extra a widget configure activity is
        // started with.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void countdownWidgetSetupSavesTheRailAndOpensItsTimetable() {
        // The shadow manager binds a new widget id to the provider and layout, so getViewFor can
        // later return its drawn views.
        int widgetId = shadowOf(widgets()).createWidget(CountdownWidgetProvider.class, R.layout.widget_countdown);
        StartFlow.provideBoundServices();
        SelectStationActivity activity = Robolectric.buildActivity(SelectStationActivity.class,
                configureIntent(SelectStationActivity.class, widgetId)).setup().get();
        StartFlow.settle(200);
        // with no timetable bookmarks the set-up page goes on to the freeword station search
        assertTrue(PageManager.getCurrentPage(activity) instanceof FreewordSearchTopFragment);

        RailItem rail = new RailItem("N1", "Alpha", "R1", "Blue Line", "C1");
        // The assertions below expect the station name "Alpha", "Blue Line" plus this label, the
        // sCode "N1" and the direction "up" to come from these arguments.
        BaseDialogFragment confirm = CountdownWidgetConfirmDialog.createConfirmDialog(rail, "up", "Gamma方面");
        activity.showDialogFragment(confirm, DialogType.COUNTDOWN_WIDGET_CONFIRM.getRequestCode());
        StartFlow.settle(200);
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartFlow.settle(200);

        assertTrue(activity.isFinishing());
        // Finishing with RESULT_OK tells the launcher the widget is set up.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View widget = shadowOf(widgets()).getViewFor(widgetId);
        assertEquals("Alpha", ((TextView) widget.findViewById(R.id.wgt_countdown_station)).getText().toString());
        // the rail page's direction label already ends in 方面
        assertEquals("Blue Line Gamma方面", ((TextView) widget.findViewById(R.id.wgt_countdown_rail)).getText().toString());
        Intent open = CountdownWidgetProvider.createTimetableIntent(activity, widgetId);
        assertEquals(TimetableFunctionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("N1", open.getData().getQueryParameter("sCode"));
        assertEquals("up", open.getData().getQueryParameter("updown"));
    }

    /** "あとN分": the whole minutes from now to the widget's departure (HH:mm, today). */
    private static String minutesLeft(String departure) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(departure.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(departure.substring(3, 5)));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return "あと" + (at.getTimeInMillis() - System.currentTimeMillis()) / 60000 + "分";
    }

    private static String text(int widgetId, int id) {
        return ((TextView) shadowOf(widgets()).getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    @Test
    public void countdownWidgetShowsTheNextDepartureAndRefreshesEachMinute() throws Exception {
        // a zone where it is now 12:00:20, for the app and the stand-in alike, so that trains still run
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12:00:20 minus the UTC time of day, so local time becomes 12:00:20. At
        // 03:00:00 UTC it is 9 h 0 min 20 s, or 32420000 ms; any such value fits in an int.
        int noon = (int) (12 * 3600000L + 20000 - System.currentTimeMillis() % (24 * 3600000L));
        TimeZone.setDefault(new SimpleTimeZone(noon, "noon"));
        try {
            int widgetId = shadowOf(widgets()).createWidget(CountdownWidgetProvider.class, R.layout.widget_countdown);
            StartFlow.provideBoundServices();
            SelectStationActivity activity = Robolectric.buildActivity(SelectStationActivity.class,
                    configureIntent(SelectStationActivity.class, widgetId)).setup().get();
            activity.onRailSelected(new RailItem("1007", "品川", "JY", "山手線", null), "up", "東京方面");
            StartFlow.settle(1000);
            // the next train from noon on, and the minutes left to it
            String departure = text(widgetId, R.id.wgt_countdown_departure);
            // The regex allows 12:00 to 12:19, the next train from about noon.
            assertTrue(departure, departure.matches("12:[01]\\d 東京行"));
            assertEquals(minutesLeft(departure), text(widgetId, R.id.wgt_countdown_minutes));

            // redrawn at the next minute: five minutes on, it counts from then
            AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
            // The redraw alarm is set on an exact minute, no more than a minute ahead.
            assertEquals(0, next.triggerAtTime % 60000);
            assertTrue(next.triggerAtTime - System.currentTimeMillis() <= 60000);
            // Adding five minutes to the offset moves local time to 12:05:20, while
            // System.currentTimeMillis, used by minutesLeft, stays real.
            TimeZone.setDefault(new SimpleTimeZone(noon + 5 * 60000, "noon"));
            // Sends the alarm's PendingIntent by hand, as the alarm manager would at its time.
            next.operation.send();
            StartFlow.settle(1000);
            departure = text(widgetId, R.id.wgt_countdown_departure);
            // The window widens to 12:29 because counting now starts at 12:05.
            assertTrue(departure, departure.matches("12:[012]\\d 東京行"));
            assertEquals(minutesLeft(departure), text(widgetId, R.id.wgt_countdown_minutes));
        } finally {
            // Restores the zone even on failure, because the default zone is shared by later tests
            // in the same JVM.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bottomNavigationWidgetTakesTheChosenTheme() {
        int widgetId = shadowOf(widgets()).createWidget(BottomNavigationWidgetProvider.class, R.layout.widget_bottom_navigation);
        BottomNavigationWidgetConfigureActivity activity = Robolectric.buildActivity(BottomNavigationWidgetConfigureActivity.class,
                configureIntent(BottomNavigationWidgetConfigureActivity.class, widgetId)).setup().get();
        StartFlow.settle(200);
        // The configure activity shows the theme dialog by itself; it is found by its class-name
        // tag.
        BottomNavigationWidgetThemeChoiceDialog dialog = (BottomNavigationWidgetThemeChoiceDialog) activity
                .getSupportFragmentManager().findFragmentByTag(BottomNavigationWidgetThemeChoiceDialog.class.getName());
        dialog.getDialog().findViewById(R.id.wdt_btm_navi_theme_dark).performClick();
        StartFlow.settle(200);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The dark choice is stored per widget id.
        assertTrue(BottomNavigationWidgetProvider.isDarkTheme(activity, widgetId));

        // each button opens the main screen on its item
        shadowOf(widgets()).getViewFor(widgetId).findViewById(R.id.wgt_btm_navi_timetable).performClick();
        // Clicking the widget button starts TopActivity, which the shadow application records.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), started.getComponent().getClassName());
    }
}
