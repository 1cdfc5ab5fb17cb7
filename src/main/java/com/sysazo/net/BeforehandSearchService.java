/*
 * Bound service that runs transfer searches and keeps the latest result for clients that bind
 * through LocalBinder. startSearch builds the URL. It skips the request when the URL matches the
 * last one, apart from the background flag; otherwise it starts ContentsSearcher with a callback
 * tied to that URL. The callback updates searching, searchResult and mUrl and forwards outcomes to
 * the listener. onHandleIntent does nothing, so work happens only through method calls on the
 * bound instance, and a static reference to the live instance is held between onCreate and
 * onDestroy.
 */
package com.sysazo.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.TransferSearchData;
import com.sysazo.ui.fragment.contents.transfer.result.value.ResultParser;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import java.net.MalformedURLException;
import java.net.URL;

public class BeforehandSearchService extends IntentService {

    public interface SearchListener {
        void onSearchCompleted();

        void onSearchFailure(SearchFailure failure);

        void onSearchContentsError(ContentsError error);

    }

    private final IBinder binder = new LocalBinder();
    /**
     * URL of the latest started search. Callbacks compare against it to drop results from
     * superseded searches, and it is cleared on cancel or failure so that the same URL can be
     * searched again.
     */
    private String mUrl;
    private TransferResultValue searchResult;
    private ContentsSearcher searchClient;
    /**
     * Replaced by each searchWithListener call and kept for later searches started through
     * startSearch alone.
     */
    private SearchListener listener;
    private boolean searching;
    /**
     * Counts searches actually sent since the last takeSearchCount call; URLs skipped by isNewUrl
     * are not counted.
     */
    private int searchCount = 0;

    public class LocalBinder extends Binder {
        public BeforehandSearchService getService() {
            return BeforehandSearchService.this;
        }
    }

    /** The service while it runs, for a page host whose own binding has not connected yet. */
    private static BeforehandSearchService running;

    public BeforehandSearchService() {
        super(BeforehandSearchService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        // Only clears the reference if it still points to this instance, so an older instance's
        // onDestroy cannot undo a newer instance's onCreate.
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    public static BeforehandSearchService getRunningService() {
        return running;
    }

    /**
     * A non-null specifiedTrainData selects the specified-train URL, and otherwise the normal URI
     * is decoded into a URL. A MalformedURLException gives null, which startSearch treats as
     * nothing to search.
     */
    private URL buildSearchUrl(TransferSearchData data, SpecifiedTrainData specifiedTrainData, boolean backgroundSearch) {
        URL searchUrl = null;
        try {
            if (specifiedTrainData != null) {
                searchUrl = UrlBuilder.buildSearchUrl(UrlBuilder.TransferSearchUrl.UrlType.SpecifiedTrain, data, specifiedTrainData, null, backgroundSearch);
            } else {
                Uri.Builder builder = UrlBuilder.buildSearchUri(UrlBuilder.TransferSearchUrl.UrlType.Normal, data, null, backgroundSearch);
                searchUrl = new URL(Uri.decode(builder.toString()));
            }
        } catch (MalformedURLException e) {
        }
        return searchUrl;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 処理なし
    }

    public TransferResultValue getSearchResult() {
        return searchResult;
    }

    public void searchWithListener(TransferSearchData data, SpecifiedTrainData specifiedData, SearchListener listener, boolean backgroundSearch) {
        this.listener = listener;
        startSearch(data, specifiedData, backgroundSearch);
    }

    public void startSearch(TransferSearchData data, SpecifiedTrainData specifiedData, boolean backgroundSearch) {
        URL searchUrl = buildSearchUrl(data, specifiedData, backgroundSearch);
        // Same-URL calls are no-ops. If the URL matches mUrl, searchResult, mUrl and searchCount
        // are all left as they were, and no callback fires.
        if (searchUrl != null && isNewUrl(searchUrl.toString())) {
            // Cleared first, so getSearchResult returns null until the new search finishes.
            searchResult = null;
            mUrl = searchUrl.toString();
            if (searchClient == null) {
                searchClient = new ContentsSearcher();
            }
            // A single searcher is reused; it is reset before the new callback is attached so that
            // it starts without state from the previous search.
            searchClient.reset();
            searchClient.setCallback(createSearchCallback(mUrl));
            searchClient.search(this, searchUrl);
            searchCount++;
        }
    }

    /**
     * Captures the URL it was made for. If search A is followed by search B, A's late
     * onSearchFinish sees A != mUrl and is ignored, so B's result and state are not overwritten.
     */
    private SearchCallback createSearchCallback(final String searchUrl) {
        return new SearchCallback() {
            @Override
            public void onSearchStart() {
                searching = true;
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                // Fills the result's value through ResultParser; onSearchFinish later reads that
                // value.
                ResultParser.parse(result);
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                if (TextUtils.equals(searchUrl, mUrl)) {
                    Object value = result.getValue();
                    // A value that is not a TransferResultValue leaves searchResult null, and the
                    // listener is still told the search completed.
                    if (value != null && value instanceof TransferResultValue) {
                        searchResult = (TransferResultValue) value;
                    }
                    searching = false;
                    if (listener != null) {
                        listener.onSearchCompleted();
                    }
                }
            }

            @Override
            public void onSearchCancel() {
                // Unlike onSearchFinish, the cancel and failure paths clear searching whichever
                // URL they belong to.
                searching = false;
                if (TextUtils.equals(searchUrl, mUrl)) {
                    mUrl = null;
                }
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                searching = false;
                if (TextUtils.equals(searchUrl, mUrl)) {
                    mUrl = null;
                }
                // Failures are forwarded to the listener even when they come from a superseded
                // URL.
                if (listener != null) {
                    listener.onSearchFailure(failure);
                }
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                searching = false;
                if (TextUtils.equals(searchUrl, mUrl)) {
                    mUrl = null;
                }
                if (listener != null) {
                    listener.onSearchContentsError(contentsError);
                }
            }
        };
    }

    /**
     * 指定URLが前回検索したURLと異なるかどうか確認します。<br>
     * backgroundRouteSearchパラメータの有無は無視して比較します。
     *
     * @return 　新しいURLならtrue、それ以外はfalse
     */
    public boolean isNewUrl(String url) {
        // An empty URL on either side counts as new. Only the "&backgroundRouteSearch=true" form
        // is removed, so "…?a=1&backgroundRouteSearch=true" equals "…?a=1" and gives false.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mUrl)) {
            String checkUrl = url.replace("&backgroundRouteSearch=true", "");
            String startUrl = mUrl.replace("&backgroundRouteSearch=true", "");
            if (TextUtils.equals(checkUrl, startUrl)) {
                return false;
            }
        }
        return true;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Read-and-reset: after three started searches it returns 3, and an immediate second call
     * returns 0.
     */
    public int takeSearchCount() {
        int count = searchCount;
        searchCount = 0;
        return count;
    }

}
