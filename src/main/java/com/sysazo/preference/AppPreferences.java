/*
 * Stores app-wide state as static getters and setters over one preference file: the stored version
 * code, first-launch and version-up flags, EULA consent, one-time "shown" flags for shortcuts and
 * introductions, a daily launch date and two counters. Boolean keys go through the private get and
 * put helpers, while ints and strings call PreferenceHelper directly with the same file name.
 * Nothing is cached in this class, so every getter reads the file again on each call. The counter
 * methods depend on that, because each one reads the last stored value before writing the next.
 */
package com.sysazo.preference;

import android.content.Context;

import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

/**
 * アプリの状態(バージョン, 同意, 表示済みフラグ, 回数)の保存.<br>
 * Every value lives in the preference file "pref_sysazo".
 */
public final class AppPreferences {

    /**
     * Every accessor below shares this file name. Renaming it would make all values read back as
     * their defaults, because the old file would no longer be read.
     */
    private static final String FILE = "pref_sysazo";

    /**
     * The key strings are the stored identity of each value. Changing one orphans whatever was
     * saved under the old name, and its getter then falls back to its default.
     */
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_FIRST_LAUNCH = "is_first_launch";
    private static final String KEY_VERSION_UP = "is_version_up";
    private static final String KEY_UPDATE_PENDING = "is_update_pending";
    private static final String KEY_LAUNCH_DATE = "launch_date";
    private static final String KEY_EULA_AGREED = "is_eula_agreed";
    private static final String KEY_DEFAULT_WIDGET_ENABLED = "is_default_widget_enabled";
    private static final String KEY_COUNTDOWN_WIDGET_ENABLED = "is_countdown_widget_enabled";
    private static final String KEY_SHORTCUT_RAILINFO_TOP = "is_shown_shortcut_railinfo_top";
    private static final String KEY_SHORTCUT_RAILINFO_STATION = "is_shown_shortcut_railinfo_station";
    private static final String KEY_SHORTCUT_RAILINFO_AREA = "is_shown_shortcut_railinfo_area";
    private static final String KEY_SHORTCUT_RAILMAP_TOP = "is_shown_shortcut_railmap_top";
    private static final String KEY_SHORTCUT_TIMETABLE_TOP = "is_shown_shortcut_timetable_top";
    private static final String KEY_SHORTCUT_MY_ROUTE_TOP = "is_shown_shortcut_my_route_top";
    private static final String KEY_SHORTCUT_TRANSFER_MY_ROUTE = "is_shown_shortcut_transfer_my_route";
    private static final String KEY_SHORTCUT_INTRODUCTION_SHOWN = "is_shown_shortcut_introduction";
    private static final String KEY_SHORTCUT_TUTORIAL_SHOWN = "is_shown_shortcut_tutorial";
    private static final String KEY_TIMETABLE_DISPLAY_COUNT = "timetable_display_count";
    private static final String KEY_WIDGET_INTRODUCTION_SHOWN = "is_shown_widget_introduction";
    private static final String KEY_PASS_APPLI_INDUCTION_DIALOG = "is_show_pass_appli_induction_dialog";
    private static final String KEY_RATING_DONE = "is_rating_done";
    private static final String KEY_REVIEWED = "is_reviewed";
    private static final String KEY_BEFOREHAND_SEARCH_ENABLED = "is_beforehand_search_enabled";
    private static final String KEY_APP_INFO_FLAG = "app_info_flag";
    private static final String KEY_DISPLAY_TIMETABLE_TOP_BANNER = "display_timetable_top_banner";
    private static final String KEY_SPECIAL_PAGE_ENABLED = "is_special_page_enabled";
    private static final String KEY_TRANSFER_TYPE = "transfer_type";
    private static final String KEY_TRANSFER_TYPE_CHANGED = "is_transfer_type_changed";
    private static final String KEY_ENTER_ACCOUNT_PAGE_COUNT = "enter_account_page_count";

    private AppPreferences() {
    }

    /**
     * The caller's defValue comes back when the key has never been written, which is why most
     * flags here read as false on a fresh install.
     */
    private static boolean get(Context context, String key, boolean defValue) {
        return PreferenceHelper.getBoolean(context, FILE, key, defValue);
    }

    /**
     * Pairs with get so that every boolean flag is written to the same file.
     */
    private static void put(Context context, String key, boolean value) {
        PreferenceHelper.putBoolean(context, FILE, key, value);
    }

    /**
     * @return 保存されたバージョンコード, 未保存なら-1
     */
    public static int getVersionCode(Context context) {
        // -1 marks a code that was never stored. Android version codes are positive, so -1 cannot
        // be mistaken for a real saved code.
        return PreferenceHelper.getInt(context, FILE, KEY_VERSION_CODE, -1);
    }

    public static void setVersionCode(Context context, int versionCode) {
        PreferenceHelper.putInt(context, FILE, KEY_VERSION_CODE, versionCode);
    }

    /**
     * An absent key reads as false, so this returns true only after setFirstLaunchFlag has stored
     * true.
     */
    public static boolean isFirstLaunch(Context context) {
        return get(context, KEY_FIRST_LAUNCH, false);
    }

    public static boolean isVersionUp(Context context) {
        return get(context, KEY_VERSION_UP, false);
    }

    public static void setFirstLaunchFlag(Context context, boolean value) {
        put(context, KEY_FIRST_LAUNCH, value);
    }

    public static void setVersionUpFlag(Context context, boolean value) {
        put(context, KEY_VERSION_UP, value);
    }

    public static void setUpdatePending(Context context, boolean value) {
        put(context, KEY_UPDATE_PENDING, value);
    }

    /**
     * @return 保存された起動日が今日でない(または未保存)か
     */
    public static boolean needsLaunchDateReset(Context context) {
        // Both sides use the same DateUtil format, so the check is plain string equality. A value
        // saved on any earlier day differs from today's string. A never-saved key reads as null,
        // which equals no string. Both cases return true.
        String today = DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd);
        return !today.equals(PreferenceHelper.getString(context, FILE, KEY_LAUNCH_DATE, null));
    }

    /**
     * 起動日を今日にする.
     */
    public static void resetLaunchDate(Context context) {
        // Writes today's string in the same format that needsLaunchDateReset compares against, so
        // that check returns false until the date changes.
        PreferenceHelper.putString(context, FILE, KEY_LAUNCH_DATE,
                DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
    }

    /**
     * Defaults to false, so a fresh install reads as not agreed.
     */
    public static boolean isEulaAgreed(Context context) {
        return get(context, KEY_EULA_AGREED, false);
    }

    public static void setEulaAgreed(Context context, boolean value) {
        put(context, KEY_EULA_AGREED, value);
    }

    /**
     * @return ウィジェットの設定が保存済みか
     */
    public static boolean hasWidgetSetting(Context context) {
        // Tests whether the key is present, not its value, so a stored false still counts as a
        // saved setting. Only the default widget key is tested; the countdown widget key is not.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).contains(KEY_DEFAULT_WIDGET_ENABLED);
    }

    public static void setDefaultWidgetEnabled(Context context, boolean value) {
        put(context, KEY_DEFAULT_WIDGET_ENABLED, value);
    }

    public static void setCountdownWidgetEnabled(Context context, boolean value) {
        put(context, KEY_COUNTDOWN_WIDGET_ENABLED, value);
    }

    public static void resetRailInfoTopShortcut(Context context) {
        // Here "reset" means storing false under the screen's own shown-flag key. Each of the
        // seven reset methods below touches only its own key.
        put(context, KEY_SHORTCUT_RAILINFO_TOP, false);
    }

    public static void resetRailInfoStationShortcut(Context context) {
        put(context, KEY_SHORTCUT_RAILINFO_STATION, false);
    }

    public static void resetRailInfoAreaShortcut(Context context) {
        put(context, KEY_SHORTCUT_RAILINFO_AREA, false);
    }

    public static void resetRailMapTopShortcut(Context context) {
        put(context, KEY_SHORTCUT_RAILMAP_TOP, false);
    }

    public static void resetTimetableTopShortcut(Context context) {
        put(context, KEY_SHORTCUT_TIMETABLE_TOP, false);
    }

    public static void resetMyRouteTopShortcut(Context context) {
        put(context, KEY_SHORTCUT_MY_ROUTE_TOP, false);
    }

    public static void resetTransferMyRouteShortcut(Context context) {
        put(context, KEY_SHORTCUT_TRANSFER_MY_ROUTE, false);
    }

    /**
     * ショートカットの紹介・チュートリアルを未表示に戻し, 時刻表の表示回数を0にする.
     */
    public static void resetShortcutSettings(Context context) {
        // Clears only the shared introduction and tutorial flags and the timetable counter. The
        // per-screen shortcut flags keep their values and have their own reset methods.
        put(context, KEY_SHORTCUT_INTRODUCTION_SHOWN, false);
        put(context, KEY_SHORTCUT_TUTORIAL_SHOWN, false);
        PreferenceHelper.putInt(context, FILE, KEY_TIMETABLE_DISPLAY_COUNT, 0);
    }

    public static boolean isShortcutIntroductionShown(Context context) {
        return get(context, KEY_SHORTCUT_INTRODUCTION_SHOWN, false);
    }

    public static void setShortcutIntroductionShown(Context context, boolean value) {
        put(context, KEY_SHORTCUT_INTRODUCTION_SHOWN, value);
    }

    public static boolean isShortcutTutorialShown(Context context) {
        return get(context, KEY_SHORTCUT_TUTORIAL_SHOWN, false);
    }

    public static void setShortcutTutorialShown(Context context, boolean value) {
        put(context, KEY_SHORTCUT_TUTORIAL_SHOWN, value);
    }

    /**
     * 時刻表の表示回数を1増やす.
     */
    public static void countUpTimetableDisplay(Context context) {
        // Reads the count through getTimetableDisplayCount and writes it back plus one. An absent
        // key reads as 0, so the first call stores 1, and a stored 4 becomes 5.
        PreferenceHelper.putInt(context, FILE, KEY_TIMETABLE_DISPLAY_COUNT, getTimetableDisplayCount(context) + 1);
    }

    public static int getTimetableDisplayCount(Context context) {
        // Defaults to 0, the same value that resetShortcutSettings writes.
        return PreferenceHelper.getInt(context, FILE, KEY_TIMETABLE_DISPLAY_COUNT, 0);
    }

    public static boolean isWidgetIntroductionShown(Context context) {
        return get(context, KEY_WIDGET_INTRODUCTION_SHOWN, false);
    }

    public static void setWidgetIntroductionShown(Context context, boolean value) {
        put(context, KEY_WIDGET_INTRODUCTION_SHOWN, value);
    }

    /**
     * パスアプリ誘導ダイアログを再び表示対象にする.
     */
    public static void updatePassAppliInductionDialogState(Context context) {
        // Always writes true. The method takes no value, so it cannot clear the flag.
        put(context, KEY_PASS_APPLI_INDUCTION_DIALOG, true);
    }

    public static boolean isRatingDone(Context context) {
        return get(context, KEY_RATING_DONE, false);
    }

    public static boolean isReviewed(Context context) {
        return get(context, KEY_REVIEWED, false);
    }

    public static void setRatingDone(Context context, boolean value) {
        put(context, KEY_RATING_DONE, value);
    }

    public static void setReviewed(Context context, boolean value) {
        put(context, KEY_REVIEWED, value);
    }

    /**
     * @return 事前検索を行うか(既定はする)
     */
    public static boolean isBeforehandSearchEnabled(Context context) {
        // Unlike the other flags, this one defaults to true, so an install that never stored the
        // key has beforehand search turned on.
        return get(context, KEY_BEFOREHAND_SEARCH_ENABLED, true);
    }

    public static void setAppInfoFlag(Context context, boolean value) {
        put(context, KEY_APP_INFO_FLAG, value);
    }

    public static void setDisplayTimetableTopBanner(Context context, boolean value) {
        put(context, KEY_DISPLAY_TIMETABLE_TOP_BANNER, value);
    }

    public static boolean isSpecialPageEnabled(Context context) {
        return get(context, KEY_SPECIAL_PAGE_ENABLED, false);
    }

    /**
     * @return 保存された乗換種別(数値文字列), 未保存なら"0"
     */
    public static String getTransferType(Context context) {
        // The value is kept as a string. The fallback "0" is returned only when nothing was ever
        // saved under the key.
        return PreferenceHelper.getString(context, FILE, KEY_TRANSFER_TYPE, "0");
    }

    public static void setTransferType(Context context, String value) {
        // Does no validation: any string passed in is handed to PreferenceHelper.
        PreferenceHelper.putString(context, FILE, KEY_TRANSFER_TYPE, value);
    }

    public static void setTransferTypeChanged(Context context, boolean value) {
        put(context, KEY_TRANSFER_TYPE_CHANGED, value);
    }

    public static int getEnterAccountPageCount(Context context) {
        return PreferenceHelper.getInt(context, FILE, KEY_ENTER_ACCOUNT_PAGE_COUNT, 0);
    }

    /**
     * 会員ページを開いた回数を1増やす.
     */
    public static void incrementEnterAccountPageCount(Context context) {
        // Uses the same read-then-write pattern as the timetable counter. An absent key gives 0,
        // so the first call stores 1.
        PreferenceHelper.putInt(context, FILE, KEY_ENTER_ACCOUNT_PAGE_COUNT, getEnterAccountPageCount(context) + 1);
    }
}
