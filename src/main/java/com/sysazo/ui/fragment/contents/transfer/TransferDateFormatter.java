/*
 * Builds display strings for transfer search conditions. formatDateTime joins a localized date, an
 * optional time and an optional basis label. parseBasis maps the numeric basis string onto a
 * BasisType. buildRouteTitle fills a string resource with the start and goal names.
 */
package com.sysazo.ui.fragment.contents.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.sysazo.search.condition.BasisType;
import com.sysazo.local.nttransfer.R;
import com.sysazo.util.DateUtil;

import java.util.Calendar;

/**
 * 検索条件の日時・経路名の表示文字列.
 */
public final class TransferDateFormatter {

    private TransferDateFormatter() {
    }

    /**
     * 日時に基準（出発・到着・始発・終電）を付けた表示. 例: "12月16日(水) 9:30 出発"
     *
     * @param dateTime   type の形式の日時
     * @param basisValue BasisType の値の文字列. 読めなければ基準を付けない
     * @param flags      DateUtils.formatDateTime のフラグ（日付部分）
     * @return dateTime が読めなければ空文字
     */
    public static String formatDateTime(Context context, String dateTime, String basisValue,
            DateUtil.DateFormatType type, int flags) {
        // An empty dateTime is never parsed, and an unparseable one also ends with an empty
        // string.
        Calendar calendar = TextUtils.isEmpty(dateTime) ? null : DateUtil.parseCalendar(dateTime, type);
        if (calendar == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(DateUtils.formatDateTime(context, calendar.getTimeInMillis(), flags));
        BasisType basis = parseBasis(basisValue);
        // 始発・終電は時刻を出さない
        if (basis != BasisType.FIRST && basis != BasisType.LAST) {
            builder.append(' ').append(DateUtil.formatTime(context, calendar));
        }
        if (basis != null) {
            builder.append(' ').append(context.getString(basis.getTextResId()));
        }
        return builder.toString();
    }

    /**
     * 経路名 "出発駅 → 到着駅".
     */
    public static String buildRouteTitle(Context context, TransferSearchData searchData) {
        // A null node gives an empty name, so the resource never receives null.
        String start = searchData.getStartNode() != null ? searchData.getStartNode().getName() : "";
        String goal = searchData.getGoalNode() != null ? searchData.getGoalNode().getName() : "";
        return context.getString(R.string.trn_route_title, start, goal);
    }

    private static BasisType parseBasis(String basisValue) {
        if (TextUtils.isEmpty(basisValue)) {
            return null;
        }
        try {
            // The number is matched against each BasisType's getValue, not its ordinal. A number
            // with no matching type returns null, just like non-numeric text.
            int value = Integer.parseInt(basisValue);
            for (BasisType type : BasisType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
        } catch (NumberFormatException e) {
            // 基準なし
        }
        return null;
    }
}
