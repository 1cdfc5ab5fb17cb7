/*
 * Immutable summary of one route for the route list, read from the route's summary object or, when
 * that is missing, from the route object itself. Several fields come from keys with other names,
 * such as totalCharge for totalFare and departureTimeYMD for departureTime. Absent strings are
 * null, absent numbers 0 and absent flags false, and each object in sections becomes a
 * RouteSection in order.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 経路一覧の1行（所要時間・乗換回数・運賃・混雑と、早・安・楽などの印）.
 */
public class TransferCaptureOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 出発・到着 yyyyMMddHHmmss */
    private final String departureTime;

    private final String arrivalTime;

    /** 所要時間(分) */
    private final int totalTime;

    private final int transferCount;

    /**
     * Fares and congestion rate are kept as response strings, not parsed as numbers.
     */
    private final String totalFare;

    private final String icTotalFare;

    private final String congestionRate;

    private final boolean greaterThanPeak;

    /**
     * Marks such as fastest or cheapest are independent flags; more than one may be set on a row.
     */
    private final boolean fastest;

    private final boolean cheapest;

    private final boolean fewestTransfers;

    private final boolean leastCongested;

    private final boolean railInfo;

    private final String sortValue;

    /**
     * Filled in the constructor after the field initializer has created the list; non-object
     * entries are skipped.
     */
    private final ArrayList<RouteSection> sectionList = new ArrayList<RouteSection>();

    TransferCaptureOptions(JSONObject json) {
        departureTime = json.optString("departureTimeYMD", null);
        arrivalTime = json.optString("arrivalTimeYMD", null);
        totalTime = json.optInt("totalTime");
        transferCount = json.optInt("transferCount");
        totalFare = json.optString("totalCharge", null);
        icTotalFare = json.optString("icTotalCharge", null);
        congestionRate = json.optString("congestionRate", null);
        greaterThanPeak = json.optBoolean("greaterThanPeak");
        fastest = json.optBoolean("fastest");
        cheapest = json.optBoolean("cheapest");
        fewestTransfers = json.optBoolean("fewestTransfers");
        leastCongested = json.optBoolean("leastCongested");
        railInfo = json.optBoolean("railInfo");
        sortValue = json.optString("sortValue", null);
        JSONArray sections = json.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            if (section != null) {
                sectionList.add(new RouteSection(section));
            }
        }
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getTransferCount() {
        return transferCount;
    }

    public String getTotalFare() {
        return totalFare;
    }

    public String getIcTotalFare() {
        return icTotalFare;
    }

    public String getCongestionRate() {
        return congestionRate;
    }

    public boolean isGreaterThanPeak() {
        return greaterThanPeak;
    }

    public boolean isFastest() {
        return fastest;
    }

    public boolean isCheapest() {
        return cheapest;
    }

    public boolean isFewestTransfers() {
        return fewestTransfers;
    }

    public boolean isLeastCongested() {
        return leastCongested;
    }

    public boolean hasRailInfo() {
        return railInfo;
    }

    public String getSortValue() {
        return sortValue;
    }

    /** 行に並べる区間 */
    public ArrayList<RouteSection> getSectionList() {
        // Returns the internal list itself, so changes by a caller affect this row.
        return sectionList;
    }

    // マイルート・毎日画面での呼び名

    public String getNecessaryTime() {
        // Minutes as a decimal string: a totalTime of 45 gives "45", and a missing totalTime gives
        // "0".
        return String.valueOf(totalTime);
    }

    /**
     * Same value as getTransferCount.
     */
    public int getChange() {
        return transferCount;
    }
}
