/*
 * Drives the short-URL request for sharing a route. On start it shows a creating message, and the
 * parse step hands the result to fragment.applyShortUrl. A failure or a contents error shows the
 * failure message.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;

import android.text.TextUtils;

/**
 * 共有する経路の短縮URLの作成. 作成中と失敗をトーストで知らせる.
 */
class ShareUrlListener implements SearchCallback {

    private final TransferResultBeforeAfterFragment fragment;
    private final RouteShareTarget shareType;

    ShareUrlListener(TransferResultBeforeAfterFragment fragment, RouteShareTarget shareType) {
        this.fragment = fragment;
        this.shareType = shareType;
    }

    @Override
    public void onSearchStart() {
        fragment.showShortUrlCreating();
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
        fragment.applyShortUrl(result);
    }

    @Override
    public void onSearchFinish(SearchResult result) {
        Object value = result.getValue();
        // A missing or empty string value counts as failure only when a share target was chosen.
        // With NONE the URL is fetched silently, so no failure message appears.
        if (shareType != RouteShareTarget.NONE && (!(value instanceof String) || TextUtils.isEmpty((String) value))) {
            fragment.showShortUrlFailed();
        }
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchFailure(SearchFailure failure) {
        fragment.showShortUrlFailed();
    }

    @Override
    public void onSearchContentsError(ContentsError contentsError) {
        fragment.showShortUrlFailed();
    }
}
