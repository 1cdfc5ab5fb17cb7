/*
 * Models the fare of one section between two stops, together with an optional list of special
 * fares. The JSON constructor reads the names, distance and fares as strings. The special-fare
 * list is attached separately through its setter.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TransferResultFareDetailValue implements Serializable {

    private String mStartName;
    private String mGoalName;
    private String mDistance;
    private String mFare;
    private String mIcFare;
    /**
     * Not parsed from JSON here, so it stays null until setSpecialFareList is called.
     */
    private List<SpecialFareValue> mSpecialFareList;

    /**
     * Leaves every field null, unlike the JSON constructor.
     */
    public TransferResultFareDetailValue() {
        super();
    }

    /**
     * optString never returns null for a missing key, so these strings are non-null after this
     * constructor. Fares are kept as text, not numbers.
     */
    public TransferResultFareDetailValue(JSONObject json) {
        mStartName = json.optString("departureName");
        mGoalName = json.optString("arrivalName");
        mDistance = json.optString("workingKilo");
        mFare = json.optString("charge");
        mIcFare = json.optString("icCharge");
    }

    public String getDistance() {
        return mDistance;
    }

    public String getFare() {
        return mFare;
    }

    public String getGoalName() {
        return mGoalName;
    }

    public String getIcFare() {
        return mIcFare;
    }

    public List<SpecialFareValue> getSpecialFareList() {
        return mSpecialFareList;
    }

    public String getStartName() {
        return mStartName;
    }

    public void setSpecialFareList(List<SpecialFareValue> mSpecialFareList) {
        this.mSpecialFareList = mSpecialFareList;
    }

    /**
     * One special-fare row, as shown by the special-fare list screen.
     */
    public static class SpecialFareValue implements Serializable {

        private int mId;
        private String mType;
        private String mFare;

        public SpecialFareValue(JSONObject json) {
            // A missing or non-numeric "id" gives 0, while the title and charge go through
            // JsonHelper.
            mId = json.optInt("id");
            mType = JsonHelper.getString(json, "title");
            mFare = JsonHelper.getString(json, "charge");
        }

        public String getFare() {
            return mFare;
        }

        public int getId() {
            return mId;
        }

        public String getType() {
            return mType;
        }
    }
}
