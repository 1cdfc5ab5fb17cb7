/*
 * Models one timetable row: either an hour header made by createHeader, which carries only the
 * hour, or a train that TimetableParser fills field by field through the setters. getTimeKey gives
 * both kinds a comparable HHmm key, which TimetableUtil uses to find the first train at or after a
 * time. firstStopMark decides first-stop styling in the grid adapter.
 */
package com.sysazo.ui.fragment.contents.timetable.data;

import java.io.Serializable;

/**
 * 時刻表の1行. 列車の行と、時(hour)の見出し行({@link #isHeader()})がある.
 */
public class TimetableItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only createHeader sets this, so an item made with the constructor is always a train row.
     */
    private boolean header;
    /** yyyyMMdd */
    private String date;
    /** HH */
    private String hour;
    /** mm */
    private String minute;
    private String trainType;
    private String trainName;
    private String trainId;
    private String operatorId;
    private String arrivalStationName;
    private String arrivalNodeId;
    /** 空でなければ当駅始発 */
    private String firstStopMark;
    private String congestionLevel;
    private String reservationUrl;
    private String affiliateUrl;
    private boolean skyLiner;
    /** 上り下りの番号（数字の文字列） */
    private String upDown;

    /**
     * 時の見出し行を作る.
     */
    public static TimetableItem createHeader(String hour) {
        TimetableItem item = new TimetableItem();
        // The other fields stay null on a header; getTimeKey supplies its minute.
        item.header = true;
        item.hour = hour;
        return item;
    }

    public boolean isHeader() {
        return header;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getTrainType() {
        return trainType;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getTrainId() {
        return trainId;
    }

    public void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getArrivalStationName() {
        return arrivalStationName;
    }

    public void setArrivalStationName(String arrivalStationName) {
        this.arrivalStationName = arrivalStationName;
    }

    public String getArrivalNodeId() {
        return arrivalNodeId;
    }

    public void setArrivalNodeId(String arrivalNodeId) {
        this.arrivalNodeId = arrivalNodeId;
    }

    public String getFirstStopMark() {
        return firstStopMark;
    }

    public void setFirstStopMark(String firstStopMark) {
        this.firstStopMark = firstStopMark;
    }

    public String getCongestionLevel() {
        return congestionLevel;
    }

    public void setCongestionLevel(String congestionLevel) {
        this.congestionLevel = congestionLevel;
    }

    public String getReservationUrl() {
        return reservationUrl;
    }

    public void setReservationUrl(String reservationUrl) {
        this.reservationUrl = reservationUrl;
    }

    public String getAffiliateUrl() {
        return affiliateUrl;
    }

    public void setAffiliateUrl(String affiliateUrl) {
        this.affiliateUrl = affiliateUrl;
    }

    public boolean isSkyLiner() {
        return skyLiner;
    }

    public void setSkyLiner(boolean skyLiner) {
        this.skyLiner = skyLiner;
    }

    public String getUpDown() {
        return upDown;
    }

    public void setUpDown(String upDown) {
        this.upDown = upDown;
    }

    /** 時刻キー(HHmm). 見出し行は分を00とする. */
    public String getTimeKey() {
        // A train at hour "07", minute "05" gives "0705", and the header for hour 07 gives "0700",
        // so a header sorts just before its hour's trains. Keys compare correctly as strings only
        // with a two-digit hour and minute.
        return hour + (header ? "00" : minute);
    }
}
