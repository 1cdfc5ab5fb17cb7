/*
 * Carries SNS sharing data for a route: a key, a title, a full URL and a short URL. The
 * constructor sets nothing and the class has no setters, so values arrive only by deserialization,
 * and any key missing from the input leaves its field null.
 */
package com.sysazo.ui.fragment.contents.daily.model.proguard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * SNS情報を保持クラス. 
 */
public class PSNSInfoValue implements Serializable {

    /** シリアライズ実行時に使用するID. */
    private static final long serialVersionUID = 1L;
    /** キー. */
    @SerializedName(value = "mKey", alternate = "ahN")
    private String mKey;
    /** タイトル. */
    @SerializedName(value = "mTitle", alternate = "QD")
    private String mTitle;
    /** URL. */
    @SerializedName(value = "mOriginalUrl", alternate = "aMS")
    private String mOriginalUrl;
    /** SHORTURL. */
    @SerializedName(value = "mShorturl", alternate = "aMR")
    private String mShorturl;

    /**
     * コンストラクタ. 
     */
    public PSNSInfoValue() {
    }

    /**
     * キーを取得. 
     * @return キー
     */
    public String getKey() {
        return mKey;
    }

    /**
     * タイトルを取得. 
     * @return タイトル
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * URLを取得. 
     * @return URL
     */
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    /**
     * ShortUrlを取得. 
     * @return ShortUrl
     */
    public String getShorturl() {
        // Independent of getOriginalUrl, so either one can be null without the other.
        return mShorturl;
    }

}
