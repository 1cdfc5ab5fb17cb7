/*
 * Describes one move step of a route. The constructor reads only the walk direction, distance and
 * rail-line list from JSON. The method type, travel line and train detail are attached afterwards
 * through setters, so their getters return null until someone sets them. getUpdown reports the
 * direction flag of the first rail line, if there is one.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoveValue implements Serializable {

    /**
     * Parsed with JsonHelper in the constructor, unlike the three object fields below, which are
     * only set through setters.
     */
    private String mWalkDirection;
    private String mDistance;
    private MethodValue mMethodValue;
    private TravelLineValue mTravelLineValue;
    private TravelLineValue.TravelLineDetailValue mTrainValue;

    /**
     * Never null after construction, because createRailLineList returns an empty list when
     * "realLines" is missing.
     */
    private ArrayList<RailLineValue> mRealLineList;

    /**
     * 移動手段タイプ情報.
     */
    public static class MethodValue implements Serializable {

        /**
         * Each flag is read with optBoolean, so a missing or non-boolean key leaves it false and
         * several flags may be true together.
         */
        private boolean mIsWalk;
        private boolean mIsTransfer;
        private boolean mIsCar;
        private boolean mIsBus;
        private boolean mIsFlight;
        private boolean mIsFerry;
        private boolean mIsSuperExpress;
        private boolean mIsSpecialExpress;
        private boolean mIsTrain;

        MethodValue(JSONObject json) {
            mIsWalk = json.optBoolean("walk");
            mIsTransfer = json.optBoolean("transferUseAnything");
            mIsCar = json.optBoolean("carUseAnything");
            mIsBus = json.optBoolean("busUseAnything");
            mIsFlight = json.optBoolean("flight");
            mIsFerry = json.optBoolean("seaRoute");
            mIsSuperExpress = json.optBoolean("superExpressTrain");
            mIsSpecialExpress = json.optBoolean("supecialExpressTrain");
            mIsTrain = json.optBoolean("trainUseAnything");
        }

        public boolean isBus() {
            return mIsBus;
        }

        public boolean isCar() {
            return mIsCar;
        }

        public boolean isFerry() {
            return mIsFerry;
        }

        public boolean isFlight() {
            return mIsFlight;
        }

        public boolean isSpecialExpress() {
            return mIsSpecialExpress;
        }

        public boolean isSuperExpress() {
            return mIsSuperExpress;
        }

        public boolean isTrain() {
            return mIsTrain;
        }

        public boolean isTransfer() {
            return mIsTransfer;
        }

        public boolean isWalk() {
            return mIsWalk;
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to its MoveValue. Its two fields are
     * filled directly by createRailLineList.
     */
    class RailLineValue implements Serializable {
        String mRailLineCode;
        String mUpDown;
    }

    MoveValue(JSONObject json) {
        mWalkDirection = JsonHelper.getString(json, "walkDir");
        mDistance = JsonHelper.getString(json, "distance");
        mRealLineList = createRailLineList(json);
    }

    private ArrayList<RailLineValue> createRailLineList(JSONObject json) {
        ArrayList<RailLineValue> arrayList = new ArrayList<>();
        // A missing or non-array "realLines" yields an empty list, not null.
        JSONArray infoArray = json.optJSONArray("realLines");
        if (infoArray == null) {
            return arrayList;
        }
        for (int i = 0; i < infoArray.length(); i++) {
            RailLineValue railLineValue = new RailLineValue();
            // Each array element must be a JSON object, because optJSONObject(i) is dereferenced
            // without a null check.
            railLineValue.mRailLineCode = infoArray.optJSONObject(i).optString("lineID");
            railLineValue.mUpDown = infoArray.optJSONObject(i).optString("ud");
            arrayList.add(railLineValue);
        }
        return arrayList;
    }

    public MethodValue getMethodValue() {
        return mMethodValue;
    }

    public TravelLineValue.TravelLineDetailValue getTrainValue() {
        return mTrainValue;
    }

    public TravelLineValue getTravelLine() {
        return mTravelLineValue;
    }

    /**
     * Returns the "ud" string of the first rail line, or null when the list is empty.
     */
    public String getUpdown() {
        return (mRealLineList != null && !mRealLineList.isEmpty()) ? mRealLineList.get(0).mUpDown : null;
    }

    public String getWalkDirection() {
        return mWalkDirection;
    }

    public void setMethodValue(MethodValue methodValue) {
        this.mMethodValue = methodValue;
    }

    public void setTrainValue(TravelLineValue.TravelLineDetailValue trainValue) {
        this.mTrainValue = trainValue;
    }

    public void setTravelLineValue(TravelLineValue travelLineValue) {
        this.mTravelLineValue = travelLineValue;
    }
}
