/*
 * Declares what a before/after trains result screen exposes beyond its routes: the coupon ad data
 * list, a contents key string and whether extra contents exist.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;

/**
 * 前後の列車の結果画面が持つ追加のコンテンツ(クーポン広告など).
 */
interface ResultContentsProvider {

    MediaCouponInfeedAdDataList getMediaCouponData();

    String getContentsKey();

    boolean hasExtraContents();
}
