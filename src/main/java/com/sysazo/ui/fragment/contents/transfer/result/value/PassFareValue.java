/*
 * Parses the passFare object into four lists of per-route pass fares, one list per commuter type,
 * each in route order. An absent or non-array key gives an empty list, so no getter returns null.
 * A non-object entry still yields a PassFare with all months null, which keeps later positions
 * aligned with their routes.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 定期代（通勤・通学の種別ごとに、経路の順の1・3・6か月の金額）.
 */
public class PassFareValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 1経路の定期代.
     */
    public static class PassFare implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String month1;

        private final String month3;

        private final String month6;

        PassFare(JSONObject json) {
            // Each month amount is kept as the response string, or null when the key is absent; no
            // number parsing happens here.
            month1 = json.optString("month1", null);
            month3 = json.optString("month3", null);
            month6 = json.optString("month6", null);
        }

        public String getMonth1() {
            return month1;
        }

        public String getMonth3() {
            return month3;
        }

        public String getMonth6() {
            return month6;
        }
    }

    private final ArrayList<PassFare> businessFares;

    private final ArrayList<PassFare> universityFares;

    private final ArrayList<PassFare> highSchoolFares;

    private final ArrayList<PassFare> juniorHighFares;

    /**
     * @param json {"business":[{"month1","month3","month6"}],"university":[..],"highSchool":[..],"juniorHigh":[..]}
     */
    PassFareValue(JSONObject json) {
        businessFares = parse(json.optJSONArray("business"));
        universityFares = parse(json.optJSONArray("university"));
        highSchoolFares = parse(json.optJSONArray("highSchool"));
        juniorHighFares = parse(json.optJSONArray("juniorHigh"));
    }

    private static ArrayList<PassFare> parse(JSONArray array) {
        ArrayList<PassFare> fares = new ArrayList<PassFare>();
        // The null check sits in the loop condition, so a missing array just ends the loop with an
        // empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            fares.add(new PassFare(item != null ? item : new JSONObject()));
        }
        return fares;
    }

    /**
     * Getters hand out the internal lists themselves, so changes made by a caller are seen by
     * every later reader.
     */
    public ArrayList<PassFare> getBusinessFares() {
        return businessFares;
    }

    public ArrayList<PassFare> getUniversityFares() {
        return universityFares;
    }

    public ArrayList<PassFare> getHighSchoolFares() {
        return highSchoolFares;
    }

    public ArrayList<PassFare> getJuniorHighFares() {
        return juniorHighFares;
    }
}
