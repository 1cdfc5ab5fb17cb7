package com.sysazo.ui.fragment.contents.transfer;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 駅(ノード)の情報を保持するクラスです.
 *
 **/
public class NodeData implements Serializable {

    /**
     * Coordinates and kana are kept as strings, without parsing or range checks.
     */
    private String mName;
    private String mNodeId;
    /**
     * Millisecond units, as stated on the setters.
     */
    private String mLongitudeMillisec;
    private String mLatitudeMillisec;
    private String mKana;

    /**
     * コンストラクタ.
     */
    public NodeData() {
    }

    /**
     * コンストラクタ.
     *
     * @param name   駅名称
     * @param nodeId ノードID
     */
    public NodeData(String name, String nodeId) {
        mName = name;
        mNodeId = nodeId;
    }

    /**
     * コンストラクタ.
     *
     * @param name        駅名称
     * @param nodeId      ノードID
     * @param longitudeMillisec 経度(ミリ秒単位)
     * @param latitudeMillisec  緯度(ミリ秒単位)
     */
    public NodeData(String name, String nodeId, String longitudeMillisec, String latitudeMillisec) {
        mName = name;
        mNodeId = nodeId;
        mLongitudeMillisec = longitudeMillisec;
        mLatitudeMillisec = latitudeMillisec;
    }

    /**
     * コンストラクタ.
     *
     * @param name        駅名称
     * @param nodeId      ノードID
     * @param longitudeMillisec 経度(ミリ秒単位)
     * @param latitudeMillisec  緯度(ミリ秒単位)
     * @param kana        かな
     */
    public NodeData(String name, String nodeId, String longitudeMillisec, String latitudeMillisec, String kana) {
        mName = name;
        mNodeId = nodeId;
        mLongitudeMillisec = longitudeMillisec;
        mLatitudeMillisec = latitudeMillisec;
        mKana = kana;
    }

    /**
     * Only name and nodeId take part. Coordinates and kana are ignored, and TextUtils.equals
     * counts two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        NodeData nodeData = (NodeData) o;
        return (o != null) ? (TextUtils.equals(mName, nodeData.mName) && TextUtils.equals(mNodeId, nodeData.mNodeId)) : false;
    }

    /**
     * かなを取得します.
     *
     * @return かな
     */
    public String getKana() {
        return mKana;
    }

    /**
     * 緯度座標を取得します.
     *
     * @return 緯度座標
     */
    public String getLatitudeMillisec() {
        return mLatitudeMillisec;
    }

    /**
     * 経度座標を取得します.
     *
     * @return 経度座標
     */
    public String getLongitudeMillisec() {
        return mLongitudeMillisec;
    }

    /**
     * 名称を取得します.
     *
     * @return 名称
     */
    public String getName() {
        return mName;
    }

    /**
     * ノードIDを取得します.
     *
     * @return ノードID
     */
    public String getNodeId() {
        return mNodeId;
    }

    /**
     * 設定された値が空であるかを判定します.<br>
     * 駅名とノードIDのいずれかが空の場合 {@code true} を返します.
     *
     * @return {@code true} 空の場合
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mName) || TextUtils.isEmpty(mNodeId);
    }

    /**
     * かなを設定します.
     *
     * @param kana かな
     */
    public void setKana(String kana) {
        mKana = kana;
    }

    /**
     * 緯度座標を設定します.<br>
     * ミリ秒単位
     *
     * @param mLatitudeMillisec 緯度座標
     */
    public void setLatitudeMillisec(String mLatitudeMillisec) {
        this.mLatitudeMillisec = mLatitudeMillisec;
    }

    /**
     * 経度座標を設定します.<br>
     * ミリ秒単位
     *
     * @param mLongitudeMillisec 経度座標
     */
    public void setLongitudeMillisec(String mLongitudeMillisec) {
        this.mLongitudeMillisec = mLongitudeMillisec;
    }

    /**
     * 名称を設定します.
     *
     * @param name 名称
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * ノードIDを設定します.
     *
     * @param nodeId ノードID
     */
    public void setNodeId(String nodeId) {
        mNodeId = nodeId;
    }
}
