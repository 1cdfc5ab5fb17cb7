/*
 * Describes one section of a daily route as read from JSON by Gson. It holds the transport kind
 * flags in MethodValue, the travel line and train data, the distance, a walking direction and a
 * list of real line entries. Every field is read under its main name or an alternate key. Only the
 * method, travel line and train values have setters; the rest are filled by deserialization, and
 * getUpdown derives the up-down value from the real line list.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * デイリーナビの経路区間情報データ.
 * 
 */
public class PMoveValue implements Serializable {
    /** Serializable */
    private static final long serialVersionUID = 1L;

    /** 手段フラグ */
    public static class MethodValue implements Serializable {

        /** Serializable */
        private static final long serialVersionUID = 1L;

        /** バスフラグ */
        @SerializedName(value = "mIsBus", alternate = {"aEE"})
        private boolean mIsBus;

        /** 車フラグ */
        @SerializedName(value = "mIsCar", alternate = {"aMD"})
        private boolean mIsCar;

        /** フェリーフラグ */
        @SerializedName(value = "mIsFerry", alternate = {"aEF"})
        private boolean mIsFerry;

        /** 飛行機フラグ */
        @SerializedName(value = "mIsFlight", alternate = {"aME"})
        private boolean mIsFlight;

        /** 特急フラグ */
        @SerializedName(value = "mIsSpecialExpress", alternate = {"aMG"})
        private boolean mIsSpecialExpress;

        /** 超特急フラグ */
        @SerializedName(value = "mIsSuperExpress", alternate = {"aMF"})
        private boolean mIsSuperExpress;

        /** 電車フラグ */
        @SerializedName(value = "mIsTrain", alternate = {"aMH"})
        private boolean mIsTrain;

        /** 乗換フラグ */
        @SerializedName(value = "mIsTransfer", alternate = {"aMC"})
        private boolean mIsTransfer;

        /** 徒歩フラグ */
        @SerializedName(value = "mIsWalk", alternate = {"aMB"})
        private boolean mIsWalk;

        /**
         * @return mIsBus
         */
        public boolean isBus() {
            // Each flag defaults to false when its key is missing from the JSON, and nothing here
            // stops several from being true at once.
            return mIsBus;
        }

        /**
         * @return mIsCar
         */
        public boolean isCar() {
            return mIsCar;
        }

        /**
         * @return mIsFerry
         */
        public boolean isFerry() {
            return mIsFerry;
        }

        /**
         * @return mIsFlight
         */
        public boolean isFlight() {
            return mIsFlight;
        }

        /**
         * @return mIsSpecialExpress
         */
        public boolean isSpecialExpress() {
            return mIsSpecialExpress;
        }

        /**
         * @return mIsSuperExpress
         */
        public boolean isSuperExpress() {
            return mIsSuperExpress;
        }

        /**
         * @return mIsTrain
         */
        public boolean isTrain() {
            return mIsTrain;
        }

        /**
         * @return mIsTransfer
         */
        public boolean isTransfer() {
            return mIsTransfer;
        }

        /**
         * @return mIsWalk
         */
        public boolean isWalk() {
            return mIsWalk;
        }
    }

    /** リアル路線 */
    class RealLineData implements Serializable {
        /** Serializable */
        private static final long serialVersionUID = 1L;

        /** 路線コード */
        @SerializedName(value = "mRailLineCode", alternate = {"aMI"})
        String mRailLineCode;

        /** 上下種別 */
        @SerializedName(value = "mUpDown", alternate = {"OS"})
        String mUpDown;
    }

    /** リアル路線リスト */
    @SerializedName(value = "mRealLineList", alternate = {"aMA"})
    private ArrayList<RealLineData> mRealLineList;

    /** 距離 */
    @SerializedName(value = "mDistance", alternate = {"aMw"})
    private String mDistance;

    /** 移動手段 */
    @SerializedName(value = "mMethodValue", alternate = {"aMx"})
    private MethodValue mMethodValue;

    /** 移動路線 */
    @SerializedName(value = "mTravelLineValue", alternate = {"aMy"})
    private PTravelLineValue mTravelLineValue;

    /** 列車情報 */
    @SerializedName(value = "mTrainValue", alternate = {"aMz"})
    private PTravelLineValue.TrainValue mTrainValue;

    /** 徒歩向き */
    @SerializedName(value = "mWalkDirection", alternate = {"aMv"})
    private String mWalkDirection;

    /**
     * mDistance is kept as the raw JSON string; no number parsing happens here.
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * May be null when the JSON has no method entry, so callers should check it before reading its
     * flags.
     */
    public MethodValue getMethodValue() {
        return mMethodValue;
    }
    
    /**
     * Train data uses the TrainValue type nested in PTravelLineValue, separate from the travel
     * line returned by getTravelLine.
     */
    public PTravelLineValue.TrainValue getTrainValue() {
        return mTrainValue;
    }
    
    public PTravelLineValue getTravelLine() {
        return mTravelLineValue;
    }

    public String getUpdown() {
        // Uses only the first real line entry and ignores the rest. Returns null when the list is
        // null or empty, or when that entry has no up-down value.
        String upDown = null;
        // The null check comes first, so JSON without the list key does not throw here.
        if ((mRealLineList != null) && !mRealLineList.isEmpty()) {
            upDown = mRealLineList.get(0).mUpDown;
        }
        return upDown;
    }

    /**
     * The walking direction is another raw string, and it is null when absent.
     */
    public String getWalkDirection() {
        return mWalkDirection;
    }

    /**
     * Stores the reference as given, so later changes to the passed object are seen here.
     */
    public void setMethodValue(MethodValue methodValue) {
        mMethodValue = methodValue;
    }

    public void setTrainValue(PTravelLineValue.TrainValue trainValue) {
        mTrainValue = trainValue;
    }

    public void setTravelLineValue(PTravelLineValue travelLineValue) {
        mTravelLineValue = travelLineValue;
    }
}
