/*
 * Decides whether a dress-up item is still usable and where its files go. isExpired compares the
 * current time with an expiry parsed through DateUtil. isLatestVersion compares the item's
 * required version with this app's version, read through CarrierUtils. getResourceDirectoryPath
 * places each item under one folder in the app's internal files directory.
 */
package com.sysazo.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;

/**
 * 着せ替えアイテムの期限・対応バージョン・保存先.
 */
public final class DressItemUtils {

    private static final String RESOURCE_DIRECTORY = "dressup";

    private DressItemUtils() {
    }

    /**
     * 有効期限(yyyyMMdd はその日の終わりまで, yyyyMMddHHmmss はその時刻まで)を過ぎたか.
     *
     * @return 期限を過ぎていればtrue, 期限が無いか読めなければfalse
     */
    public static boolean isExpired(Context context, String expirationDate) {
        if (TextUtils.isEmpty(expirationDate)) {
            return false;
        }
        // The full timestamp is tried first. A date-only string fails that strict parse and falls
        // through to yyyyMMdd.
        Calendar limit = DateUtil.parseCalendar(expirationDate, DateUtil.DateFormatType.DATETIME_yyyyMMddHHmmss);
        if (limit == null) {
            limit = DateUtil.parseCalendar(expirationDate, DateUtil.DateFormatType.DATETIME_yyyyMMdd);
            if (limit == null) {
                return false;
            }
            // Moves a date-only limit to the next midnight so the whole day stays valid;
            // "20240131" expires at 2024-02-01 00:00.
            limit.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Expired once the current time is at or after the limit, so reaching the exact limit
        // counts as expired.
        return !Calendar.getInstance().before(limit);
    }

    /**
     * アイテムが求めるアプリのバージョン(例 "0.5.40")を, このアプリが満たすか.
     *
     * @return 満たせばtrue, バージョンが無ければtrue
     */
    public static boolean isLatestVersion(Context context, String version) {
        if (TextUtils.isEmpty(version)) {
            return true;
        }
        // True when the required version is not newer than the app's. For example, required
        // "0.5.40" against app "0.5.4" compares 40 with 4, returns 1 and gives false. An
        // unreadable app version is "", which compares as 0.
        return compareVersion(version, CarrierUtils.getAppVersion(context)) <= 0;
    }

    /**
     * Compares dot-separated parts as numbers, so "1.10" is greater than "1.9". Missing parts
     * count as 0, so "1.2" equals "1.2.0".
     */
    private static int compareVersion(String left, String right) {
        String[] a = left.split("\\.");
        String[] b = right.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * A non-numeric part such as "beta" counts as 0 instead of throwing.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return アイテムの展開先ディレクトリのパス
     */
    public static String getResourceDirectoryPath(Context context, String productId) {
        // Gives filesDir/dressup/productId as an absolute path; no directory is created here.
        return new File(new File(context.getFilesDir(), RESOURCE_DIRECTORY), productId).getAbsolutePath();
    }
}
