/*
 * Describes one fare segment of a route: the distance and the normal and IC fares, all kept as
 * strings, the start and goal names, and a list of section special fares. The nested
 * SectionSpecialFareValue maps each field to exactly one JSON key with no alternate, unlike the
 * outer annotated fields, which accept two keys each. Both classes are Serializable, are built
 * with empty constructors and are filled by deserialization. Only the special-fare list can be set
 * in code.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 料金情報.<br>
 */
public class PTransferResultFareDetailValue implements Serializable {

    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    /** 距離.　*/
    @SerializedName(value = "mDistance", alternate = "aMw")
    private String mDistance;
    /** 料金.　*/
    @SerializedName(value = "mFare", alternate = "aNh")
    private String mFare;
    /** ICカード料金.　*/
    @SerializedName(value = "mIcFare", alternate = "aNi")
    private String mIcFare;
    /** 特別料金リスト. */
    @SerializedName(value = "mSpecialFareList", alternate = "aKi")
    private List<SectionSpecialFareValue> mSpecialFareList;
    /** 出発地点名. */
    private String mStartName;
    /** 到着地点名. */
    private String mGoalName;
    
    /**
     * コンストラクタ.　
     */
    public PTransferResultFareDetailValue() {
    }

    /**
     * 距離を取得.<br>
     * 
     * @return 距離
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * 料金を取得.<br>
     * 
     * @return 料金
     */
    public String getFare() {
        // The fare is kept as text, so no numeric parsing happens here, and it is null when the
        // key is absent.
        return mFare;
    }

    /**
     * ICカード料金を取得.<br>
     * 
     * @return ICカード料金
     */
    public String getIcFare() {
        return mIcFare;
    }

    /**
     * 出発地点名を取得.<br>
     * 
     * @return 出発地点名
     */
    public String getStartName() {
        // This field has no annotation and no setter, so it is null unless deserialization sets
        // it.
        return mStartName;
    }

    /**
     * 到着地点名を取得.<br>
     * 
     * @return 到着地点名
     */
    public String getGoalName() {
        return mGoalName;
    }

    /**
     * 特別料金リストを取得する.<br>
     *
     * @return 特別料金リスト
     */
    public List<SectionSpecialFareValue> getSpecialFareList() {
        return mSpecialFareList;
    }

    /**
     * 料金リストを設定する.<br>
     *
     * @param specialFareList 料金リスト
     */
    public void setSpecialFareList(final List<SectionSpecialFareValue> specialFareList) {
        // Stores the given reference as it is, so getSpecialFareList returns that same list.
        mSpecialFareList = specialFareList;
    }


    /**
     * 区間毎の特別運賃を保持するクラス.
     */
    public static class SectionSpecialFareValue implements Serializable {

        /** シリアライズ実行時に使用するID. */
        private static final long serialVersionUID = 1L;
        /** ID. */
        @SerializedName(value = "mId")
        private int mId;
        /** 種別. */
        @SerializedName(value = "QB")
        private String mType;
        /** 料金. */
        @SerializedName(value = "aNh")
        private String mFare;

        /**
         * コンストラクタ.
         */
        public SectionSpecialFareValue() {
        }

        /**
         * ID取得.
         *
         * @return ID
         */
        public int getId() {
            // This is a primitive int, so an absent key reads 0.
            return mId;
        }

        /**
         * 種別取得.
         *
         * @return 種別
         */
        public String getType() {
            return mType;
        }

        /**
         * 料金取得.
         *
         * @return 料金
         */
        public String getFare() {
            // The only key for this field matches the outer class's alternate fare key, so the
            // same JSON key name feeds both fare fields.
            return mFare;
        }
    }
}
