/*
 * One coupon block of the result: its entries, an optional "more" link and descriptive strings.
 * Gson runs the implicit constructor, so a block whose JSON omits these keys keeps an empty item
 * list and isOkDisplay true.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * メディアクーポンのデータ.
 */
public class MediaCouponInfeedAdData implements Serializable {
    private static final long serialVersionUID = 1L;

    public MediaCouponMoreItem more = null;
    public List<MediaCouponItem> item = new ArrayList<>();
    public String resultType = null;
    public String label = null;
    public String providerCode = null;
    public boolean isOkDisplay = true;

}
