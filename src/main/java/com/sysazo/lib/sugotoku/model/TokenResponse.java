/*
 * Holds the token API reply as public fields filled by a JSON reader; result is a nested object
 * and stays null when the reply lacks it.
 */
package com.sysazo.lib.sugotoku.model;

/**
 * トークン取得APIの応答(Gsonで読む).<br>
 * {"resultCode":"00","detailCode":"..","result":{"memberStatus":"1","token":".."}}
 */
public class TokenResponse {
    /** "00" が成功. */
    public String resultCode;
    /** 失敗時の詳細コード. */
    public String detailCode;
    public Result result;

    public static class Result {
        /** "1" が会員. */
        public String memberStatus;
        public String token;
    }
}
