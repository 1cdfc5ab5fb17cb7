/*
 * Wraps one entry of a coupon block; gourmetCoupon and infeedAd are each null when the JSON entry
 * lacks that key.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンのアイテム.
 */
public class MediaCouponItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public MediaCouponGourmetCouponItem gourmetCoupon;
    public MediaCouponInfeedAdItem infeedAd;

}
