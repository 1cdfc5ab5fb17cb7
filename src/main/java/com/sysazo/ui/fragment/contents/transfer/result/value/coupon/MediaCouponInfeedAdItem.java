/*
 * Serializable strings of one in-feed ad entry (provider name, title, text, image, impUrl and
 * link), read by Gson from the coupon JSON.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンのインフィード広告アイテム.
 */
public class MediaCouponInfeedAdItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String providerName;
    public String title;
    public String text;
    public String image;
    public String impUrl;
    public String link;

}
