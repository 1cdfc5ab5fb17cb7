/*
 * Holds operation info for one section of a route: the from node, the to node and a list of
 * PRailInfoDetailData entries for that stretch. It has no setters, so it is read-only after
 * deserialization. Its instances sit in the per-section list of PTransferResultDetailValue.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 各セクションの運行情報を保持するクラス.
 *
 */
public class PTransferResultRailInfoDetailData implements Serializable {
    
    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    
    /** FROMノードの情報. */
    @SerializedName(value = "mFromNode", alternate = "avK")
    private PNodeData mFromNode;
    /** TOノードの情報. */
    @SerializedName(value = "mToNode", alternate = "avL")
    private PNodeData mToNode;
    /** 運行情報詳細リスト. */
    @SerializedName(value = "mRailinfoDetailList", alternate = "aNt")
    private ArrayList<PRailInfoDetailData> mRailinfoDetailList;

    /**
     * コンストラクタ.
     */
    public PTransferResultRailInfoDetailData() {
    }

    /**
     * FROMノード情報を取得.
     *
     * @return fromNode
     */
    public PNodeData getFromNode() {
        return mFromNode;
    }

    /**
     * Toノード情報を取得.
     *
     * @return toNode
     */
    public PNodeData getToNode() {
        return mToNode;
    }

    /**
     * 運行情報詳細リストを取得.
     *
     * @return 運行情報詳細リスト
     */
    public ArrayList<PRailInfoDetailData> getRailinfoDetailList() {
        // Returns the stored list itself, or null when the input lacks it.
        return mRailinfoDetailList;
    }

}
