/*
 * Reads a start station, goal station and optional time from free text on a new thread. ROUTE
 * splits the text into start, goal and trailing text, TIME reads hour, minute and an arrival or
 * departure marker, and each name is looked up in the local station provider. Each normal return
 * path of analyze posts exactly one listener callback through a main-looper Handler, so results
 * arrive on the UI thread. Each search call starts its own thread, and concurrent calls are not
 * coordinated.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysazo.provider.localstation.LocalStationDBProvider;
import com.sysazo.provider.localstation.LocalStationSchema;
import com.sysazo.search.condition.BasisType;
import com.sysazo.ui.fragment.contents.datetime.DateTimeCondition;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章（例: 「東京から新大阪 9時30分着」）から出発駅・到着駅・日時を読み取る.
 * 駅名は端末の駅データベースで引く. 結果は UI スレッドで通知する.
 */
public class TransferSearcher {

    /**
     * 読み取り結果の通知.
     */
    public interface SearchListener {

        /** 入力が空 */
        void onInputError();

        /** 出発・到着を読み取れない */
        void onAnalyzeError();

        /**
         * @param dateTime             読み取れなければ null
         * @param isStationParseError  駅名を駅データベースで見つけられなかった場合 true
         */
        void onSearchResult(NodeData startStation, NodeData goalStation, DateTimeCondition dateTime,
                boolean isStationParseError);
    }

    /**
     * Group 1 is the start, taken lazily up to the first から, → or -. Group 2 is the goal before an
     * optional まで, へ or 行き. Group 3 is whatever follows whitespace. For example, "東京から新大阪 9時30分着"
     * gives "東京", "新大阪" and "9時30分着". A hyphen inside a name therefore splits at the first hyphen.
     */
    private static final Pattern ROUTE = Pattern.compile("^\\s*(.+?)\\s*(?:から|→|-)\\s*(.+?)\\s*(?:まで|へ|行き)?(?:\\s+(.*))?$");

    /**
     * Captures a 1–2 digit hour followed by 時 or ':', an optional 1–2 digit minute with optional
     * 分, and an optional marker. "9:30発" gives 9, 30 and 発; "9時" leaves the minute group null.
     */
    private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?:時|:)(?:(\\d{1,2})分?)?\\s*(発|着|出発|到着)?");

    private final Context context;

    private final SearchListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TransferSearcher(Context context, SearchListener listener) {
        // Only the application context is kept, so the background thread does not keep the
        // caller's context reachable.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void search(final String keyword) {
        // Runs the database lookups off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                analyze(keyword);
            }
        }).start();
    }

    private void analyze(String keyword) {
        // Input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInputError();
                }
            });
            return;
        }
        Matcher route = ROUTE.matcher(keyword);
        // matches() requires the whole text to fit, so text without a separator is an analysis
        // error.
        if (!route.matches()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAnalyzeError();
                }
            });
            return;
        }
        String startName = route.group(1);
        String goalName = route.group(2);
        String rest = route.group(3);
        // 時刻が駅名の後ろに空白なしで続く場合
        Matcher goalTime = TIME.matcher(goalName);
        if (rest == null && goalTime.find() && goalTime.start() > 0) {
            rest = goalName.substring(goalTime.start());
            goalName = goalName.substring(0, goalTime.start()).trim();
        }
        NodeData foundStart = findStation(startName);
        NodeData foundGoal = findStation(goalName);
        // Names not found are still reported, with a null node id, and the flag is set; the search
        // is not aborted.
        final boolean stationError = foundStart == null || foundGoal == null;
        final NodeData start = foundStart != null ? foundStart : new NodeData(startName, null);
        final NodeData goal = foundGoal != null ? foundGoal : new NodeData(goalName, null);
        // parseTime can also return null, so dateTime is null both with no trailing text and with
        // an unreadable time.
        final DateTimeCondition dateTime = rest != null ? parseTime(rest) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSearchResult(start, goal, dateTime, stationError);
            }
        });
    }

    private DateTimeCondition parseTime(String text) {
        Matcher matcher = TIME.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        // The pattern allows at most two digits, so parseInt cannot overflow, and values are never
        // negative. "25時" fails the range check and gives null.
        int hour = Integer.parseInt(matcher.group(1));
        int minute = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 0;
        if (hour > 23 || minute > 59) {
            return null;
        }
        String suffix = matcher.group(3);
        // "着" is in both 着 and 到着, which give ARRIVAL; 発, 出発 or no marker give DEPARTURE.
        BasisType basis = suffix != null && suffix.contains("着") ? BasisType.ARRIVAL : BasisType.DEPARTURE;
        // Starts from now and adds a day if 明日 appears anywhere in the text. Only hour and minute
        // are set, so seconds and milliseconds stay those of the current time.
        Calendar calendar = Calendar.getInstance();
        if (text.contains("明日")) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return new DateTimeCondition(calendar, basis);
    }

    private NodeData findStation(String name) {
        // One trailing 駅 is stripped so "東京駅" matches "東京". The match is exact, and only the first
        // row is used when several match.
        String trimmed = name.endsWith("駅") ? name.substring(0, name.length() - 1) : name;
        Uri uri = Uri.withAppendedPath(LocalStationDBProvider.getContentUri(), LocalStationSchema.TABLE_STATION);
        Cursor cursor = context.getContentResolver().query(uri, null, LocalStationSchema.COLUMN_NAME + " = ?",
                new String[] {trimmed}, null);
        // A null cursor is treated as not found.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new NodeData(
                    cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_NODE_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LONGITUDE_MS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_LATITUDE_MS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(LocalStationSchema.COLUMN_KANA)));
        } finally {
            // Runs on every path, including the early return when no row matches.
            cursor.close();
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
