/*
 * Holds one saved route: start and goal names and node ids, walking speed and sort settings, a
 * route parameter string, an order index and a route key. Three constructors build it from a daily
 * route value, from transfer search input, or from a JSON object. The first two set the order
 * index to 0 and leave the route key null, while the JSON one fills every field. Gson reads four
 * fields under main or alternate keys; the rest match by field name.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sysazo.util.LocalSettings;
import com.sysazo.ui.fragment.contents.daily.model.DailyRouteValue;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * デイリーナビのマイルート機能の対象データクラス.
 * 
 * 
 */
public class PMyRouteItem implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    private String mStartName;
    private String mGoalName;
    private String mStartNodeId;
    private String mGoalNodeId;
    @SerializedName(value = "mWalkSpeed", alternate = { "asS" })
    private String mWalkSpeed;
    @SerializedName(value = "mSort", alternate = { "asT" })
    private String mSort;
    private String mMyRouteParam;
    @SerializedName(value = "mOrderIndex", alternate = { "asU" })
    private int mOrderIndex;
    @SerializedName(value = "mRouteKey", alternate = { "asV" })
    private String mRouteKey;

    public String getStartName() {
        return mStartName;
    }

    public String getGoalName() {
        return mGoalName;
    }
    
    public String getStartNodeId() {
        return mStartNodeId;
    }
    
    public String getGoalNodeId() {
        return mGoalNodeId;
    }
    
    public String getWalkSpeed() {
        return mWalkSpeed;
    }
    
    public String getSort() {
        return mSort;
    }
    
    public String getMyRouteParam() {
        return mMyRouteParam;
    }
    
    public int getOrderIndex() {
        return mOrderIndex;
    }
    
    public String getRouteKey() {
        return mRouteKey;
    }

    /**
     * コンストラクタ.
     * 
     * @param data
     *            デイリーナビの経路データ
     * @param myRouteParam
     *            マイルート経路パラメータ
     * @param context
     *            コンテキスト
     */
    public PMyRouteItem(DailyRouteValue data, String myRouteParam, Context context) {
        // Requires data, its station info and both stations to be non-null, since the calls are
        // chained without checks.
        mStartName = data.getStationInfo().getStartStation().getName();
        mGoalName = data.getStationInfo().getGoalStation().getName();
        mStartNodeId = data.getStationInfo().getStartStation().getNodeId();
        mGoalNodeId = data.getStationInfo().getGoalStation().getNodeId();
        // Walk speed and sort come from the stored local settings at the moment of construction,
        // not from data.
        mWalkSpeed = LocalSettings.getWalkSpeed(context);
        mSort = LocalSettings.getSort(context);
        mMyRouteParam = myRouteParam;
        mOrderIndex = 0;
    }

    /**
     * コンストラクタ.
     * 
     * @param data
     *            乗換検索入力条件
     * @param myRouteParam
     *            マイルート経路パラメータ
     */
    public PMyRouteItem(TransferSearchData data, String myRouteParam) {
        mStartName = data.getStartNode().getName();
        mGoalName = data.getGoalNode().getName();
        mStartNodeId = data.getStartNode().getNodeId();
        mGoalNodeId = data.getGoalNode().getNodeId();
        // Here walk speed and sort are taken from the search input itself rather than from local
        // settings.
        mWalkSpeed = data.getWalkSpeed();
        mSort = data.getSort();
        mMyRouteParam = myRouteParam;
        mOrderIndex = 0;
    }

    /**
     * コンストラクタ.
     * 
     * @param jsonObject
     *            マイルートJSONデータ
     */
    public PMyRouteItem(JSONObject jsonObject) {
        // optString yields an empty string for a missing key, so absent names, ids, para or key
        // become empty rather than null.
        mStartName = jsonObject.optString("startNodeName");
        mGoalName = jsonObject.optString("goalNodeName");
        mStartNodeId = jsonObject.optString("startNodeId");
        mGoalNodeId = jsonObject.optString("goalNodeId");
        // optInt yields 0 for a missing or non-numeric value, so a missing walkSpeed is stored as
        // "0", while a value of 3 becomes "3".
        mWalkSpeed = String.valueOf(jsonObject.optInt("walkSpeed"));
        mSort = String.valueOf(jsonObject.optInt("sort"));
        mMyRouteParam = jsonObject.optString("para");
        mOrderIndex = jsonObject.optInt("orderIndex");
        mRouteKey = jsonObject.optString("key");
    }
}
