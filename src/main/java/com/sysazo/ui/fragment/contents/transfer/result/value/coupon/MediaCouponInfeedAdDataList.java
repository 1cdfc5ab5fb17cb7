/*
 * Top-level object Gson builds from the coupon JSON: the list of coupon blocks plus a goal section
 * value. The list starts empty, so a response without "result" yields no blocks.
 */
package com.sysazo.ui.fragment.contents.transfer.result.value.coupon;

import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * メディアクーポンのデータLIST.
 */
public class MediaCouponInfeedAdDataList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<MediaCouponInfeedAdData> result = new ArrayList<>();
    public TransferResultSectionValue goalSection = null;

}
