package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.ui.fragment.contents.ad.FacebookAdView;
import com.sysazo.ui.fragment.contents.transfer.result.value.coupon.MediaCouponInfeedAdDataList;

import org.json.JSONObject;

/**
 * 経路結果のページ（一覧・詳細）が親の画面から受け取る、結果ごとに一度だけ取得する値.
 */
public interface ResultNavigator {

    /** クーポン・インフィード広告. 未取得なら null */
    MediaCouponInfeedAdDataList getMediaCouponAdList();

    /** 詳細ページに出す広告. なければ null */
    FacebookAdView getContentsAdSource();

    /** 経路共有用の短縮URL. 未取得なら null */
    String getShortUrl();

    /** タクシー配車が使える地域か */
    boolean isTaxiAllocated();

    /** 一覧下の広告が SDK 広告か */
    boolean isAdBannerSdk();

    /** SDK 広告のパラメータ. なければ null */
    JSONObject getAdParams();
}
