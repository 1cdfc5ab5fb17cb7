/*
 * Choices for the daily notification: minutes in 15-minute steps as parallel label and value
 * arrays, and a day enum whose stored number is separate from its ordinal. Lookups turn a saved
 * number back into the enum or into the matching radio button.
 */
package com.sysazo.ui.fragment.contents.myrail.setting.data;

import com.sysazo.local.nttransfer.R;

/**
 * 毎日の通知の時刻と曜日の選択肢。分は15分刻み。
 */
public final class NotificationTimeSettings {

    /**
     * Index-aligned with MINUTE_VALUES, so the label at index 2 ("30") shows the value 30.
     */
    public static final String[] MINUTE_LABELS = {"00", "15", "30", "45"};

    public static final int[] MINUTE_VALUES = {0, 15, 30, 45};

    /**
     * 通知する曜日。mIndex は設定に保存する値。
     */
    public enum NotificationDay {
        EVERYDAY(0, R.string.notification_day_everyday),
        WEEKDAY(1, R.string.notification_day_weekday);

        /**
         * Stored in settings instead of ordinal(), so reordering the constants does not change
         * saved values.
         */
        public final int mIndex;

        public final int labelResId;

        NotificationDay(int index, int labelResId) {
            this.mIndex = index;
            this.labelResId = labelResId;
        }
    }

    private NotificationTimeSettings() {
    }

    /**
     * 保存した値の曜日。不明な値は EVERYDAY。
     */
    public static NotificationDay getNotificationDay(int index) {
        // Linear search over the constants, so a saved 1 gives WEEKDAY and any unmatched number,
        // such as 5, falls through to EVERYDAY.
        for (NotificationDay day : NotificationDay.values()) {
            if (day.mIndex == index) {
                return day;
            }
        }
        return NotificationDay.EVERYDAY;
    }

    /**
     * 保存した値の曜日のラジオボタンID。
     */
    public static int getDayIndex(int index) {
        // Returns a view id, not an index: only WEEKDAY gives the weekday button, and every other
        // saved value, unknown ones included, gives the everyday button.
        return getNotificationDay(index) == NotificationDay.WEEKDAY
                ? R.id.messaging_day_weekday_radiobutton : R.id.messaging_day_everyday_radiobutton;
    }
}
