/*
 * Carries one parsed timetable. Fields have package access and no setters, so TimetableParser in
 * the same package writes them directly and other code only reads them. The RouteHeader and its
 * three day lists are created with the object and filled in place, so they are never null.
 * TimetableUtil chooses among the lists using dayKey.
 */
package com.sysazo.ui.fragment.contents.timetable.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 駅・路線・方面の時刻表の検索結果.
 */
public class RouteDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 時刻表の見出し（駅・路線・方面）と、曜日ごとの列車の一覧.
     */
    public static class RouteHeader implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Set by TimetableParser; strings are null when the JSON key is missing or null, and flags
         * are false.
         */
        String stationName;
        String railName;
        /** #RRGGBB */
        String lineColor;
        String destination;
        String iconName;
        String nodeId;
        String railId;
        boolean terminal;
        boolean bus;
        boolean ferry;
        /**
         * Final and pre-created, so the parser appends to them; a day absent from the JSON leaves
         * its list empty.
         */
        final List<TimetableItem> weekdayTrains = new ArrayList<TimetableItem>();
        final List<TimetableItem> saturdayTrains = new ArrayList<TimetableItem>();
        final List<TimetableItem> holidayTrains = new ArrayList<TimetableItem>();

        public String getStationName() {
            return stationName;
        }

        public String getRailName() {
            return railName;
        }

        public String getLineColor() {
            return lineColor;
        }

        public String getDestination() {
            return destination;
        }

        public String getIconName() {
            return iconName;
        }

        public String getNodeId() {
            return nodeId;
        }

        public String getRailId() {
            return railId;
        }

        public boolean isTerminal() {
            return terminal;
        }

        public boolean isBus() {
            return bus;
        }

        public boolean isFerry() {
            return ferry;
        }

        public List<TimetableItem> getWeekdayTrains() {
            return weekdayTrains;
        }

        public List<TimetableItem> getSaturdayTrains() {
            return saturdayTrains;
        }

        public List<TimetableItem> getHolidayTrains() {
            return holidayTrains;
        }
    }

    /**
     * Never null, even before parsing.
     */
    final RouteHeader routeHeader = new RouteHeader();
    /** "weekDay", "saturDay", "sunDay" */
    String dayKey;
    /** "up" または "down" */
    String updown;
    /** HHmm */
    String currentTimeKey;
    String stationKana;
    String previousStationName;
    String nextStationName;
    /**
     * False when the JSON omits busLocation, because optBoolean defaults to false.
     */
    boolean busLocation;
    String jsonString;
    String additionalInfo;
    String pointOutInfo;
    String keiseiInfo;
    /**
     * False unless the response sets it.
     */
    boolean specifiedTrainUnavailable;

    public RouteHeader getRouteHeader() {
        return routeHeader;
    }

    public String getDayKey() {
        return dayKey;
    }

    public String getUpdown() {
        return updown;
    }

    public String getCurrentTimeKey() {
        return currentTimeKey;
    }

    public String getStationKana() {
        return stationKana;
    }

    public String getPreviousStationName() {
        return previousStationName;
    }

    public String getNextStationName() {
        return nextStationName;
    }

    public boolean hasBusLocation() {
        return busLocation;
    }

    /** 受信したJSONそのもの（{@link TimetableParser#fromJson}で読み直せる） */
    public String getJsonString() {
        return jsonString;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getPointOutInfo() {
        return pointOutInfo;
    }

    public String getKeiseiInfo() {
        return keiseiInfo;
    }

    public boolean isSpecifiedTrainUnavailable() {
        return specifiedTrainUnavailable;
    }
}
