/*
 * Holds one section of a transfer route result, read from a JSON object in the constructor: names
 * and codes of both ends, line, train, times, platforms, fares, walking distance, flags, booking
 * links and congestion text. Most values are fixed once built; the line id and name can be
 * replaced through setters afterwards. The start and goal coordinates, the inner-map data and the
 * move data are not read from the JSON at all, so they stay null until their setters are called,
 * and callers must set them before reading them back. The nested InnerMapValue and CoordinateValue
 * hold per-end map data and an integer coordinate pair.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable, so writing a section also writes its non-null AdditionalInfo, MoveValue,
 * InnerMapValue and CoordinateValue fields, which must therefore be serializable too or writing
 * fails with NotSerializableException.
 */
public class TransferResultSectionValue implements Serializable {
    private String mPositionName;
    private String mStartName;
    private String mStartId;
    private String mGoalNodeName;
    private String mGoalNodeId;
    private String mRealLineId;
    private String mRealLineName;
    private String mRealLineColor;
    private boolean mIsShowRealLineName;
    private String mTrainId;
    private String mTrainName;
    private String mStartDateTime;
    private String mGoalDateTime;
    private String mSectionTime;
    private String mDirection;
    private String mStartPlatform;
    private String mGoalPlatform;
    private String mGetoff;
    private String mFirst;
    private boolean mIsPass;
    private String mLineIconName;
    private String mFare;
    private String mIcFare;
    private String mWalkDistance;
    private boolean mIsStart;
    private boolean mIsGoal;
    private String mExit;
    private boolean mIsPassthrough;
    private String mBarrierFreeMessage;
    private boolean mIsRoughTime;
    private boolean mIsCautionFerry;
    private boolean mIsSkyLiner;
    private String mOdakyuRomanceCarUrl;
    private String mHighwaybusReserveUrl;
    private String mDynamicPackageReserveUrl;
    private String mDynamicPackageLetterCode;
    private String mAirplaneLetterCode;
    private String mAirplaneReserveUrl;
    private String mJapanTravelPackageReserveUrl;
    /**
     * Comes from optInt, so it is 0 when the key is missing or not a number.
     */
    private int mStopStationNumber;
    private AdditionalInfo mAdditionalInfo;
    private String mCongestionMessage;
    private String mCongestionTitle;
    private String mCongestionRate;

    /**
     * None of these four is set by the constructor; each is null until its setter runs.
     */
    private CoordinateValue mStartLocationValue;
    private CoordinateValue mGoalLocationValue;
    private InnerMapValue mInnerValue;
    private MoveValue mMoveValue;

    /**
     * Reads every field straight from jsonObject, which must not be null since optBoolean and the
     * other calls are made on it directly. Strings mostly go through JsonHelper.getString, while
     * the booking links and letter codes use optString, so those few follow org.json's defaults
     * instead of the helper's.
     */
    public TransferResultSectionValue(JSONObject jsonObject) {
        mPositionName = JsonHelper.getString(jsonObject, "positionName");

        // The start end uses keys prefixed orv and the goal end keys prefixed dnv; the key strings
        // must match the JSON exactly or the field is left at the reader's default.
        mStartName = JsonHelper.getString(jsonObject, "orvName");
        mStartId = JsonHelper.getString(jsonObject, "orvTermianlCode");

        mGoalNodeName = JsonHelper.getString(jsonObject, "dnvName");
        mGoalNodeId = JsonHelper.getString(jsonObject, "dnvTermianlCode");

        mRealLineId = JsonHelper.getString(jsonObject, "realLine");
        mRealLineName = JsonHelper.getString(jsonObject, "realLineName");
        mRealLineColor = JsonHelper.getString(jsonObject, "realLineColor");
        // optBoolean gives false when the key is missing or its value is neither a boolean nor the
        // text true or false, so every boolean flag here defaults to false.
        mIsShowRealLineName = jsonObject.optBoolean("viewRealLineName");

        mTrainId = JsonHelper.getString(jsonObject, "trainId");
        mTrainName = JsonHelper.getString(jsonObject, "trainName");

        // Times are kept as the raw strings received; nothing here parses them, so any format
        // handling belongs to the callers.
        mStartDateTime = JsonHelper.getString(jsonObject, "departureTimeYMD");
        mGoalDateTime = JsonHelper.getString(jsonObject, "arrivalTimeYMD");
        mSectionTime = JsonHelper.getString(jsonObject, "sectionTime");

        mDirection = JsonHelper.getString(jsonObject, "trainDest");
        mStartPlatform = JsonHelper.getString(jsonObject, "platform");
        mGoalPlatform = JsonHelper.getString(jsonObject, "goalPlatform");

        // The field names differ from the keys: mGetoff holds transVehicle and mFirst holds
        // startStation, and getGetoff and getFirst return them unchanged.
        mGetoff = JsonHelper.getString(jsonObject, "transVehicle");
        mFirst = JsonHelper.getString(jsonObject, "startStation");
        // mIsPass is taken from the commuter key.
        mIsPass = jsonObject.optBoolean("commuter");

        mLineIconName = JsonHelper.getString(jsonObject, "realLineIconName");
        mFare = JsonHelper.getString(jsonObject, "charge");
        mIcFare = JsonHelper.getString(jsonObject, "icCharge");

        mWalkDistance = JsonHelper.getString(jsonObject, "distance");

        mIsStart = jsonObject.optBoolean("departure");
        mIsGoal = jsonObject.optBoolean("arrival");
        // mExit is read from the nb key and returned by getExit.
        mExit = JsonHelper.getString(jsonObject, "nb");

        mIsPassthrough = jsonObject.optBoolean("passThrough");
        mBarrierFreeMessage = JsonHelper.getString(jsonObject, "barrierFreeMessage");

        mIsRoughTime = jsonObject.optBoolean("roughTime");
        mIsCautionFerry = jsonObject.optBoolean("ferry");
        mIsSkyLiner = jsonObject.optBoolean("skyLiner");

        // optString returns the empty string, not null, when a key is absent, so callers should
        // test these links and codes for emptiness rather than for null.
        mOdakyuRomanceCarUrl = jsonObject.optString("odakyuRomanceCarUrl");
        mHighwaybusReserveUrl = jsonObject.optString("highwaybusReserveUrl");
        mDynamicPackageReserveUrl = jsonObject.optString("dynamicPackageReserveUrl");
        mDynamicPackageLetterCode = jsonObject.optString("dynamicPackageAirplaneLetterCode");
        mAirplaneLetterCode = jsonObject.optString("airplaneLetterCode");
        mAirplaneReserveUrl = jsonObject.optString("airplaneReserveUrl");
        mJapanTravelPackageReserveUrl = jsonObject.optString("japanTravelPackReserveUrl");

        mStopStationNumber = jsonObject.optInt("callingAtSize");

        // optJSONObject yields null when additionalInfo is missing or is not an object, and that
        // null is passed on to the helper below.
        mAdditionalInfo = creteAdditionalInfo(jsonObject.optJSONObject("additionalInfo"));

        // The congestion message and title come from orv-prefixed keys, so they describe the start
        // end, while the rate uses an unprefixed key.
        mCongestionMessage = JsonHelper.getString(jsonObject, "orvCongestionMessage");
        mCongestionTitle = JsonHelper.getString(jsonObject, "orvCongestionTitle");
        mCongestionRate = JsonHelper.getString(jsonObject, "congestionRate");
    }

    /**
     * Returns null instead of an empty AdditionalInfo when obj is null, so getAdditionalInfo can
     * return null and callers must check for it.
     */
    private AdditionalInfo creteAdditionalInfo(JSONObject obj) {
        if (obj != null) {
            return new AdditionalInfo(obj);
        }
        return null;
    }

    public AdditionalInfo getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public String getAirplaneLetterCode() {
        return mAirplaneLetterCode;
    }

    public String getAirplaneReserveUrl() {
        return mAirplaneReserveUrl;
    }

    public String getBarrierFreeMessage() {
        return mBarrierFreeMessage;
    }

    public String getCongestionRate() {
        return mCongestionRate;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getDynamicPackageLetterCode() {
        return mDynamicPackageLetterCode;
    }

    public String getDynamicPackageReserveUrl() {
        return mDynamicPackageReserveUrl;
    }

    public String getExit() {
        return mExit;
    }

    public String getFare() {
        return mFare;
    }

    public String getFirst() {
        return mFirst;
    }

    public String getGetoff() {
        return mGetoff;
    }

    public String getGoalDateTime() {
        return mGoalDateTime;
    }

    public CoordinateValue getGoalLocationValue() {
        return mGoalLocationValue;
    }

    public String getGoalNodeId() {
        return mGoalNodeId;
    }

    public String getGoalNodeName() {
        return mGoalNodeName;
    }

    public String getGoalPlatform() {
        return mGoalPlatform;
    }

    public String getHighwayBusReserveUrl() {
        return mHighwaybusReserveUrl;
    }

    public String getIcFare() {
        return mIcFare;
    }

    public InnerMapValue getInnerValue() {
        return mInnerValue;
    }

    public String getJapanTravelPackageReserveUrl() {
        return mJapanTravelPackageReserveUrl;
    }

    public String getLineIconName() {
        return mLineIconName;
    }

    public MoveValue getMoveValue() {
        return mMoveValue;
    }

    public String getOdakyuRomanceCarUrl() {
        return mOdakyuRomanceCarUrl;
    }

    public String getPositionName() {
        return mPositionName;
    }

    public String getRealLineColor() {
        return mRealLineColor;
    }

    public String getRealLineId() {
        return mRealLineId;
    }

    public String getRealLineName() {
        return mRealLineName;
    }

    public String getSectionTime() {
        return mSectionTime;
    }

    public String getStartDateTime() {
        return mStartDateTime;
    }

    public CoordinateValue getStartLocationValue() {
        return mStartLocationValue;
    }

    /**
     * Returns the value read from orvTermianlCode.
     */
    public String getStartNodeId() {
        return mStartId;
    }

    public String getStartNodeName() {
        return mStartName;
    }

    public String getStartPlatform() {
        return mStartPlatform;
    }

    public int getStopStationNumber() {
        return mStopStationNumber;
    }

    public String getTrainId() {
        return mTrainId;
    }

    public String getTrainName() {
        return mTrainName;
    }

    public String getWalkDistance() {
        return mWalkDistance;
    }

    public boolean isCautionFerry() {
        return mIsCautionFerry;
    }

    public boolean isGoal() {
        return mIsGoal;
    }

    public boolean isPassthrough() {
        return mIsPassthrough;
    }

    public boolean isRoughTime() {
        return mIsRoughTime;
    }

    public boolean isShowRealLineName() {
        return mIsShowRealLineName;
    }

    public boolean isSkyLiner() {
        return mIsSkyLiner;
    }

    public boolean isStart() {
        return mIsStart;
    }

    /**
     * Setters for values that the JSON constructor never fills; until they are called the matching
     * getters return null.
     */
    public void setGoalLocationValue(CoordinateValue goalLocationValue) {
        mGoalLocationValue = goalLocationValue;
    }

    public void setInnerValue(InnerMapValue innerValue) {
        mInnerValue = innerValue;
    }

    public void setMoveValue(MoveValue moveValue) {
        mMoveValue = moveValue;
    }

    /**
     * Overwrites the value read from realLine in the constructor; realLineName has a setter of its
     * own below.
     */
    public void setRealLineId(String realLineId) {
        mRealLineId = realLineId;
    }

    public void setRealLineName(String realLineName) {
        mRealLineName = realLineName;
    }

    public void setStartLocationValue(CoordinateValue startLocationValue) {
        mStartLocationValue = startLocationValue;
    }

    /**
     * Describes both ends of a section for an in-station map: node, line id, direction and the Mtd
     * value for each end, plus a flag read from hasInnerImageInformation.
     */
    public static class InnerMapValue implements Serializable {
        private boolean mHasInnerMap;
        private String mStartNodeId;
        private String mStartRealLineId;
        private String mStartDirection;
        private String mStartMtd;
        private String mGoalNodeId;
        private String mGoalRealLineId;
        private String mGoalDirection;
        private String mGoalMtd;

        /**
         * Package-private, so only classes in this package build it; the flag defaults to false
         * when its key is missing.
         */
        InnerMapValue(JSONObject jsonObject) {
            mHasInnerMap = jsonObject.optBoolean("hasInnerImageInformation");

            mStartNodeId = JsonHelper.getString(jsonObject, "depNode");
            mStartRealLineId = JsonHelper.getString(jsonObject, "depRid");
            mStartDirection = JsonHelper.getString(jsonObject, "depDir");
            mStartMtd = JsonHelper.getString(jsonObject, "depMtd");

            mGoalNodeId = JsonHelper.getString(jsonObject, "arvNode");
            mGoalRealLineId = JsonHelper.getString(jsonObject, "arvRid");
            mGoalDirection = JsonHelper.getString(jsonObject, "arvDir");
            mGoalMtd = JsonHelper.getString(jsonObject, "arvMtd");
        }

        public String getGoalDirection() {
            return mGoalDirection;
        }

        public String getGoalMtd() {
            return mGoalMtd;
        }

        public String getGoalNodeId() {
            return mGoalNodeId;
        }

        public String getGoalRealLineId() {
            return mGoalRealLineId;
        }

        public String getStartDirection() {
            return mStartDirection;
        }

        public String getStartMtd() {
            return mStartMtd;
        }

        public String getStartNodeId() {
            return mStartNodeId;
        }

        public String getStartRealLineId() {
            return mStartRealLineId;
        }

        public boolean hasInnerMap() {
            return mHasInnerMap;
        }
    }

    /**
     * An integer latitude and longitude pair; its package-private constructor limits creation to
     * this package.
     */
    public static class CoordinateValue implements Serializable {
        private int mLatitude;
        private int mLongitude;

        CoordinateValue(JSONObject jsonObject) {
            // optInt returns 0 for a missing key and truncates fractions toward zero, so a value
            // of 35.9 is stored as 35.
            mLatitude = jsonObject.optInt("latitude");
            mLongitude = jsonObject.optInt("longitude");
        }

        public int getLatitude() {
            return mLatitude;
        }

        public int getLongitude() {
            return mLongitude;
        }
    }

}
