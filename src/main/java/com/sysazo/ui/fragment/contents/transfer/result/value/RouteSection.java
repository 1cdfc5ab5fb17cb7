/*
 * Immutable description of one section shown in a route-list row, read from an entry of a
 * summary's sections array. String fields are null when their key is absent and flags are false.
 * The transport type is a nested object that may be missing.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 経路一覧の行に並べる区間1つ（路線アイコン・路線名・色、経由駅、交通手段）.
 */
public class RouteSection implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 区間の交通手段.
     */
    public static class RouteSectionType implements Serializable {

        private static final long serialVersionUID = 1L;

        private final boolean train;
        private final boolean walk;
        private final boolean flight;
        private final boolean ferry;
        private final boolean bus;
        private final boolean car;

        /**
         * Each flag is read on its own and defaults to false; nothing stops several being true at
         * once, or all being false.
         */
        RouteSectionType(JSONObject json) {
            train = json.optBoolean("train");
            walk = json.optBoolean("walk");
            flight = json.optBoolean("flight");
            ferry = json.optBoolean("ferry");
            bus = json.optBoolean("bus");
            car = json.optBoolean("car");
        }

        public boolean isTrain() {
            return train;
        }

        public boolean isWalk() {
            return walk;
        }

        public boolean isFlight() {
            return flight;
        }

        public boolean isFerry() {
            return ferry;
        }

        public boolean isBus() {
            return bus;
        }

        public boolean isCar() {
            return car;
        }
    }

    /** 路線アイコンのファイル名（例 "name.png"）. なければ null */
    private final String lineIcon;

    /** 路線の略称（色付きラベルに出す） */
    private final String lineName;

    /** 路線色 "#AARRGGBB" */
    private final String realLineColor;

    private final String trainName;

    private final String realLineName;

    /**
     * Taken from the viewRealLineName key, not from a key of the same name.
     */
    private final boolean realLineNameEnabled;

    /**
     * True when the response marks the section with via; viaStationName is read independently and
     * may be null either way.
     */
    private final boolean via;

    private final String viaStationName;

    private final RouteSectionType sectionType;

    /**
     * Built by TransferCaptureOptions from each object in the sections array.
     */
    RouteSection(JSONObject json) {
        lineIcon = json.optString("lineIcon", null);
        lineName = json.optString("lineName", null);
        realLineColor = json.optString("realLineColor", null);
        trainName = json.optString("trainName", null);
        realLineName = json.optString("realLineName", null);
        realLineNameEnabled = json.optBoolean("viewRealLineName");
        via = json.optBoolean("via");
        viaStationName = json.optString("viaStationName", null);
        JSONObject type = json.optJSONObject("type");
        // Callers reading the transport flags need a null check on the type first.
        sectionType = type != null ? new RouteSectionType(type) : null;
    }

    public String getLineIcon() {
        return lineIcon;
    }

    public String getLineName() {
        return lineName;
    }

    public String getRealLineColor() {
        return realLineColor;
    }

    public String getTrainName() {
        return trainName;
    }

    public String getRealLineName() {
        return realLineName;
    }

    public boolean isRealLineNameEnabled() {
        return realLineNameEnabled;
    }

    public boolean isVia() {
        return via;
    }

    public String getViaStationName() {
        return viaStationName;
    }

    /** 交通手段. 応答になければ null */
    public RouteSectionType getSectionType() {
        return sectionType;
    }
}
