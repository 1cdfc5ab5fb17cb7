/*
 * Key/value pair for a gourmet coupon's expiry, nested under its limitDate field and filled by
 * Gson.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンの有効期限のアイテム.
 */
public class MediaCouponLimitDateItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String value;

}
