package com.sysazo.ui.fragment.contents.farememo;

import java.io.Serializable;

/**
 * 運賃メモ1件.<br>
 * The date is yyyyMMddHHmmss; fares are yen amounts as strings. An index of 0 marks a memo not
 * yet stored; a stored memo carries its row id.
 */
public class FareMemo implements Serializable {

    int index;
    String date;
    String startName;
    String goalName;
    String ticketFare;
    String icFare;
    String transfer;
    String memo;
    String routeUrl;

    public int getIndex() {
        return index;
    }

    public String getDate() {
        return date;
    }

    public String getStartName() {
        return startName;
    }

    public String getGoalName() {
        return goalName;
    }

    public String getTicketFare() {
        return ticketFare;
    }

    public String getIcFare() {
        return icFare;
    }

    /**
     * @return 乗換駅(「、」区切り), 無ければ空
     */
    public String getTransfer() {
        return transfer;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * @return 経路のURL(検索結果から作った場合)
     */
    public String getRouteUrl() {
        return routeUrl;
    }
}
