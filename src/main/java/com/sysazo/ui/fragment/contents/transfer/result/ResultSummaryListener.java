/*
 * Handles the result-summary banner request. The parse step turns a binary response into a UTF-8
 * string. On finish, a non-empty result is stored on the fragment as adBannerValue and announced
 * with a local AdBannerReceiver.ACTION_AD_BANNER_COMPLETED broadcast. The other callbacks do
 * nothing, so a failed request leaves the banner value unset.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;

import java.io.UnsupportedEncodingException;

/**
 * 結果サマリーのバナー(HTML)の取得結果. 取れたバナーを画面に渡して表示させる.
 */
class ResultSummaryListener implements SearchCallback {

    private final TransferResultBeforeAfterFragment fragment;

    ResultSummaryListener(TransferResultBeforeAfterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
        try {
            // A non-binary response is replaced by null, so only byte content can reach the
            // fragment as a string.
            result.setValue(result.isBinary() ? new String((byte[]) result.getValue(), "UTF-8") : null);
        } catch (UnsupportedEncodingException e) {
            result.setValue(null);
        }
    }

    @Override
    public void onSearchFinish(SearchResult result) {
        if (result != null && !result.isEmpty() && fragment.getActivity() != null) {
            // The value is stored before the broadcast so that the receiver can read it once
            // notified. With no attached activity, nothing is stored or sent.
            fragment.adBannerValue = result;
            LocalBroadcastManager.getInstance(fragment.getActivity())
                    .sendBroadcast(new Intent(AdBannerReceiver.ACTION_AD_BANNER_COMPLETED));
        }
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchFailure(SearchFailure failure) {
    }

    @Override
    public void onSearchContentsError(ContentsError contentsError) {
    }
}
