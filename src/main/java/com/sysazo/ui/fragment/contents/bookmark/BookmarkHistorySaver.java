/*
 * Turns a transfer search result into a Bookmark and stores it under the given category. The
 * specified train, if any, is merged into the result's bookmark JSON and a key is chosen.
 * BookmarkStore.add then puts the entry first and trims the category to its normal limit.
 */
package com.sysazo.ui.fragment.contents.bookmark;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.stopstation.SpecifiedTrainData;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乗換案内の検索結果を履歴（またはブックマーク）として保存する.<br>
 * 検索結果のJSONに、列車を指定した検索ならその列車を加えて保存する.
 */
public class BookmarkHistorySaver {

    private final Fragment fragment;

    public BookmarkHistorySaver(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 保存する. 同じ検索（検索ID）の古いものは置き換え、件数の上限を超えた古いものは消す.
     */
    public void save(BookmarkCategory category, Context context, TransferResultValue result, SpecifiedTrainData specifiedTrain) {
        // Without a context or bookmark JSON there is nothing to save. Invalid JSON below also
        // ends the call without saving.
        if (context == null || result == null || result.getBookmarkValue() == null) {
            return;
        }
        String resultData;
        try {
            JSONObject json = new JSONObject(result.getBookmarkValue());
            if (specifiedTrain != null) {
                json.put(BookmarkRegistrar.KEY_SPECIFIED_TRAIN, new JSONObject(new Gson().toJson(specifiedTrain)));
            }
            resultData = json.toString();
        } catch (JSONException e) {
            return;
        }
        Bookmark bookmark = new Bookmark();
        // Without a search id the key falls back to start id/goal id/date-time, so repeating an
        // identical search replaces one entry instead of adding another.
        bookmark.setKey(result.getSearchId() != null ? result.getSearchId()
                : result.getStartNodeId() + "/" + result.getGoalNodeId() + "/" + result.getDateTime());
        bookmark.setTitle(result.getStartName() + " - " + result.getGoalName());
        bookmark.setSummary(result.getRouteTitle());
        bookmark.setSearchDate(result.getDateTime());
        bookmark.setResultData(resultData);
        bookmark.setSearchType(UrlBuilder.SearchType.fromValue(result.getSearchTypeValue()));
        bookmark.setBeforeAfterResult(result.getBeforeAfter());
        // Trims with the normal limit whatever the membership; for history both limits are 10.
        BookmarkStore.add(context, category, bookmark, category.getNormalLimit());
    }
}
