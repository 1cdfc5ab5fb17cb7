/*
 * Provides static helpers over timetable item lists. findCurrentPosition picks the row to scroll
 * to or highlight, findNextTrains turns a RouteDetail into card data for upcoming departures, and
 * buildBaseDate supplies the search reference time. The lists come from TimetableParser with hour
 * header rows inserted, and both list helpers skip those rows.
 */
package com.sysazo.ui.fragment.contents.timetable;

import android.text.TextUtils;

import com.sysazo.ui.fragment.contents.daily.model.TimetableCardData;
import com.sysazo.ui.fragment.contents.daily.model.TimetableCardOneTrainData;
import com.sysazo.ui.fragment.contents.timetable.data.RouteDetail;
import com.sysazo.ui.fragment.contents.timetable.data.TimetableItem;
import com.sysazo.util.ColorUtil;
import com.sysazo.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 時刻表の一覧を扱うユーティリティ.
 */
public final class TimetableUtil {

    private TimetableUtil() {
    }

    /**
     * 表示を合わせる位置を探す.<br>
     * 列車IDが指定されていればその列車の位置、なければ時刻キー(HHmm)以降に出る最初の列車の位置.
     *
     * @return 位置. 該当する列車がなければ-1（一覧の末尾）
     */
    public static int findCurrentPosition(List<TimetableItem> items, String timeKey, String trainId) {
        if (items == null) {
            return -1;
        }
        // A matching ID wins over the time; a null or empty ID, or one that is not found, falls
        // through to the time search.
        if (trainId != null && trainId.length() > 0) {
            for (int i = 0; i < items.size(); i++) {
                TimetableItem item = items.get(i);
                if (!item.isHeader() && trainId.equals(item.getTrainId())) {
                    return i;
                }
            }
        }
        if (timeKey == null) {
            return -1;
        }
        // Plain string comparison works because keys are four-digit HHmm. For timeKey 0715, a
        // train at 0712 is skipped and one at 0720 is returned; header rows are never returned.
        for (int i = 0; i < items.size(); i++) {
            TimetableItem item = items.get(i);
            if (!item.isHeader() && item.getTimeKey().compareTo(timeKey) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 時刻表の日(dayKey)の列車のうち、now(エポックミリ秒)以降に出る先頭のcount本.
     * デイリーの時刻表カードとカウントダウンウィジェットが使う.
     */
    public static TimetableCardData findNextTrains(RouteDetail timetable, long now, int count) {
        TimetableCardData data = new TimetableCardData();
        data.setDirection(timetable.getUpdown());
        // Starts empty, so a day with no matching trains yields a card with an empty list rather
        // than null.
        data.timetableDataList = new ArrayList<TimetableCardOneTrainData>();
        RouteDetail.RouteHeader header = timetable.getRouteHeader();
        List<TimetableItem> trains;
        // Saturday and Holiday pick their own lists; any other day type falls back to the weekday
        // trains.
        switch (TimeTableResultFragment.DayType.fromKey(timetable.getDayKey())) {
            case Saturday:
                trains = header.getSaturdayTrains();
                break;
            case Holiday:
                trains = header.getHolidayTrains();
                break;
            default:
                trains = header.getWeekdayTrains();
                break;
        }
        for (TimetableItem item : trains) {
            // Headers get null. For trains, date, hour and minute concatenate to yyyyMMddHHmm: the
            // date followed by "07" and "05" for a 07:05 train.
            Date departure = item.isHeader() ? null : DateUtil.parseDate(item.getDate() + item.getHour() + item.getMinute(),
                    DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm.getPattern());
            // Departures earlier than now, or ones that could not be parsed, are skipped. Once
            // count entries are kept no more are added, so with the list in time order this keeps
            // the first count upcoming trains. A count of 0 or less gives none.
            if (departure != null && departure.getTime() >= now && data.timetableDataList.size() < count) {
                data.timetableDataList.add(new TimetableCardOneTrainData(header.getNodeId(), header.getRailId(),
                        item.getUpDown(), departure.getTime(), item.getTrainType(), ColorUtil.parseColor(header.getLineColor()),
                        !TextUtils.isEmpty(item.getFirstStopMark()), item.getArrivalStationName(), item.getCongestionLevel()));
            }
        }
        return data;
    }

    /**
     * 検索の基準日時(yyyyMMddHHmm). 日時の指定（yyyyMMddHHmm）がなければ現在時刻.<br>
     * 基準（出発・到着・始発・終電）は表示側で使うため、ここでは日時を変えない.
     */
    public static String buildBaseDate(int basisType, String dateTime) {
        if (dateTime == null || dateTime.length() == 0) {
            // Null and empty are treated alike.
            return DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm);
        }
        return dateTime;
    }

    /**
     * {@link #buildBaseDate(int, String)}と同じ基準日時(yyyyMMddHHmm).
     */
    public static String formatBasisDateTime(String dateTime, int basisType) {
        // Gives the same result with the arguments in the other order.
        return buildBaseDate(basisType, dateTime);
    }
}
