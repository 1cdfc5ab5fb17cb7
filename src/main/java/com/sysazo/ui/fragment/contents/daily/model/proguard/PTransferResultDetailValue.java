/*
 * Holds one route result: the route number and index, start and goal date strings, total, IC and
 * pass fares, per-fare detail entries, weather, alert and SNS data, and per-section operation info
 * plus the transport sections. Its no-argument constructor lets Gson fill it field by field, and
 * each annotated field accepts either its m-prefixed key or a short alternate key. Lists and
 * nested values are stored and returned by reference, so a caller that edits a returned list also
 * changes this object.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 経路詳細情報.<br>
 */
public class PTransferResultDetailValue implements Serializable {

    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    /** ルート番号. */
    @SerializedName(value = "mRouteNumber", alternate = "apf")
    private String mRouteNumber;
    /** ルートIndex.　*/
    @SerializedName(value = "mRouteIndex", alternate = "ahE")
    private int mRouteIndex;
    /** 開始日時.*/
    @SerializedName(value = "mStartDate", alternate = "aMW")
    private String mStartDate;
    /** 到着日時.*/
    @SerializedName(value = "mGoalDate", alternate = "aMX")
    private String mGoalDate;
    /** ICカード料金.*/
    @SerializedName(value = "mIcTotalFare", alternate = "aMZ")
    private int mIcTotalFare;
    /** 合計料金.*/
    @SerializedName(value = "mTotalFare", alternate = "aMY")
    private int mTotalFare;
    /** 料金リスト.*/
    @SerializedName(value = "mFareDetailList", alternate = "aNg")
    private ArrayList<PTransferResultFareDetailValue> mFareDetailList;
    /** 定期券経路有無.*/
    @SerializedName(value = "mHasPassRoute", alternate = "aNa")
    private boolean mHasPassRoute;
    /** 定期券料金.*/
    @SerializedName(value = "mPassFare", alternate = "aNb")
    private int mPassFare;
    /** ICカード定期券料金.*/
    @SerializedName(value = "mIcPassFare", alternate = "aNc")
    private int mIcPassFare;
    /** 天気情報. */
    @SerializedName(value = "mWeatherType", alternate = "aNd")
    private PWeatherValue mWeatherType;

    /** アラート情報. */
    @SerializedName(value = "mMailInfoValue", alternate = "aNe")
    private PMailInfoValue mMailInfoValue;

    /** SNS情報. */
    @SerializedName(value = "mSNSInfoValue", alternate = "aNf")
    private PSNSInfoValue mSNSInfoValue;

    /** マイRルート送信パラメータ. */
    private String mMyRouteParam;

    /** 各セクションの運行情報リスト. */
    @SerializedName(value = "mRailInfoDetailList", alternate = "aug")
    private ArrayList<PTransferResultRailInfoDetailData> mRailInfoDetailList;

    /** 輸送手段付き区間リスト. */
    @SerializedName(value = "mSectionList", alternate = "aJA")
    private ArrayList<PTransferResultSectionValue> mSectionList;

    /** コンストラクタ.　*/
    public PTransferResultDetailValue() {
    }

    /**
     * ルート番号を取得.<br>
     * 
     * @return ルート番号
     */
    public String getRouteNumber() {
        return mRouteNumber;
    }

    /**
     * ルートINDEXを取得.<br>
     * 
     * @return ルートINDEX
     */
    public int getRouteIndex() {
        // This is a primitive int, so input without this key reads 0, which is also a valid first
        // index.
        return mRouteIndex;
    }

    /**
     * 開始日時を取得.<br>
     * 
     * @return 開始日時
     */
    public String getStartDate() {
        return mStartDate;
    }

    /**
     * 到着日時を取得.<br>
     * 
     * @return 到着日時
     */
    public String getGoalDate() {
        return mGoalDate;
    }

    /**
     * ICカード料金を取得.<br>
     * 
     * @return ICカード料金
     */
    public int getIcTotalFare() {
        // Fares are whole ints, and an absent key gives 0, so a missing IC total and a free route
        // look the same here.
        return mIcTotalFare;
    }

    /**
     * 合計料金を取得.<br>
     * 
     * @return 合計料金
     */
    public int getTotalFare() {
        return mTotalFare;
    }

    /**
     * 料金リストを取得.<br>
     * 
     * @return 料金リスト
     */
    public ArrayList<PTransferResultFareDetailValue> getFareDetailList() {
        // Returns the stored list itself, or null when neither the input nor setFareDetailList
        // supplied one.
        return mFareDetailList;
    }

    /**
     * 料金リストをセット.<br>
     * 
     * @param fareDetailList
     *            料金リスト
     */
    public void setFareDetailList(ArrayList<PTransferResultFareDetailValue> fareDetailList) {
        // Keeps the caller's list reference without copying, so later edits to that list show
        // through getFareDetailList.
        mFareDetailList = fareDetailList;
    }

    /**
     * 輸送手段付き区間リストを取得.<br>
     * 
     * @return 輸送手段付き区間リスト
     */
    public ArrayList<PTransferResultSectionValue> getSectionList() {
        // Follows the same reference rule as the fare list: it may be null, and the returned list
        // is shared with this object.
        return mSectionList;
    }

    /**
     * 輸送手段付き区間リストを設定.<br>
     * 
     * @param sectionList
     *            輸送手段付き区間リスト
     */
    public void setSectionList(ArrayList<PTransferResultSectionValue> sectionList) {
        mSectionList = sectionList;
    }

    /**
     * 定期券ルートが存在しているかを取得.<br>
     * 
     * @return true 定期券ルートが存在する false 定期券ルートが存在しない
     */
    public boolean hasPassRoute() {
        // Defaults to false when the key is absent, which matches an explicit false.
        return mHasPassRoute;
    }

    /**
     * 定期券料金を取得.<br>
     * 
     * @return 定期券料金
     */
    public int getPassFare() {
        // Reads 0 when the key is absent, so check hasPassRoute to tell that case apart from a
        // supplied value.
        return mPassFare;
    }

    /**
     * ICカード定期券料金を取得.<br>
     * 
     * @return ICカード定期券料金
     */
    public int getIcPassFare() {
        return mIcPassFare;
    }

    /**
     * 天気情報を取得.<br>
     * 
     * @return 天気情報
     */
    public PWeatherValue getWeatherType() {
        // The getter and setter share one field, so setWeatherType replaces whatever
        // deserialization stored.
        return mWeatherType;
    }

    /**
     * 天気情報を設定.<br>
     * 
     * @param weather
     *            天気情報
     */
    public void setWeatherType(PWeatherValue weather) {
        mWeatherType = weather;
    }

    /**
     * アラート情報を取得.
     *
     * @return アラート情報
     */
    public PMailInfoValue getMailInfoValue() {
        return mMailInfoValue;
    }

    /**
     * アラート情報を設定.
     *
     * @param mailInfoValue
     *              アラート情報
     */
    public void setMailInfoValue(final PMailInfoValue mailInfoValue) {
        mMailInfoValue = mailInfoValue;
    }

    /**
     * SNS情報を取得.
     *
     * @return SNS情報
     */
    public PSNSInfoValue getSNSInfoValue() {
        // Null when the input carries no SNS block and setSNSInfoValue was never called.
        return mSNSInfoValue;
    }

    /**
     * SNS情報を設定.
     *
     * @param snsInfo SNS情報
     */
    public void setSNSInfoValue(final PSNSInfoValue snsInfo) {
        mSNSInfoValue = snsInfo;
    }

    /**
     * マイRルートパラメータを取得.
     *
     * @return マイRルートパラメータ
     */
    public String getMyRouteParam() {
        // The class has no setter and no serialized-name annotation for this field, so it holds
        // only what deserialization put there, and is null otherwise.
        return mMyRouteParam;
    }

    /**
     * 各セクションの運行情報リストを取得する.
     *
     * @return 各セクションの運行情報リスト
     */
    public ArrayList<PTransferResultRailInfoDetailData> getRailInfoDetailList() {
        // Each entry pairs a from node and a to node with the PRailInfoDetailData records for that
        // stretch; the list may be null if it was never supplied.
        return mRailInfoDetailList;
    }

    /**
     * 各セクションの運行情報リストを設定する.
     *
     * @param railInfoDetailList 各セクションの運行情報リスト
     */
    public void setRailInfoDetailList(final ArrayList<PTransferResultRailInfoDetailData> railInfoDetailList) {
        mRailInfoDetailList = railInfoDetailList;
    }

}
