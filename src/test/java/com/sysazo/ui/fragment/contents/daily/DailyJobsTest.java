/*
 * Runs the daily feature's main flows under Robolectric with a tall screen qualifier and the
 * StubServerRule built withAppData. The flows are: registering a route through the tutorial,
 * reading the cards on the daily page, swapping direction, deleting a card, and the members-only
 * my route screen with its reminder alarm. Cards are found by their text: texts flattens a view
 * tree into one string with '|' after each child, and card picks the recycler row whose text
 * contains a title. One test moves the default time zone so that local time is noon. tearDown
 * restores the zone kept in a field, because the default zone is process-wide.
 */
package com.sysazo.ui.fragment.contents.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.local.nttransfer.R;
import com.sysazo.ui.activity.DailyTutorialActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.StartFlow;
import com.sysazo.ui.activity.StubServerRule;
import com.sysazo.ui.activity.TopActivity;
import com.sysazo.ui.activity.WeatherFunctionActivity;
import com.sysazo.ui.activity.intent.ActivityIntentBuilder;
import com.sysazo.ui.base.page.PageManager;
import com.sysazo.ui.fragment.contents.account.MemberInducementFragment;
import com.sysazo.ui.fragment.contents.daily.repository.CardRepository;
import com.sysazo.ui.fragment.contents.daily.tutorial.DailyTutorialCardSelectFragment;
import com.sysazo.ui.fragment.contents.myroute.MyRouteFragment;
import com.sysazo.util.NavigationItems.NavigationItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The h2000dp qualifier gives the screen a height of 2000dp, so more recycler rows are laid out at
 * once; card can only search rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DailyJobsTest {

    /**
     * Built with withAppData rather than the plain constructor, so these tests start with the
     * application's data already in place.
     */
    @Rule public final StubServerRule server = StubServerRule.withAppData();
    private Context context;

    /**
     * Captured when the test instance is created, before any test replaces the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Puts the saved zone back after every test, including one that fails partway through, so
        // the noon zone cannot affect later tests.
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StartFlow.provideBoundServices();
    }

    /** Makes the test's account a member through the setting the account flow writes. */
    private void becomeMember() {
        // Marks the account as enabled with an id. myRouteIsForMembersAndShowsTheirRoute opens the
        // same intent before and after this call, so only these preferences change the page shown.
        context.getSharedPreferences("pref_account", Context.MODE_PRIVATE).edit()
                .putBoolean("account_enabled", true).putString("account_id", "day-test").commit();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Settles for 3000 before returning, longer than the waits after single taps, before the
        // caller reads the page.
        StartFlow.settle(3000);
        return activity;
    }

    /** The card of the recycler view whose texts hold the title. */
    private static View card(Activity activity, String title) {
        // Only children that are currently laid out are scanned. The method returns the matching
        // row's first child, which is the view the tests click, and throws an AssertionError
        // naming the title when no row matches.
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static String texts(View view) {
        // A TextView gives its own text. A ViewGroup gives each child's text followed by '|',
        // collected recursively, and any other view gives an empty string; for example, a row
        // holding texts A and B gives A|B|.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return text.toString();
    }

    /** The timetable card lists the next three trains (to the terminal pattern) from noon on, in order. */
    private static void assertNextDepartures(Activity activity, String terminal) {
        String shown = texts(card(activity, "時刻表"));
        // The terminal text is placed directly into the regular expression, and group 1 captures
        // the HH:mm departure time.
        Matcher train = Pattern.compile("(\\d\\d:\\d\\d) 普通 " + terminal).matcher(shown);
        // The first match must fall at or after 12:00 and before 12:20. Plain string comparison
        // orders the times correctly because they are zero-padded HH:mm.
        assertTrue(shown, train.find() && train.group(1).compareTo("12:00") >= 0 && train.group(1).compareTo("12:20") < 0);
        // find continues from the end of the previous match, so the two further departures are
        // taken in display order, and each must be later than the one before it.
        for (int i = 1; i < 3; i++) {
            String before = train.group(1);
            assertTrue(shown, train.find() && train.group(1).compareTo(before) > 0);
        }
    }

    @Test
    public void tutorialRegistersMyRouteAndDailyPageShowsAndSwapsIt() {
        // a zone where it is now noon, for the app and the stand-in alike, so that trains still run
        long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 - utcMinute) * 60000, "noon"));
        becomeMember();
        TopActivity top = open(TopActivity.class, ActivityIntentBuilder.create(context).createIntent());
        top.findViewById(NavigationItem.DAILY.getId()).performClick();
        StartFlow.settle(300);
        // the daily tab's first page is a single button, which says what it does
        assertTrue(((TextView) top.findViewById(R.id.daily_tutorial_top_button)).getText().length() > 0);
        top.findViewById(R.id.daily_tutorial_top_button).performClick();
        StartFlow.settle(3000);
        // a second tap starts the tutorial once more, and only once
        Intent first = shadowOf(top).getNextStartedActivity();
        top.findViewById(R.id.daily_tutorial_top_button).performClick();
        StartFlow.settle(3000);
        assertNotNull(shadowOf(top).getNextStartedActivity());
        assertNull(shadowOf(top).getNextStartedActivity());

        // the registered my routes and the commuter pass are offered
        DailyTutorialActivity tutorial = open(DailyTutorialActivity.class, first);
        List<String> offered = StartFlow.visibleTexts(tutorial);
        // All five names must appear among the texts on the route choice page; the full list goes
        // into the failure message.
        assertTrue(offered.toString(), offered.containsAll(java.util.Arrays.asList("浦和", "東京", "新宿", "横浜", "京浜東北線")));
        ((ViewGroup) tutorial.findViewById(R.id.daily_tutorial_select_registered_myroute_card_area)).getChildAt(0)
                .findViewById(R.id.daily_tutorial_select_route_card_view).performClick();
        // Picking the first registered my route card leads straight to the card pick page.
        StartFlow.settle(3000);
        assertTrue(PageManager.getCurrentPage(tutorial) instanceof DailyTutorialCardSelectFragment);
        ((ViewGroup) tutorial.findViewById(R.id.daily_tutorial_select_card_add_area)).getChildAt(3)
                .findViewById(R.id.daily_tutorial_select_route_card_view).performClick();
        // Adds the offered card at child index 3 before finishing; the daily page below is then
        // expected to show the 天気 and 混雑 cards.
        tutorial.findViewById(R.id.daily_tutorial_next_button).performClick();

        // The tutorial's next started intent reopens TopActivity, which is expected to land on
        // DailyFragment.
        TopActivity daily = open(TopActivity.class, shadowOf(tutorial).getNextStartedActivity());
        assertTrue(PageManager.getCurrentPage(daily) instanceof DailyFragment);
        TextView start = (TextView) daily.findViewById(R.id.daily_top_start_station);
        TextView goal = (TextView) daily.findViewById(R.id.daily_top_goal_station);
        assertEquals("浦和", start.getText().toString());
        assertEquals("東京", goal.getText().toString());
        assertTrue(texts(card(daily, "時刻表")).contains("浦和"));
        // In the GOING direction, the trains toward the 横浜行 terminal are listed.
        assertNextDepartures(daily, "横浜行");
        // The pattern starts and ends with .* because matches has to cover the whole flattened
        // string; it requires the route followed by a departure time and an arrival time.
        assertTrue(texts(card(daily, "マイルート")), texts(card(daily, "マイルート")).matches(".*浦和→東京 \\d\\d:\\d\\d発 \\d\\d:\\d\\d着.*"));

        // the weather card opens the forecast of both ends
        card(daily, "天気").performClick();
        // Tapping the weather card starts another activity rather than changing the page, so the
        // test checks the intent's component.
        Intent toWeather = shadowOf(daily).getNextStartedActivity();
        assertEquals(WeatherFunctionActivity.class.getName(), toWeather.getComponent().getClassName());
        WeatherFunctionActivity weather = open(WeatherFunctionActivity.class, toWeather);
        assertTrue(PageManager.getCurrentPage(weather) instanceof DailyWeatherForecastFragment);
        assertTrue(StartFlow.visibleTexts(weather).toString(), StartFlow.visibleTexts(weather).contains("東京"));

        // a congestion alert card opens the hourly prediction graph
        card(daily, "混雑").performClick();
        // The congestion card changes the page inside the same daily activity; it does not start a
        // new one.
        StartFlow.settle(1000);
        assertTrue(PageManager.getCurrentPage(daily) instanceof DailyCongestionPredictionGraphTabFragment);
        assertNotNull(daily.findViewById(R.id.daily_congestion_prediction_graph_view));
        String timeZone = ((TextView) daily.findViewById(R.id.congestion_prediction_graph_time_zone)).getText().toString();
        // The label must read as a one-hour span of whole hours, such as 08:00〜09:00.
        assertTrue(timeZone, timeZone.matches("\\d\\d:00〜\\d\\d:00"));
        daily.onBackPressed();
        StartFlow.settle(2000);
        // The start view is looked up again after going back instead of reusing the earlier
        // reference, and this fresh view is the one the swap check reads.
        start = (TextView) daily.findViewById(R.id.daily_top_start_station);

        // swapping shows the returning route and is kept for the next launch
        daily.findViewById(R.id.daily_top_change_button).performClick();
        StartFlow.settle(2000);
        assertEquals("東京", start.getText().toString());
        assertEquals(daily.getString(R.string.daily_top_route_returning),
                ((TextView) daily.findViewById(R.id.direction_text)).getText().toString());
        // A new CardRepository reads the direction back from storage, which shows that the swap
        // was saved and not just kept in memory.
        assertEquals(Direction.RETURNING, new CardRepository(context).getSavedDirection());
        // After the swap, the timetable lists trains toward the 大宮行 terminal, the other end of the
        // line.
        assertNextDepartures(daily, "大宮行");
        assertTrue(texts(card(daily, "マイルート")), texts(card(daily, "マイルート")).matches(".*東京→浦和 \\d\\d:\\d\\d発 \\d\\d:\\d\\d着.*"));

        // settings: deleting a card and saving keeps the rest for the direction
        int cards = new CardRepository(context).getCards(Direction.RETURNING).size();
        shadowOf(daily).clickMenuItem(R.id.menu_daily_setting);
        FragmentActivity settings = open(com.sysazo.ui.activity.DailySettingsActivity.class,
                shadowOf(daily).getNextStartedActivity());
        settings.findViewById(R.id.daily_settings_delete_change_settings).performClick();
        StartFlow.settle(500);
        ((ViewGroup) settings.findViewById(R.id.daily_card_settings_recyclerview)).getChildAt(0)
                .findViewById(R.id.daily_card_settings_item_delete).performClick();
        // The delete control in row 0 removes that row from the list, and pressing save afterwards
        // writes the remaining cards for RETURNING.
        StartFlow.settle(300);
        settings.findViewById(R.id.daily_card_settings_button).performClick();
        // Exactly one card fewer must remain for the RETURNING direction.
        assertEquals(cards - 1, new CardRepository(context).getCards(Direction.RETURNING).size());
        assertEquals(TopActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myRouteIsForMembersAndShowsTheirRoute() {
        // One intent serves both openings, so membership comes only from the preferences written
        // in between.
        Intent intent = new Intent(context, MyRouteActivity.class);
        MyRouteActivity guest = open(MyRouteActivity.class, intent);
        // Without the account preferences, the page shown is MemberInducementFragment instead of
        // the route.
        assertTrue(PageManager.getCurrentPage(guest) instanceof MemberInducementFragment);

        becomeMember();
        MyRouteActivity member = open(MyRouteActivity.class, intent);
        assertTrue(PageManager.getCurrentPage(member) instanceof MyRouteFragment);
        List<String> shown = StartFlow.visibleTexts(member);
        assertTrue(shown.toString(), shown.contains("浦和") && shown.contains("東京"));
        assertNotNull(member.getRouteItems());
        // The member's route list must hold exactly two items.
        assertEquals(2, member.getRouteItems().size());

        // 帰り searches from the goal home, 行き goes out again; the heading names both ends
        member.findViewById(R.id.my_route_radio_return).performClick();
        StartFlow.settle(2000);
        assertEquals("東京→浦和", startGoal(member));
        shown = StartFlow.visibleTexts(member);
        // The last occurrence of 東京 must come before the last occurrence of 浦和 in the shown texts,
        // which shows the result runs toward 浦和.
        assertTrue(shown.toString(), shown.lastIndexOf("東京") < shown.lastIndexOf("浦和"));
        member.findViewById(R.id.my_route_radio_go).performClick();
        StartFlow.settle(2000);
        assertEquals("浦和→東京", startGoal(member));
        shown = StartFlow.visibleTexts(member);
        assertTrue(shown.toString(), shown.lastIndexOf("浦和") < shown.lastIndexOf("東京"));

        // settings hub -> time reminder: on schedules the daily push at the saved 7:00
        shadowOf(member).clickMenuItem(R.id.menu_my_route_settings);
        StartFlow.settle(500);
        member.findViewById(R.id.my_page_settings_remind_notification_settings).performClick();
        StartFlow.settle(500);
        // The first tap turns the reminder on, and the alarm is expected at 7:00.
        member.findViewById(R.id.my_route_push_setting_layout).performClick();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // triggerAtTime is read in the default zone, so the hour checked is local time.
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        // The alarm must repeat once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
        // A second tap turns the reminder off, after which no alarm remains scheduled.
        member.findViewById(R.id.my_route_push_setting_layout).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    /**
     * Joins the start and goal heading texts with →, for example 浦和→東京.
     */
    private static String startGoal(Activity page) {
        return ((TextView) page.findViewById(R.id.transfer_result_summary_heading_start_text)).getText() + "→"
                + ((TextView) page.findViewById(R.id.transfer_result_summary_heading_goal_text)).getText();
    }
}
