/*
 * Serializable key/value pair for one caution entry of a gourmet coupon, filled by Gson as part of
 * the coupon JSON.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンの警告のアイテム.
 */
public class MediaCouponCautionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String value;

}
