package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.a.c_2;

import java.io.Serializable;

/**
 * One section of a transfer result. Only the location values, inner value, move value, line id and
 * line name have setters; the other fields are never assigned in this class.
 */
public class PTransferResultSectionValue implements Serializable {

    /**
     * Fixed at 1L so that instances serialized earlier stay readable. Changing it makes Java
     * reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds indoor-map details for the section's start and goal, with one line id, direction, Mtd
     * and node id for each end.
     */
    public static class InnerInformationValue implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 屋内マップがあるか */
        @c_2(oD = "mHasInnerMap", oE = "aOc")
        private boolean mHasInnerMap;

        /** 出発路線 id */
        @c_2(oD = "mStartRealLineId", oE = "aOd")
        private String mStartRealLineId;

        /** 出発路線進行方向 */
        @c_2(oD = "mStartDirection", oE = "aOe")
        private String mStartDirection;

        /** 出発改札名 */
        @c_2(oD = "mStartMtd", oE = "aOf")
        private String mStartMtd;

        /**
         * Unlike the other start fields, this one has no c_2 annotation, and this class never
         * assigns it. getStartNodeId() returns it as is.
         */
        private String mStartNodeId;

        /** 到着路線 id */
        @c_2(oD = "mGoalRealLineId", oE = "aOg")
        private String mGoalRealLineId;

        /** 到着路線進行方向 */
        @c_2(oD = "mGoalDirection", oE = "aOh")
        private String mGoalDirection;

        /** 到着改札名 */
        @c_2(oD = "mGoalMtd", oE = "aOi")
        private String mGoalMtd;

        /**
         * Like mStartNodeId, this has no annotation and is never assigned here, so a new instance
         * returns null from getGoalNodeId().
         */
        private String mGoalNodeId;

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
     * Station coordinates are kept as ints. There are no setters, and an unassigned value reads as
     * 0.
     */
    public static class StationLocationValue implements Serializable {

        private static final long serialVersionUID = 1L;

        @c_2(oD = "mLatitude", oE = "aOj")
        private int mLatitude;

        @c_2(oD = "mLongitude", oE = "aOk")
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
    @c_2(oD = "mStartId", oE = "aNv")
    private String mStartId;

    /** 位置に対する駅名 */
    @c_2(oD = "mPositionName", oE = "aNu")
    private String mPositionName;

    /** 出発時間 */
    @c_2(oD = "mStartDateTime", oE = "aNy")
    private String mStartDateTime;

    /** 公共交通目的地 */
    @c_2(oD = "mGoalNodeName", oE = "aNw")
    private String mGoalNodeName;

    /**
     * This has no annotation and is never assigned in this class, while its neighbours are
     * annotated. getGoalNodeId() returns it unchanged.
     */
    private String mGoalNodeId;

    /** 到着時間 */
    @c_2(oD = "mGoalDateTime", oE = "aNz")
    private String mGoalDateTime;

    /** 経路時間 */
    @c_2(oD = "mSectionTime", oE = "aNA")
    private String mSectionTime;

    /** 出発のりば名 */
    @c_2(oD = "mStartPlatform", oE = "aNB")
    private String mStartPlatform;

    /** 到着のりば名 */
    @c_2(oD = "mGoalPlatform", oE = "aNC")
    private String mGoalPlatform;

    /** 降車のりば名 */
    @c_2(oD = "mGetoff", oE = "aND")
    private String mGetoff;

    /** 乗車のりば名 */
    @c_2(oD = "mFirst", oE = "aNE")
    private String mFirst;

    /** 通過ノードか否か */
    @c_2(oD = "mIsPass", oE = "aNF")
    private boolean mIsPass;

    /**
     * This is kept apart from mFare. getIcFare() and getFare() return the two values
     * independently.
     */
    @c_2(oD = "mIcFare", oE = "aNi")
    private String mIcFare;

    /** 徒歩移動距離名 */
    @c_2(oD = "mWalkDistance", oE = "aNG")
    private String mWalkDistance;

    /** Startか否か */
    @c_2(oD = "mIsStart", oE = "aNH")
    private boolean mIsStart;

    /** Goalか否か */
    @c_2(oD = "mIsGoal", oE = "aNI")
    private boolean mIsGoal;

    /** 出口名 */
    @c_2(oD = "mExit", oE = "aNJ")
    private String mExit;

    /** 経由駅か否か */
    @c_2(oD = "mIsPassthrough", oE = "aNK")
    private boolean mIsPassthrough;

    /** 上記情報のうち、概略時間が設定されているか true: 概略時間, false: 正確な時間 */
    @c_2(oD = "mIsRoughTime", oE = "aNM")
    private boolean mIsRoughTime;

    /** 渡船に対する注意情報か否か */
    @c_2(oD = "mIsCautionFerry", oE = "aNN")
    private boolean mIsCautionFerry;

    /** 小田急ロマンスカー URL */
    @c_2(oD = "mOdakyuRomanceCarUrl", oE = "aNO")
    private String mOdakyuRomanceCarUrl;

    /** 高速バス予約 URL */
    @c_2(oD = "mHighwaybusReserveUrl", oE = "aNP")
    private String mHighwaybusReserveUrl;

    @c_2(oD = "mIsSkyLiner", oE = "aEP")
    private boolean mIsSkyLiner;

    /** 航空機予約 URL */
    @c_2(oD = "mAirplaneReserveUrl", oE = "aNS")
    private String mAirplaneReserveUrl;

    /** ダイナミックパッケージ予約 URL */
    @c_2(oD = "mDynamicPackageReserveUrl", oE = "aNQ")
    private String mDynamicPackageReserveUrl;

    /** ジャパントラベルパッケージ予約 URL */
    @c_2(oD = "mJapanTravelPackageReserveUrl", oE = "aNT")
    private String mJapanTravelPackageReserveUrl;

    /** 停車駅数 */
    @c_2(oD = "mStopStationNumber", oE = "aNU")
    private int mStopStationNumber;

    /** 混雑状況メッセージ */
    @c_2(oD = "mCongestionMessage", oE = "aNV")
    private String mCongestionMessage;

    @c_2(oD = "mCongestionTitle", oE = "aNW")
    private String mCongestionTitle;

    @c_2(oD = "mCongestionLevel", oE = "aNX")
    private String mCongestionLevel;

    /**
     * The setter stores the reference it is given, so later changes to that PMoveValue show
     * through this section.
     */
    @c_2(oD = "mMoveValue", oE = "aNY")
    private PMoveValue mMoveValue;

    /** バリアフリー情報メッセージ */
    @c_2(oD = "mBarrierFreeMessage", oE = "aNL")
    private String mBarrierFreeMessage;

    /** 付加情報 */
    @c_2(oD = "mAdditionalInfo", oE = "aNZ")
    private PAdditionalInfo mAdditionalInfo;

    /**
     * Start and goal can be set to the same StationLocationValue instance. A change made through
     * one is then seen through the other.
     */
    @c_2(oD = "mStartLocationValue", oE = "aOa")
    private StationLocationValue mStartLocationValue;

    @c_2(oD = "mGoalLocationValue", oE = "aOb")
    private StationLocationValue mGoalLocationValue;

    /** 路線アイコン名 */
    @c_2(oD = "mLineIconName", oE = "aMM")
    private String mLineIconName;

    /** 路線名を表示するか否か */
    @c_2(oD = "mIsShowRealLineName", oE = "aMQ")
    private boolean mIsShowRealLineName;

    /** 路線 id */
    @c_2(oD = "mRealLineId", oE = "aMT")
    private String mRealLineId;

    /** 路線色 */
    @c_2(oD = "mRealLineColor", oE = "aNx")
    private String mRealLineColor;

    @c_2(oD = "mRealLineName", oE = "aAK")
    private String mRealLineName;

    @c_2(oD = "mTrainId", oE = "aAH")
    private String mTrainId;

    @c_2(oD = "mTrainName", oE = "aEO")
    private String mTrainName;

    /** 航空会社レターコード */
    @c_2(oD = "mAirplaneLetterCode", oE = "aNR")
    private String mAirplaneLetterCode;

    /**
     * setInnerValue() replaces the whole object. The inner line ids are separate from mRealLineId,
     * and setRealLineId() does not touch them.
     */
    @c_2(oD = "mInnerValue", oE = "apD")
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
     * This returns mStartId, the annotated field. The outer class has no field named mStartNodeId.
     */
    public String getStartNodeId() {
        return mStartId;
    }

    /**
     * This returns mStartName, which has no annotation and is never assigned in this class, so a
     * new instance returns null.
     */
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

    /**
     * isPass() and isPassthrough() read two separate flags. Nothing here keeps them in step.
     */
    public boolean isPass() {
        return mIsPass;
    }

    public boolean isPassthrough() {
        return mIsPassthrough;
    }

    /**
     * This says whether the times above are approximate (true) or exact (false). It does not
     * change the time strings themselves.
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
     * Only mRealLineId changes. mRealLineName and the ids inside mInnerValue keep their old values
     * unless set separately.
     */
    public void setRealLineId(String pMTId) {
        mRealLineId = pMTId;
    }

    public void setRealLineName(String pMTName) {
        mRealLineName = pMTName;
    }

    public void setStartLocationValue(StationLocationValue pLocationValue) {
        mStartLocationValue = pLocationValue;
    }

    /** 料金 */
    @c_2(oD = "mFare", oE = "aNh")
    private String mFare;

    /** 方向 */
    @c_2(oD = "mDirection", oE = "ajd")
    private String mDirection;

}
