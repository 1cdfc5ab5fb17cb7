/*
 * Serializable holder for one transfer alarm, filled through setters and read back through
 * getters. The alarm point is kept as an AlarmPoint code string rather than the enum. time holds
 * milliseconds while dateTime is a formatted string. The notification id is derived from
 * alarmIndex, so alarms with equal index strings share one notification.
 */
package com.sysazo.ui.fragment.contents.alarn;

import com.sysazo.local.nttransfer.R;

import java.io.Serializable;

/**
 * 乗換アラーム1件の設定.
 */
public class AlarmData implements Serializable {

    /**
     * A fixed id keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * アラームを鳴らす地点. コードは数値の文字列.
     */
    public enum AlarmPoint {
        /**
         * Each point pairs its code string with a title and a message resource. Nothing here maps
         * a stored code back to its constant.
         */
        START("0", R.string.alarm_title_start, R.string.alarm_message_start),
        GOAL("1", R.string.alarm_title_goal, R.string.alarm_message_goal),
        VIA("2", R.string.alarm_title_via, R.string.alarm_message_via);

        private final String code;
        private final int titleResId;
        private final int messageResId;

        AlarmPoint(String code, int titleResId, int messageResId) {
            this.code = code;
            this.titleResId = titleResId;
            this.messageResId = messageResId;
        }

        public String getCode() {
            return code;
        }

        /** 駅名を1つ取る通知タイトル. */
        public int getTitleResId() {
            return titleResId;
        }

        /** 時刻を1つ取るメッセージ. */
        public int getMessageResId() {
            return messageResId;
        }
    }

    private String stationName;
    private String goalStationName;
    private String lineName;
    private String alarmPointCode;
    private String timeText;
    /** 発着日時(yyyyMMddHHmmss). */
    private String dateTime;
    /** アラーム時刻(ミリ秒). */
    private long time;
    /**
     * Kept as text because AlarmEditAdapter formats it straight into the alarm_minuite_before
     * string.
     */
    private String beforeMinutes;
    private String alarmIndex;
    private String status;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getGoalStationName() {
        return goalStationName;
    }

    public void setGoalStationName(String goalStationName) {
        this.goalStationName = goalStationName;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getAlarmPointCode() {
        return alarmPointCode;
    }

    /**
     * Stores the given code string as alarmPointCode, which getAlarmPointCode returns unchanged.
     */
    public void setAlarmPoint(String alarmPointCode) {
        this.alarmPointCode = alarmPointCode;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBeforeMinutes() {
        return beforeMinutes;
    }

    public void setBeforeMinutes(String beforeMinutes) {
        this.beforeMinutes = beforeMinutes;
    }

    public String getAlarmIndex() {
        return alarmIndex;
    }

    public void setAlarmIndex(String alarmIndex) {
        this.alarmIndex = alarmIndex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 通知ID. 同じアラームは同じIDになり、通知を置き換える.
     */
    public int getNotificationId() {
        // The id is the String hashCode of the index, so equal index strings always give the same
        // id and a new notification replaces the old one. A null index maps to 0, which every
        // alarm without an index shares.
        return alarmIndex == null ? 0 : alarmIndex.hashCode();
    }
}
