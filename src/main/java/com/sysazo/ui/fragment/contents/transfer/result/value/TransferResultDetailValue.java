/*
 * Aggregates one route result's detail. The constructor reads only the scalar dates, fares,
 * commuter flag and route identifiers from JSON. The SNS info, sections, weather, fare details,
 * rail info and mail info are attached later through setters. Callers must populate those before
 * reading them, otherwise the getters return null.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value;

import com.sysazo.util.JsonHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class TransferResultDetailValue implements Serializable {

    /**
     * These six object fields are never set by the constructor, only through the setters below.
     */
    private SNSInfoValue mSNSInfoValue;
    private ArrayList<TransferResultSectionValue> mSectionList;
    private String mGoalDate;
    private String mStartDate;
    private WeatherValue mWeatherType;
    /**
     * The four fare fields are read with optInt, so a missing key gives 0 rather than an error.
     */
    private int mTotalFare;
    private int mIcTotalFare;
    /**
     * The commuter pass fares are meaningful together with this flag, which optBoolean defaults to
     * false.
     */
    private boolean mHasPassRoute;
    private int mPassFare;
    private int mIcPassFare;
    private ArrayList<TransferResultFareDetailValue> mFareDetailList;
    private ArrayList<TransferResultRailInfoDetailData> mRailInfoDetailList;
    private MailInfoValue mMailInfoValue;
    private int mRouteIndex;
    private String mRouteNumber;
    private String mMyRouteParam;

    public TransferResultDetailValue(JSONObject json) {
        mStartDate = JsonHelper.getString(json, "departureTimeYMD");
        mGoalDate = JsonHelper.getString(json, "arrivalTimeYMD");
        mTotalFare = json.optInt("totalCharge");
        mIcTotalFare = json.optInt("icTotalCharge");
        mHasPassRoute = json.optBoolean("commuterRoute");
        mPassFare = json.optInt("totalChargeCommuter");
        mIcPassFare = json.optInt("icTotalChargeCommuter");
        // The route index comes from the JSON "count" field, not from the position of this object
        // in a list.
        mRouteIndex = json.optInt("count");
        mRouteNumber = JsonHelper.getString(json, "kthrouteNo");
        mMyRouteParam = JsonHelper.getString(json, "myRouteParam");
    }

    public ArrayList<TransferResultFareDetailValue> getFareDetailList() {
        return mFareDetailList;
    }

    public String getGoalDate() {
        return mGoalDate;
    }

    public int getIcPassFare() {
        return mIcPassFare;
    }

    public int getIcTotalFare() {
        return mIcTotalFare;
    }

    public MailInfoValue getMailInfoValue() {
        return mMailInfoValue;
    }

    public String getMyRouteParam() {
        return mMyRouteParam;
    }

    public int getPassFare() {
        return mPassFare;
    }

    public ArrayList<TransferResultRailInfoDetailData> getRailInfoDetailList() {
        return mRailInfoDetailList;
    }

    public int getRouteIndex() {
        return mRouteIndex;
    }

    public String getRouteNumber() {
        return mRouteNumber;
    }

    /**
     * Null until setSNSInfoValue is called. The share dialog dereferences it when no short URL is
     * set.
     */
    public SNSInfoValue getSNSInfoValue() {
        return mSNSInfoValue;
    }

    public ArrayList<TransferResultSectionValue> getSectionList() {
        return mSectionList;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public int getTotalFare() {
        return mTotalFare;
    }

    public WeatherValue getWeatherType() {
        return mWeatherType;
    }

    public boolean hasPassRoute() {
        return mHasPassRoute;
    }

    public void setFareDetailList(ArrayList<TransferResultFareDetailValue> fareDetailList) {
        this.mFareDetailList = fareDetailList;
    }

    public void setMailInfoValue(MailInfoValue mailInfoValue) {
        this.mMailInfoValue = mailInfoValue;
    }

    public void setRailInfoDetailList(ArrayList<TransferResultRailInfoDetailData> railInfoDetailList) {
        this.mRailInfoDetailList = railInfoDetailList;
    }

    public void setSNSInfoValue(SNSInfoValue SNSInfoValue) {
        this.mSNSInfoValue = SNSInfoValue;
    }

    public void setSectionList(ArrayList<TransferResultSectionValue> sectionList) {
        this.mSectionList = sectionList;
    }

    public void setWeatherType(WeatherValue weatherType) {
        this.mWeatherType = weatherType;
    }
}
