package com.sysazo.ui.fragment.contents.daily.model.proguard;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoCondition;
import com.sysazo.ui.fragment.contents.railInfo.value.RailInfoDetailLink;

import java.io.Serializable;
import java.util.List;

/***
 * [使い方]<br />
 * List<PRailInfoDetailData> list;<br />
 * for(PRailInfoDetailData value : list) {<br />
 *		value.getRailName();<br />
 * }<br />
 * 
 * @note 各種プロパティはListによって格納されている場合があります。<br />
 * 基本的には簡素な値が入っています。<br />
 */
public class PRailInfoDetailData implements Serializable {

    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    /***  路線ID情報. 	 */
    @SerializedName(value = "mRailInfoId", alternate = "avy")
    private String mRailInfoId;
    /**路線名. */
    @SerializedName(value = "mSectionName", alternate = "avz")
    private String mSectionName;
    /**時間情報. */
    @SerializedName(value = "mTime", alternate = "avA")
    private String mTime;
    /**列車情報. */
    @SerializedName(value = "mCondition", alternate = "avB")
    private String mCondition;
    /** 詳細サマリ情報.*/
    @SerializedName(value = "mSummary", alternate = "avC")
    private String mSummary;
    /** 詳細情報.*/
    @SerializedName(value = "mDetail", alternate = "avD")
    private String mDetail;
    /** 運休区間情報.*/
    @SerializedName(value = "mUnUseSection", alternate = "avE")
    private List<String> mUnUseSection;
    /** リンク情報.*/
    @SerializedName(value = "mLinks", alternate = "avF")
    private List<RailInfoDetailLink> mLinks;
    /** 色名.*/
    @SerializedName(value = "mColor", alternate = "avG")
    private String mColor;
    /** 透明度.*/
    @SerializedName(value = "mOpacity", alternate = "avH")
    private String mOpacity;
    /** アイコン名前.*/
    @SerializedName(value = "mIconName", alternate = "ahT")
    private String mIconName;
    /** 選択されたRailIdの 相互乗り入れ先の 各路線のRailID . */
    private String mRailId;
    /**相互乗り入れ先の駅名(Name). */
    private String mRailName;

    /**
     * 相互乗り入れ先の駅ID(Station).　
     * 
     * @return 駅ID
     */
    public String getRailId() {
        // mRailId has no serialized-name annotation, so Gson reads and writes it only under the
        // field name, with no alternate key. Otherwise it is set through setRailId.
        return mRailId;
    }

    /**
     * 相互乗り入れ先の駅名(Name).　
     * 
     * @return 駅名
     */
    public String getRailName() {
        // Like mRailId, this has no alternate key, so only the field name or setRailName fills it.
        return mRailName;
    }

    /** 
     * 路線ID情報. 
     * @return 路線ID
     */
    public String getRailInfoId() {
        // Gson reads the key "mRailInfoId" or "avy" but always writes "mRailInfoId". The other
        // annotated fields follow the same rule with their own alternate keys.
        return mRailInfoId;
    }

    /**
     * 路線名. 
     * @return 路線名
     */
    public String getSectionName() {
        return mSectionName;
    }

    /**
     * 時間情報. 
     * @return 時間
     */
    public String getTime() {
        return mTime;
    }

    /**
     * 列車情報. 
     * @return 列車情報
     */
    public String getCondition() {
        return mCondition;
    }

    /**
     * 列車情報を取得.<br>
     * 
     * @param context コンテキスト
     * @return 列車情報
     */
    public RailInfoCondition getConditionValue(final Context context) {
        // Builds a new condition object from the raw string on every call and keeps nothing.
        // mCondition may still be null if its key was absent.
        return RailInfoCondition.parse(context, mCondition);
    }

    /** 
     * 詳細サマリ情報.
     * @return summary 
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * 詳細情報. 
     * @return 詳細情報
     */
    public String getDetail() {
        return mDetail;
    }

    /**
     * 運休区間情報. 
     * @return 運休区間情報　
     */
    public List<String> getUnUseSection() {
        // Returns the stored list itself, not a copy, so changes made by the caller change this
        // object too. It is null when the key was absent.
        return mUnUseSection;
    }

    /**
     * リンク情報. 
     * @return リンク情報
     */
    public List<RailInfoDetailLink> getLinks() {
        // Also returns the stored list itself. It is null when neither "mLinks" nor "avF" was
        // present.
        return mLinks;
    }

    /**
     * 色名. 
     * @return 色名
     */
    public String getColor() {
        return mColor;
    }

    /**
     * 透明度. 
     * @return 透明度
     */
    public String getOpacity() {
        // Kept as text. Nothing here parses or range-checks the opacity or the colour.
        return mOpacity;
    }

    /**
     * アイコン画像名. 
     * @return アイコン画像名
     */
    public String getIconName() {
        return mIconName;
    }

    /**
     * 相互乗り入れ先の各路線のRailIDをセット. 
     * @param railId レールID
     */
    public void setRailId(String railId) {
        mRailId = railId;
    }

    /**
     * 相互乗り入れ先の駅名をセット.
     * @param railName レーア名
     */
    public void setRailName(String railName) {
        mRailName = railName;
    }

    /**
     * 路線ID情報をセット. 
     * @param railInfoId 路線ID情報
     */
    public void setRailInfoId(String railInfoId) {
        mRailInfoId = railInfoId;
    }

    /**
     * 路線名をセット. 
     * @param sectionName 路線名 
     */
    public void setSectionName(String sectionName) {
        mSectionName = sectionName;
    }

    /**
     * 時間情報をセット. 
     * @param time 時間情報
     */
    public void setTime(String time) {
        mTime = time;
    }

    /**
     * 列車情報をセット. 
     * @param condition 列車情報
     */
    public void setCondition(String condition) {
        mCondition = condition;
    }

    /**
     * 詳細サマリ情報をセット. 
     * @param summary 詳細サマリ情報
     */
    public void setSummary(String summary) {
        mSummary = summary;
    }

    /**
     * 詳細情報をセット. 
     * @param detail　詳細情報
     */
    public void setDetail(String detail) {
        mDetail = detail;
    }

    /**
     * 運休区間情報をセット. 
     * @param unUseSection 運休区間情報
     */
    public void setUnUseSection(List<String> unUseSection) {
        mUnUseSection = unUseSection;
    }

    /**
     * リンク情報をセット. 
     * @param links リンク情報
     */
    public void setLinks(List<RailInfoDetailLink> links) {
        mLinks = links;
    }

    /**
     * 色名をセット. 
     * @param color 色名
     */
    public void setColor(String color) {
        mColor = color;
    }

    /**
     * 透明度をセット. 
     * @param opacity　透明度
     */
    public void setOpacity(String opacity) {
        mOpacity = opacity;
    }

    /**
     * アイコン画像名をセット. 
     * @param iconName アイコン画像
     */
    public void setIconName(String iconName) {
        mIconName = iconName;
    }

}
