/*
 * Receives the result of the account status check. A success shows a long toast when the JSON
 * marks a member whose info is "2". A failure with a nonzero status, or a contents error, shows a
 * short error toast. Start, background parse and cancel need no action.
 */
package com.sysazo.ui.base.page;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.search.SearchCallback;

import org.json.JSONObject;

/**
 * アカウント状態の取得結果. 会員の情報が更新された("info"が"2")ときに知らせ, 取得に失敗したときはエラーを出す.
 */
class AccountUpdateListener implements SearchCallback {

    private final Activity activity;

    AccountUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onBackgroundParseContents(SearchResult result) {
    }

    @Override
    public void onSearchFinish(SearchResult result) {
        if (result != null && result.isSuccess()) {
            JSONObject data = result.getJson();
            // optBoolean and optString give false and an empty string for missing keys, so
            // incomplete data shows nothing.
            if (data != null && data.optBoolean("isMember") && TextUtils.equals("2", data.optString("info"))) {
                Toast.makeText(activity.getApplicationContext(), R.string.contents_account_status_update,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSearchCancel() {
    }

    @Override
    public void onSearchFailure(SearchFailure failure) {
        // A failure with status code 0 shows no toast; only nonzero codes report the error.
        if (failure.getStatusCode() != 0) {
            Toast.makeText(activity.getApplicationContext(), R.string.contents_account_check_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearchContentsError(ContentsError contentsError) {
        // Every contents error shows the error toast, whatever its content.
        Toast.makeText(activity.getApplicationContext(), R.string.contents_account_check_error, Toast.LENGTH_SHORT).show();
    }
}
