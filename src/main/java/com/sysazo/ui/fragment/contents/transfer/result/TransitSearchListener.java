/*
 * Handles the before/after trains search. ResultParser.parse converts the response during the
 * parse step. On finish, a TransferResultValue is stored in the fragment's value holder, copied to
 * routeResultValue and shown; when no route result is present, the error layout is shown instead.
 * The finish, failure and contents-error callbacks first check isInvalidityFragment and do nothing
 * when it is true, and cancel does nothing.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;
import com.sysazo.ui.widget.LoadStateHolder;

/**
 * 前後の列車の検索結果. 結果を画面の保持値に入れて表示する. 結果がない場合や失敗した場合はエラー表示.
 */
class TransitSearchListener implements SearchCallback {

    private final TransferResultBeforeAfterFragment fragment;

    TransitSearchListener(TransferResultBeforeAfterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
        ResultParser.parse(result);
    }

    @Override
    public void onSearchFinish(SearchResult result) {
        if (fragment.isInvalidityFragment()) {
            return;
        }
        // An empty result, or a value of another type, leaves the holder's previous routeValue in
        // place.
        Object value = result.isEmpty() ? null : result.getValue();
        if (value instanceof TransferResultValue) {
            fragment.getValueHolder().routeValue = (TransferResultValue) value;
        }
        // The display decision uses the fragment's own check, so a route value kept from an
        // earlier search can still be shown even when this response had none.
        if (fragment.hasRouteResultValue()) {
            fragment.routeResultValue = fragment.getValueHolder().routeValue;
            fragment.showResults();
        } else {
            fragment.mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchFailure(SearchFailure failure) {
        if (!fragment.isInvalidityFragment()) {
            fragment.mLayoutSwitcher.setLayoutState(LoadStateHolder.LayoutState.ERROR);
        }
    }

    @Override
    public void onSearchContentsError(ContentsError contentsError) {
        if (!fragment.isInvalidityFragment()) {
            fragment.mLayoutSwitcher.showContentsError(contentsError);
        }
    }
}
