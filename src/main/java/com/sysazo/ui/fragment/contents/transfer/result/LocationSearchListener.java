/*
 * Receives the location search callbacks for the before/after trains screen and only runs
 * ContentsParser.parseTaxiAllocation on the result during the parse step. The start, finish,
 * cancel, failure and contents-error callbacks do nothing, so nothing is shown or stored on the
 * fragment from here.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.util.ContentsParser;

/**
 * 現在地のタクシー配車情報の取得結果. 前後の列車の結果画面はタクシーの案内を出さないため, 答えは読むだけ.
 */
class LocationSearchListener implements SearchCallback {

    private final TransferResultBeforeAfterFragment fragment;

    LocationSearchListener(TransferResultBeforeAfterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
        ContentsParser.parseTaxiAllocation(result);
    }

    @Override
    public void onSearchFinish(SearchResult result) {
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
