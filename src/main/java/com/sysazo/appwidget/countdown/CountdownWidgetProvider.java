/*
 * For each countdown widget, shows the station, rail and direction saved by the settings screen
 * under keys prefixed with the widget id, then fetches that timetable and fills in the next
 * departure and minutes left. Each updateWidget draws the static texts and tap intent at once and
 * schedules an update broadcast for the start of the next minute. It then starts an asynchronous
 * search whose callback parses the result into a RouteDetail and redraws the widget. A saved
 * bookmark key takes precedence over the station settings, both for the URL fetched and for the
 * intent that opens the timetable.
 */
package com.sysazo.appwidget.countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.sysazo.appwidget.countdown.ui.SelectStationActivity;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.fragment.contents.bookmark.Bookmark;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkCategory;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkRegistrar;
import com.sysazo.ui.fragment.contents.bookmark.BookmarkStore;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardOneTrainData;
import com.sysazo.ui.fragment.contents.timetable.TimetableUtil;
import com.sysazo.ui.fragment.contents.timetable.data.RailItem;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableParser;
import com.sysazo.util.DateUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * カウントダウンウィジェット. 設定画面(SelectStationActivity)で選んだ時刻表(駅の路線と方面, またはブックマーク)の
 * 次の発車と残り分を表示し, 毎分描き直す. タップでその時刻表を開く.
 */
public class CountdownWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Settings are stored as "<id>_<name>" keys, so removing every key that starts with the id
        // plus an underscore clears one widget; the underscore keeps widget 1 from clearing widget
        // 12's keys.
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (int appWidgetId : appWidgetIds) {
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(appWidgetId + "_")) {
                    editor.remove(key);
                }
            }
        }
        editor.apply();
    }

    /**
     * 保存された設定でウィジェットを描き直す. 時刻表を取得して次の発車を描き、次の分の描き直しを予約する.
     * 未設定のウィジェットは何もしない.
     */
    public static void updateWidget(Context context, final int appWidgetId) {
        Intent intent = createTimetableIntent(context, appWidgetId);
        // A widget with neither a bookmark key nor a node id counts as not set up, so nothing is
        // drawn and no minute alarm is scheduled, which ends the refresh loop for it.
        if (intent == null) {
            return;
        }
        // The application context is used for the alarm, the search and the callback, all of which
        // outlive this call.
        final Context appContext = context.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_countdown);
        views.setTextViewText(R.id.wgt_countdown_station, preferences.getString(appWidgetId + "_station_name", ""));
        String railName = preferences.getString(appWidgetId + "_rail_name", null);
        views.setTextViewText(R.id.wgt_countdown_rail, railName == null ? ""
                : context.getString(R.string.wgt_countdown_rail_format, railName,
                preferences.getString(appWidgetId + "_destination", "")));
        views.setOnClickPendingIntent(R.id.wgt_countdown_root, PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Drawn before the search so station and rail appear even if the fetch fails or never
        // returns; this replaces the whole view, so the departure fields show the layout's
        // defaults until the callback redraws them.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

        // The alarm fires at the next whole minute: e.g. at 10:00:42 the time in ms divided by
        // 60000 and rounded down, plus one, times 60000 gives 10:01:00. Request code appWidgetId
        // keeps one pending broadcast per widget, so each update replaces the previous alarm
        // instead of adding one. RTC does not wake the device, so the alarm is delivered when the
        // device next wakes.
        Intent update = new Intent(appContext, CountdownWidgetProvider.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
        ((AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                (System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS + 1) * DateUtils.MINUTE_IN_MILLIS, PendingIntent.getBroadcast(appContext, appWidgetId, update,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The URL is built after the alarm is set, so a widget whose URL cannot be built still
        // keeps ticking.
        URL url = createTimetableUrl(appContext, appWidgetId);
        if (url == null) {
            return;
        }
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                TimetableParser.parse(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Any value other than a RouteDetail, including null, leaves the widget as drawn
                // above.
                if (!(result.getValue() instanceof RouteDetail)) {
                    return;
                }
                long now = System.currentTimeMillis();
                List<TimetableCardOneTrainData> trains = TimetableUtil.findNextTrains((RouteDetail) result.getValue(), now, 1)
                        .timetableDataList;
                if (trains.isEmpty()) {
                    views.setTextViewText(R.id.wgt_countdown_departure, appContext.getString(R.string.tmt_result_no_data_text));
                    views.setTextViewText(R.id.wgt_countdown_minutes, "");
                } else {
                    TimetableCardOneTrainData train = trains.get(0);
                    views.setTextViewText(R.id.wgt_countdown_departure,
                            DateUtil.format(train.getDatetime(), DateUtil.DateFormatType.DATETIME_HH_mm) + " "
                                    + appContext.getString(R.string.common_arrival_station, train.getArrivalStationName()));
                    // Minutes left are truncated toward zero: a train leaving 150 seconds from now
                    // shows 2, and one under a minute away shows 0.
                    views.setTextViewText(R.id.wgt_countdown_minutes, appContext.getString(R.string.wgt_countdown_minutes_left,
                            (int) ((train.getDatetime() - now) / DateUtils.MINUTE_IN_MILLIS)));
                }
                // The RemoteViews built before the search are reused, so station, rail and the tap
                // intent stay set when the departure texts are added.
                AppWidgetManager.getInstance(appContext).updateAppWidget(appWidgetId, views);
            }

            // Cancellation, failures and contents errors are ignored; the widget keeps its earlier
            // drawing and the minute alarm tries again.
            @Override
            public void onSearchCancel() {
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
            }
        });
        searcher.search(appContext, url);
    }

    /**
     * @return ウィジェットの時刻表を取得するURL, 時刻表が決まらなければnull
     */
    private static URL createTimetableUrl(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        try {
            // Bookmark path: the saved route detail's header supplies the search condition and
            // destination, and the detail supplies the direction. A missing bookmark, unparsable
            // data or a missing header gives null, so no fetch happens.
            String bookmarkKey = preferences.getString(appWidgetId + "_bookmark_key", null);
            if (!TextUtils.isEmpty(bookmarkKey)) {
                Bookmark bookmark = BookmarkStore.find(context, BookmarkCategory.TIMETABLE_BOOKMARK, bookmarkKey);
                RouteDetail saved = bookmark == null ? null : BookmarkRegistrar.parseRouteDetail(bookmark.getJsonData());
                if (saved == null || saved.getRouteHeader() == null) {
                    return null;
                }
                return UrlBuilder.createTimetableUrl(BookmarkRegistrar.createSearchCondition(saved.getRouteHeader(), null),
                        saved.getUpdown(), saved.getRouteHeader().getDestination(), null, null, bookmark);
            }
            // Station path builds a RailItem from the saved node, station name, rail id and rail
            // name; any missing setting is passed as null.
            return UrlBuilder.createTimetableUrl(new RailItem(preferences.getString(appWidgetId + "_node_id", null),
                    preferences.getString(appWidgetId + "_station_name", null),
                    preferences.getString(appWidgetId + "_rail_id", null),
                    preferences.getString(appWidgetId + "_rail_name", null), null),
                    preferences.getString(appWidgetId + "_updown", null),
                    preferences.getString(appWidgetId + "_destination", null), null, null, null);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * @return ウィジェットの時刻表を開くIntent, 未設定ならnull
     */
    public static Intent createTimetableIntent(Context context, int appWidgetId) {
        SharedPreferences preferences = context.getSharedPreferences(SelectStationActivity.PREF_NAME, Context.MODE_PRIVATE);
        Intent intent = new Intent(context, TimetableFunctionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The bookmark key wins; without it a node id is required, and its absence marks the
        // widget as unconfigured, which updateWidget relies on to skip drawing.
        String bookmarkKey = preferences.getString(appWidgetId + "_bookmark_key", null);
        if (!TextUtils.isEmpty(bookmarkKey)) {
            return intent.putExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY", bookmarkKey);
        }
        String nodeId = preferences.getString(appWidgetId + "_node_id", null);
        if (TextUtils.isEmpty(nodeId)) {
            return null;
        }
        Uri uri = new Uri.Builder().scheme("timetable").authority("widget")
                .appendQueryParameter("sCode", nodeId)
                .appendQueryParameter("sName", preferences.getString(appWidgetId + "_station_name", null))
                .appendQueryParameter("rCode", preferences.getString(appWidgetId + "_rail_id", null))
                .appendQueryParameter("rName", preferences.getString(appWidgetId + "_rail_name", null))
                .appendQueryParameter("updown", preferences.getString(appWidgetId + "_updown", null))
                .appendQueryParameter("destination", preferences.getString(appWidgetId + "_destination", null))
                .build();
        return intent.setData(uri);
    }
}
