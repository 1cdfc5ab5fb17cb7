/*
 * Handles the route-section ad request for the before/after trains screen. When the finished
 * result is JSON with type "sdk" and an adParams object, and the fragment still has an activity,
 * it sets hasAdBanner, stores adParams on the fragment and sends ACTION_AD_BANNER_COMPLETED
 * locally. Any other outcome, including failures and contents errors, falls back to
 * fragment.requestResultSummary with the sections and departure and arrival types kept from
 * construction.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 経路の区間広告の取得結果. "sdk" 型の返答は SDK のバナーにし, それ以外(失敗を含む)は結果サマリーのバナーを取りに行く.
 */
class RouteDetailListener implements SearchCallback {

    private final TransferResultBeforeAfterFragment fragment;
    /**
     * Kept only to pass on to requestResultSummary when the fallback runs.
     */
    private final ArrayList<TransferResultSectionValue> sections;
    private final String departureType;
    private final String arrivalType;

    RouteDetailListener(TransferResultBeforeAfterFragment fragment, ArrayList<TransferResultSectionValue> sections,
            String departureType, String arrivalType) {
        this.fragment = fragment;
        this.sections = sections;
        this.departureType = departureType;
        this.arrivalType = arrivalType;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
    }

    @Override
    public void onSearchFinish(SearchResult result) {
        // All four conditions must hold. For example, a JSON reply of type "sdk" without adParams,
        // or one that arrives after the fragment lost its activity, takes the fallback path.
        if (result.isJson() && "sdk".equals(result.getJson().optString("type"))
                && result.getJson().optJSONObject("adParams") != null && fragment.getActivity() != null) {
            JSONObject json = result.getJson();
            fragment.hasAdBanner = true;
            fragment.adBannerJson = json.optJSONObject("adParams");
            LocalBroadcastManager.getInstance(fragment.getActivity())
                    .sendBroadcast(new Intent(AdBannerReceiver.ACTION_AD_BANNER_COMPLETED));
            // Returning here keeps the SDK path from also requesting the summary banner.
            return;
        }
        // Unlike the failure callbacks, a finished non-SDK reply also clears hasAdBanner before
        // the fallback.
        fragment.hasAdBanner = false;
        fragment.requestResultSummary(sections, departureType, arrivalType);
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchFailure(SearchFailure failure) {
        fragment.requestResultSummary(sections, departureType, arrivalType);
    }

    @Override
    public void onSearchContentsError(ContentsError contentsError) {
        fragment.requestResultSummary(sections, departureType, arrivalType);
    }
}
