/*
 * Holds a station or place node: name, node id, reading, and latitude and longitude as strings.
 * The constructors fill progressively more fields and leave the rest null, and setters can change
 * any field afterwards. Two nodes are equal when both name and node id match, and isEmpty flags a
 * node missing either one.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PNodeData implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "mKana", alternate = {"aHe"})
    private String mKana; // カナ
    @SerializedName(value = "mLongitudeMillisec", alternate = {"aHd"})
    private String mLongitudeMillisec; // ミリ秒経度
    @SerializedName(value = "mLatitudeMillisec", alternate = {"aHc"})
    private String mLatitudeMillisec; // ミリ秒緯度
    @SerializedName(value = "mNodeId", alternate = {"aom"})
    private String mNodeId; // ノードID
    /**
     * mName has no annotation, so Gson matches it only by this field name.
     */
    private String mName; // 名称

    /**
     * All fields start null.
     */
    public PNodeData() {
    }

    /**
     * コンストラクタ.
     *
     * @param name 名称
     * @param nodeId ノードID
     */
    public PNodeData(String name, String nodeId) {
        // Coordinates and kana stay null with this constructor.
        mName = name;
        mNodeId = nodeId;
    }

    /**
     * コンストラクタ.
     *
     * @param name 名称
     * @param nodeId ノードID
     * @param longitudeMillisec 経度
     * @param latitudeMillisec 緯度
     */
    public PNodeData(String name, String nodeId, String longitudeMillisec, String latitudeMillisec) {
        mName = name;
        mNodeId = nodeId;
        mLongitudeMillisec = longitudeMillisec;
        mLatitudeMillisec = latitudeMillisec;
    }
    
    /**
     * コンストラクタ.
     *
     * @param name 名称
     * @param nodeId ノードID
     * @param longitudeMillisec 経度
     * @param latitudeMillisec 緯度
     * @param kana 読み
     */
    public PNodeData(String name, String nodeId, String longitudeMillisec, String latitudeMillisec, String kana) {
        mName = name;
        mNodeId = nodeId;
        mLongitudeMillisec = longitudeMillisec;
        mLatitudeMillisec = latitudeMillisec;
        mKana = kana;
    }
    
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two nodes with null name and null id
        // compare equal; kana and coordinates are ignored. A null argument returns false.
        PNodeData nodeData = (PNodeData)o;
        if (o != null) 
            return TextUtils.equals(mName, nodeData.mName) && TextUtils.equals(mNodeId, nodeData.mNodeId);
        return false;
    }

    public String getKana() {
        return mKana;
    }

    public String getLatitudeMillisec() {
        return mLatitudeMillisec;
    }

    public String getLongitudeMillisec() {
        return mLongitudeMillisec;
    }

    public String getName() {
        return mName;
    }

    public String getNodeId() {
        return mNodeId;
    }
    
    /*
     * 名称かノードIDが空の場合は true を返す
     */
    public boolean isEmpty() {
        // For example, name "A" with a null id returns true, as does an empty name with id "1".
        return ((TextUtils.isEmpty(mName)) || (TextUtils.isEmpty(mNodeId)));
    }

    public void setKana(String kana) {
        mKana = kana;
    }
    
    public void setLatitudeMillisec(String latitudeMillisec) {
        mLatitudeMillisec = latitudeMillisec;
    }
    
    public void setLongitudeMillisec(String longitudeMillisec) {
        mLongitudeMillisec = longitudeMillisec;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Changing the name or node id changes how this node compares in equals.
     */
    public void setNodeId(String nodeId) {
        mNodeId = nodeId;
    }
}
