/*
 * Title and two link strings for a coupon block's "more" entry, read by Gson into
 * MediaCouponInfeedAdData.more.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import java.io.Serializable;

/**
 * メディアクーポンもっとみるのアイテム.
 */
public class MediaCouponMoreItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String link;
    public String webViewLink;

}
