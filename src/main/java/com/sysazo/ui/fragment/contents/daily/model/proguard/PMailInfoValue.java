/*
 * Holds a mail's title, address and message read from JSON by Gson. Each field is filled under its
 * main name or its alternate key, and there are no setters.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PMailInfoValue implements Serializable {
    /** シリアルバージョンID */
    private static final long serialVersionUID = 1L;

    /** タイトル */
    @SerializedName(value = "mTitle", alternate = {"QD"})
    private String mTitle;

    /** アドレス */
    @SerializedName(value = "mAddress", alternate = {"aMm"})
    private String mAddress;

    /** 本文 */
    @SerializedName(value = "mMessage", alternate = {"Qy"})
    private String mMessage;

    /**
     * Getters return null for any field absent from the JSON.
     */
    public String getAddress() {
        return mAddress;
    }
    
    public String getMessage() {
        return mMessage;
    }
    
    public String getTitle() {
        return mTitle;
    }
}
