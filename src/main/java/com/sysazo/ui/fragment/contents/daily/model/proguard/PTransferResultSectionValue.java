/*
 * Holds one section of a route result, filled by Gson and passed around through Java
 * serialization. Each annotated field is read from its named key or, when that key is absent, from
 * its short alternate key. Nested InnerInformationValue and StationLocationValue objects arrive
 * the same way through mInnerValue and the two location fields. Callers read everything through
 * getters. Only the location, inner, move, line id and line name values have setters, so those can
 * be swapped after parsing while every other value stays as parsed.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Primitive fields stay false or 0 when their key is missing from the JSON, while String and
 * object fields stay null, so every getter that returns a reference needs a null check. If a JSON
 * object carries both a field's named key and its alternate key, Gson keeps whichever it reads
 * last.
 */
public class PTransferResultSectionValue implements Serializable {

    /**
     * Fixed at 1L, so stored instances still load after compatible changes such as added fields.
     * An incompatible change, such as a field's type, makes older streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Interior data for the section's start and goal sides: each start field has a goal
     * counterpart, and hasInnerMap tells whether an indoor map exists. It is reached through
     * getInnerValue and replaced through setInnerValue.
     */
    public static class InnerInformationValue implements Serializable {

        /**
         * A static nested class is a serializable class of its own, so it carries its own UID,
         * separate from the outer one.
         */
        private static final long serialVersionUID = 1L;

        /** 屋内マップがあるか */
        @SerializedName(value = "mHasInnerMap", alternate = {"aOc"})
        private boolean mHasInnerMap;

        /** 出発路線 id */
        @SerializedName(value = "mStartRealLineId", alternate = {"aOd"})
        private String mStartRealLineId;

        /** 出発路線進行方向 */
        @SerializedName(value = "mStartDirection", alternate = {"aOe"})
        private String mStartDirection;

        /** 出発改札名 */
        @SerializedName(value = "mStartMtd", alternate = {"aOf"})
        private String mStartMtd;

        /**
         * Unlike the other start fields, this one has no SerializedName annotation, and this class never
         * assigns it. getStartNodeId() returns it as is.
         */
        private String mStartNodeId;

        /** 到着路線 id */
        @SerializedName(value = "mGoalRealLineId", alternate = {"aOg"})
        private String mGoalRealLineId;

        /** 到着路線進行方向 */
        @SerializedName(value = "mGoalDirection", alternate = {"aOh"})
        private String mGoalDirection;

        /** 到着改札名 */
        @SerializedName(value = "mGoalMtd", alternate = {"aOi"})
        private String mGoalMtd;

        /**
         * Like mStartNodeId, it has no alternate key and nothing in this class assigns it.
         * getGoalNodeId returns it unchanged, null unless deserialization filled it.
         */
        private String mGoalNodeId;

        /**
         * False when the key is missing, so missing data reads the same as having no map.
         */
        public boolean hasInnerMap() {
            return mHasInnerMap;
        }

        public String getStartRealLineId() {
            return mStartRealLineId;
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

        public String getGoalRealLineId() {
            return mGoalRealLineId;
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
    }

    /**
     * Coordinates are ints, so the JSON must supply whole numbers; a fractional value makes Gson
     * parsing fail with a JsonSyntaxException. The same class serves both the start and the goal
     * location of a section.
     */
    public static class StationLocationValue implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A missing key leaves 0, which can't be told apart from a real zero coordinate; the same
         * holds for mLongitude.
         */
        @SerializedName(value = "mLatitude", alternate = {"aOj"})
        private int mLatitude;

        @SerializedName(value = "mLongitude", alternate = {"aOk"})
        private int mLongitude;

        public int getLatitude() {
            return mLatitude;
        }

        public int getLongitude() {
            return mLongitude;
        }
    }

    /** 公共交通出発点 */
    private String mStartName;

    /** 出発点の駅/路線 id */
    @SerializedName(value = "mStartId", alternate = {"aNv"})
    private String mStartId;

    /** 位置に対する駅名 */
    @SerializedName(value = "mPositionName", alternate = {"aNu"})
    private String mPositionName;

    /** 出発時間 */
    @SerializedName(value = "mStartDateTime", alternate = {"aNy"})
    private String mStartDateTime;

    /** 公共交通目的地 */
    @SerializedName(value = "mGoalNodeName", alternate = {"aNw"})
    private String mGoalNodeName;

    /**
     * Has no SerializedName annotation and no setter, unlike mGoalNodeName, which has an alternate
     * key. It is read only through getGoalNodeId.
     */
    private String mGoalNodeId;

    /** 到着時間 */
    @SerializedName(value = "mGoalDateTime", alternate = {"aNz"})
    private String mGoalDateTime;

    /** 経路時間 */
    @SerializedName(value = "mSectionTime", alternate = {"aNA"})
    private String mSectionTime;

    /** 出発のりば名 */
    @SerializedName(value = "mStartPlatform", alternate = {"aNB"})
    private String mStartPlatform;

    /** 到着のりば名 */
    @SerializedName(value = "mGoalPlatform", alternate = {"aNC"})
    private String mGoalPlatform;

    /** 降車のりば名 */
    @SerializedName(value = "mGetoff", alternate = {"aND"})
    private String mGetoff;

    /** 乗車のりば名 */
    @SerializedName(value = "mFirst", alternate = {"aNE"})
    private String mFirst;

    /** 通過ノードか否か */
    @SerializedName(value = "mIsPass", alternate = {"aNF"})
    private boolean mIsPass;

    /**
     * Kept as a String like mFare, so the value passes through exactly as the JSON gives it, with
     * no numeric parsing.
     */
    @SerializedName(value = "mIcFare", alternate = {"aNi"})
    private String mIcFare;

    /** 徒歩移動距離名 */
    @SerializedName(value = "mWalkDistance", alternate = {"aNG"})
    private String mWalkDistance;

    /** Startか否か */
    @SerializedName(value = "mIsStart", alternate = {"aNH"})
    private boolean mIsStart;

    /** Goalか否か */
    @SerializedName(value = "mIsGoal", alternate = {"aNI"})
    private boolean mIsGoal;

    /** 出口名 */
    @SerializedName(value = "mExit", alternate = {"aNJ"})
    private String mExit;

    /** 経由駅か否か */
    @SerializedName(value = "mIsPassthrough", alternate = {"aNK"})
    private boolean mIsPassthrough;

    /** 上記情報のうち、概略時間が設定されているか true: 概略時間, false: 正確な時間 */
    @SerializedName(value = "mIsRoughTime", alternate = {"aNM"})
    private boolean mIsRoughTime;

    /** 渡船に対する注意情報か否か */
    @SerializedName(value = "mIsCautionFerry", alternate = {"aNN"})
    private boolean mIsCautionFerry;

    /** 小田急ロマンスカー URL */
    @SerializedName(value = "mOdakyuRomanceCarUrl", alternate = {"aNO"})
    private String mOdakyuRomanceCarUrl;

    /** 高速バス予約 URL */
    @SerializedName(value = "mHighwaybusReserveUrl", alternate = {"aNP"})
    private String mHighwaybusReserveUrl;

    /**
     * Read through isSkyLiner; like every boolean flag here, it is false whenever its key is
     * missing.
     */
    @SerializedName(value = "mIsSkyLiner", alternate = {"aEP"})
    private boolean mIsSkyLiner;

    /** 航空機予約 URL */
    @SerializedName(value = "mAirplaneReserveUrl", alternate = {"aNS"})
    private String mAirplaneReserveUrl;

    /** ダイナミックパッケージ予約 URL */
    @SerializedName(value = "mDynamicPackageReserveUrl", alternate = {"aNQ"})
    private String mDynamicPackageReserveUrl;

    /** ジャパントラベルパッケージ予約 URL */
    @SerializedName(value = "mJapanTravelPackageReserveUrl", alternate = {"aNT"})
    private String mJapanTravelPackageReserveUrl;

    /** 停車駅数 */
    @SerializedName(value = "mStopStationNumber", alternate = {"aNU"})
    private int mStopStationNumber;

    /** 混雑状況メッセージ */
    @SerializedName(value = "mCongestionMessage", alternate = {"aNV"})
    private String mCongestionMessage;

    /**
     * Congestion title, message and level are three independent Strings, so any one may be null
     * while the others are set, and each needs its own check.
     */
    @SerializedName(value = "mCongestionTitle", alternate = {"aNW"})
    private String mCongestionTitle;

    /**
     * Kept as text; no range or set of values is enforced here.
     */
    @SerializedName(value = "mCongestionLevel", alternate = {"aNX"})
    private String mCongestionLevel;

    /**
     * Nested object parsed through its own class's mapping; null if absent, and replaceable after
     * parsing through setMoveValue.
     */
    @SerializedName(value = "mMoveValue", alternate = {"aNY"})
    private PMoveValue mMoveValue;

    /** バリアフリー情報メッセージ */
    @SerializedName(value = "mBarrierFreeMessage", alternate = {"aNL"})
    private String mBarrierFreeMessage;

    /** 付加情報 */
    @SerializedName(value = "mAdditionalInfo", alternate = {"aNZ"})
    private PAdditionalInfo mAdditionalInfo;

    /**
     * Start and goal both use StationLocationValue, so the same latitude and longitude keys are
     * read inside each one. Either object may be null if its key is missing.
     */
    @SerializedName(value = "mStartLocationValue", alternate = {"aOa"})
    private StationLocationValue mStartLocationValue;

    @SerializedName(value = "mGoalLocationValue", alternate = {"aOb"})
    private StationLocationValue mGoalLocationValue;

    /** 路線アイコン名 */
    @SerializedName(value = "mLineIconName", alternate = {"aMM"})
    private String mLineIconName;

    /** 路線名を表示するか否か */
    @SerializedName(value = "mIsShowRealLineName", alternate = {"aMQ"})
    private boolean mIsShowRealLineName;

    /** 路線 id */
    @SerializedName(value = "mRealLineId", alternate = {"aMT"})
    private String mRealLineId;

    /** 路線色 */
    @SerializedName(value = "mRealLineColor", alternate = {"aNx"})
    private String mRealLineColor;

    /**
     * Together with mRealLineId, one of the two line fields that callers may overwrite after
     * parsing, through setRealLineName and setRealLineId.
     */
    @SerializedName(value = "mRealLineName", alternate = {"aAK"})
    private String mRealLineName;

    /**
     * Train id and train name are separate Strings; nothing here derives one from the other.
     */
    @SerializedName(value = "mTrainId", alternate = {"aAH"})
    private String mTrainId;

    @SerializedName(value = "mTrainName", alternate = {"aEO"})
    private String mTrainName;

    /** 航空会社レターコード */
    @SerializedName(value = "mAirplaneLetterCode", alternate = {"aNR"})
    private String mAirplaneLetterCode;

    /**
     * Whole InnerInformationValue object; null when the JSON lacks it, so callers of getInnerValue
     * must check it before calling hasInnerMap.
     */
    @SerializedName(value = "mInnerValue", alternate = {"apD"})
    private InnerInformationValue mInnerValue;

    public PAdditionalInfo getAdditionalInfo() {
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

    public String getCongestionLevel() {
        return mCongestionLevel;
    }

    public String getCongestionMessage() {
        return mCongestionMessage;
    }

    public String getCongestionTitle() {
        return mCongestionTitle;
    }

    /**
     * Reads mDirection, which is declared with mFare after the setters at the end of the class.
     */
    public String getDirection() {
        return mDirection;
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

    public StationLocationValue getGoalLocationValue() {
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

    /**
     * The getter's spelling differs in case from the field mHighwaybusReserveUrl, and the JSON key
     * follows the field's spelling, not the getter's.
     */
    public String getHighwayBusReserveUrl() {
        return mHighwaybusReserveUrl;
    }

    public String getIcFare() {
        return mIcFare;
    }

    public InnerInformationValue getInnerValue() {
        return mInnerValue;
    }

    public String getJapanTravelPackageReserveUrl() {
        return mJapanTravelPackageReserveUrl;
    }

    public String getLineIconName() {
        return mLineIconName;
    }

    public PMoveValue getMoveValue() {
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

    public StationLocationValue getStartLocationValue() {
        return mStartLocationValue;
    }

    /**
     * Returns mStartId, the start's station or line id, so the JSON key is mStartId even though
     * the getter says node.
     */
    public String getStartNodeId() {
        return mStartId;
    }

    /**
     * Returns mStartName, which has no SerializedName annotation, unlike mGoalNodeName behind
     * getGoalNodeName.
     */
    public String getStartNodeName() {
        return mStartName;
    }

    public String getStartPlatform() {
        return mStartPlatform;
    }

    /**
     * 0 when the key is missing, so zero alone doesn't show that the section has no stops.
     */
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

    public boolean isPass() {
        return mIsPass;
    }

    public boolean isPassthrough() {
        return mIsPassthrough;
    }

    /**
     * True means the times above are approximate; false means exact, which is also the result when
     * the key is absent.
     */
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
     * Stores the given reference as the goal location; passing null clears it.
     */
    public void setGoalLocationValue(StationLocationValue pLocationValue) {
        mGoalLocationValue = pLocationValue;
    }

    public void setInnerValue(InnerInformationValue pInnerValue) {
        mInnerValue = pInnerValue;
    }

    public void setMoveValue(PMoveValue pMoveValue) {
        mMoveValue = pMoveValue;
    }

    /**
     * Overwrites the parsed line id. The matching name must be set separately through
     * setRealLineName, since nothing here keeps the two in step.
     */
    public void setRealLineId(String pMTId) {
        mRealLineId = pMTId;
    }

    public void setRealLineName(String pMTName) {
        mRealLineName = pMTName;
    }

    /**
     * Stores the given reference as the start location; passing null clears it, independently of
     * the goal location.
     */
    public void setStartLocationValue(StationLocationValue pLocationValue) {
        mStartLocationValue = pLocationValue;
    }

    /** 料金 */
    @SerializedName(value = "mFare", alternate = {"aNh"})
    private String mFare;

    /** 方向 */
    @SerializedName(value = "mDirection", alternate = {"ajd"})
    private String mDirection;

}
