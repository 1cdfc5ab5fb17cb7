/*
 * Carries a message and a URL read from JSON by Gson. There are no setters or constructor
 * arguments, so values arrive only through deserialization.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 
 * 追加情報(日時交通情報Item)
 */
public class PAdditionalInfo implements Serializable {
    /** シリアルバージョンID. */
    private static final long serialVersionUID = 1L;

    /** 追加情報説明 */
    @SerializedName(value = "mMessage", alternate = {"Qy"})
    private String mMessage;

    /** 参照URL */
    private String mUrl;

    public String getMessage() {
        return mMessage;
    }

    /**
     * mUrl has no annotation, so Gson matches it only by its field name.
     */
    public String getUrl() {
        return mUrl;
    }
}
