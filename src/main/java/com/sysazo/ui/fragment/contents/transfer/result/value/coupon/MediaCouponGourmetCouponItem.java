/*
 * Serializable record of one gourmet coupon, filled by Gson by field name from the coupon JSON;
 * its expiry and two caution entries are nested key/value objects.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンのグルメデータのアイテム.
 */
public class MediaCouponGourmetCouponItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String link;
    public String image;
    public String spotName;
    public String categoryName;
    public String distance;
    public String providerName;
    public MediaCouponLimitDateItem limitDate;
    public MediaCouponCautionItem caution1;
    public MediaCouponCautionItem caution2;

}
