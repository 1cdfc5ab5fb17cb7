/*
 * Fetches congestion predictions for a start and goal station with a single ContentsSearcher.
 * requestCongestionPredictions first cancels any running search, then starts a new one. The
 * predictions array is parsed with Gson off the main thread, and the list goes to the listener
 * only when a value was parsed. onPause cancels the current request.
 */
package com.sysazo.ui.fragment.contents.daily;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.daily.model.CongestionPredictionModel;

import org.json.JSONArray;

import java.net.MalformedURLException;
import java.util.List;

/**
 * 出発駅・到着駅の混雑予測を取得する. 応答は {"predictions":[{"items":{...}}, ...]}.
 */
public class DailyPresenter {

    public interface DailyPresenterListener {
        void onCongestionPredictionsLoaded(List<CongestionPredictionModel> congestionPredictions);
    }

    private final DailyPresenterListener mListener;

    /**
     * Only the latest request; replaced on every call and null after a malformed URL.
     */
    private ContentsSearcher mSearcher;

    public DailyPresenter(DailyPresenterListener listener) {
        mListener = listener;
    }

    /** 取得中の要求は取り消してから要求する. 失敗時は何も通知しない. */
    public void requestCongestionPredictions(Context context, String startNodeId, String goalNodeId) {
        // Cancels any running request first, so two searches never run at once through this
        // presenter.
        onPause();
        mSearcher = new ContentsSearcher();
        mSearcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
                if (!result.isJson()) {
                    return;
                }
                // A missing predictions array leaves the result without a value, so nothing is
                // reported.
                JSONArray predictions = result.getJson().optJSONArray("predictions");
                if (predictions != null) {
                    // The TypeToken keeps the element type, so Gson builds a List of
                    // CongestionPredictionModel rather than generic maps.
                    List<CongestionPredictionModel> models = new Gson().fromJson(predictions.toString(),
                            new TypeToken<List<CongestionPredictionModel>>() {
                            }.getType());
                    result.setValue(models);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSearchFinish(SearchResult result) {
                // Checks that the value is a List before the unchecked cast.
                if (!result.isEmpty() && result.getValue() instanceof List) {
                    mListener.onCongestionPredictionsLoaded((List<CongestionPredictionModel>) result.getValue());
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
        });
        try {
            mSearcher.search(context, UrlBuilder.buildCongestionPredictionUrl(startNodeId, goalNodeId));
        } catch (MalformedURLException e) {
            // Cleared so onPause has nothing to cancel; the listener is not called.
            mSearcher = null;
        }
    }

    /** 取得中の要求を取り消す. */
    public void onPause() {
        // Skips when nothing was requested or the request has already ended.
        if (mSearcher != null && mSearcher.isRunning()) {
            mSearcher.cancel();
        }
    }
}
