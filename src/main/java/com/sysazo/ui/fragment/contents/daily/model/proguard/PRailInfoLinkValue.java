/*
 * Holds one rail link for a route section: a display name, a line ID and, when available, start
 * and goal node IDs plus an up/down direction. The two-string constructor sets only the name and
 * ID, leaving the node IDs and direction null. The section-based constructor copies the section's
 * real line ID and its node IDs, and copies up/down only when the section has a move value.
 * Instances are Serializable and Gson-mapped, and are read-only once built.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/***
 * リンク情報. 
 */
public class PRailInfoLinkValue implements Serializable {

    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    /***
     * リンク名. 
     */
    @SerializedName(value = "mLinkName", alternate = "avN")
    private String mLinkName;
    /***
     * リンクID. 
     */
    @SerializedName(value = "mLinkId", alternate = "avO")
    private String mLinkId;
    /***
     * スタートノードID. 
     */
    private String mStartNodeId;
    /***
     * ゴールノードID. 
     */
    private String mGoalNodeId;
    /***
     * UPDOWN. 
     */
    @SerializedName(value = "mUpDown", alternate = "OS")
    private String mUpDown;

    /**
     * コンストラクタ. 
     * @param linkName リンク名
     * @param linkId リンクID
     */
    public PRailInfoLinkValue(final String linkName, final String linkId) {
        mLinkName = linkName;
        mLinkId = linkId;
    }

    /**
     * コンストラクタ. 
     * @param linkName リンク名
     * @param section　遷移区間値
     */
    public PRailInfoLinkValue(final String linkName, final PTransferResultSectionValue section) {
        mLinkName = linkName;
        // section must not be null, because this first call on it would throw
        // NullPointerException.
        mLinkId = section.getRealLineId();
        mStartNodeId = section.getStartNodeId();
        mGoalNodeId = section.getGoalNodeId();
        // When the section has no move value, mUpDown stays null instead of the nested call
        // failing.
        if (section.getMoveValue() != null) {
            mUpDown = section.getMoveValue().getUpdown();
        }
    }

    /***
     * リンク名を取得. 
     * @return リンク名
     */
    public String getLinkName() {
        return mLinkName;
    }

    /***
     * リンクIDを取得. 
     * @return リンクID
     */
    public String getLinkId() {
        return mLinkId;
    }

    /**
     * スタート駅ID取得. 
     * @return スタート駅ID
     */
    public String getStartNodeId() {
        return mStartNodeId;
    }

    /**
     * ゴール駅ID取得. 
     * @return ゴール駅ID
     */
    public String getGoalNodeId() {
        return mGoalNodeId;
    }

    /***
     * UPDOWNを取得. 
     * @return 上り下り
     */
    public String getUpDown() {
        return mUpDown;
    }
}
