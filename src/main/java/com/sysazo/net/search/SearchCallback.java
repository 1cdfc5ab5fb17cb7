package com.sysazo.net.search;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;

/**
 * Receives a ContentsSearcher's progress. onBackgroundParseContents runs on the worker thread;
 * every other method runs on the main thread.
 */
public interface SearchCallback {

    void onSearchStart();

    void onBackgroundParseContents(SearchResult result);

    void onSearchFinish(SearchResult result);

    void onSearchCancel();

    void onSearchFailure(SearchFailure failure);

    void onSearchContentsError(ContentsError contentsError);
}
