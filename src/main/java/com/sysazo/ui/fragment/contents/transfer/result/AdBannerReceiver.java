/*
 * Reacts to the banner-completed broadcast by reading the fragment's ad fields directly. When
 * hasAdBanner is set, it asks the layout to request an ad with the stored JSON; otherwise it shows
 * the stored banner value. With no layout it does nothing.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysazo.property.AdProperty;

/**
 * 前後の列車の結果画面のバナー取得の完了. SDK のバナーは広告情報で要求し, それ以外は取得したバナーを表示する.
 */
class AdBannerReceiver extends BroadcastReceiver {

    /** TransferResultFragment と同じ名前 */
    static final String ACTION_AD_BANNER_COMPLETED = "TransferResultFragment.ACTION_AD_BANNER_COMPLETED";

    private final TransferResultBeforeAfterFragment fragment;

    AdBannerReceiver(TransferResultBeforeAfterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first so a broadcast that arrives while the fragment has no layout is ignored
        // instead of dereferencing null.
        if (fragment.adBannerLayout == null) {
            return;
        }
        if (fragment.hasAdBanner) {
            fragment.adBannerLayout.requestAd(AdProperty.AdBannerPosition.TRANSFER_RESULT, fragment.adBannerJson);
        } else if (fragment.adBannerValue != null) {
            // The value is stored in the layout before updateBanner is called.
            fragment.adBannerLayout.setAdBannerValue(fragment.adBannerValue);
            fragment.adBannerLayout.updateBanner();
        }
    }
}
