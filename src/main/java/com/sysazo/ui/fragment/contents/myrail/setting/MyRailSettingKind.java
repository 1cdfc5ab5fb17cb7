/*
 * Builds and posts the delivery-setting save request for a fragment and reports one outcome
 * through a single SettingCallback. save puts the stored token, the push flag, two rail-ID arrays
 * and a detail object into one JSON body. The reply's "success" flag selects the success or
 * failure message. A cancel reports -1, and network, content or URL errors report failure. When
 * the fragment has no activity, save returns and no callback fires.
 */
package com.sysazo.ui.fragment.contents.myrail.setting;

import android.support.v4.app.Fragment;

import com.sysazo.commons.error.SearchFailure;
import com.sysazo.local.nttransfer.R;
import com.sysazo.net.ContentsError;
import com.sysazo.net.SearchResult;
import com.sysazo.net.UrlBuilder;
import com.sysazo.net.search.ContentsSearcher;
import com.sysazo.net.search.SearchCallback;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingCallback;
import com.sysazo.ui.fragment.contents.myrail.setting.data.MyRailSettingItem;
import com.sysazo.util.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.List;

/**
 * My路線の配信設定を保存する。結果は SettingCallback に届く。
 */
public class MyRailSettingKind {

    /**
     * 配信設定の種類。
     */
    public enum MyRailSettingType {
        RailInformation, RailInformationPush, Weather
    }

    /**
     * 保存の結果。statusCode は表示する文言のリソースID(表示しない場合は-1)。
     */
    public interface SettingCallback {
        void onSaveFinished(int statusCode);
    }

    private final Fragment fragment;

    /**
     * A single listener. When it is null, notifyFinished drops the result.
     */
    private SettingCallback callback;

    public MyRailSettingKind(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setCallback(SettingCallback callback) {
        this.callback = callback;
    }

    /**
     * 運行情報と天候情報の配信対象の路線、および詳細設定を保存する。
     *
     * @param railItems    運行情報を配信する路線(null可)
     * @param weatherItems 天候情報を配信する路線(null可)
     * @param setting      詳細設定(null可)
     * @param push         PUSH通知で配信するか(falseはメール)
     */
    public void save(List<MyRailSettingItem> railItems, List<MyRailSettingItem> weatherItems,
            MyRailSettingCallback setting, boolean push) {
        // A detached fragment makes save return silently, with no callback.
        if (fragment.getActivity() == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The token is read from preferences, with an empty default when nothing is stored.
            body.put("token", PreferenceHelper.getString(fragment.getActivity(), "pref_sysazo", "gcm_token", ""));
            body.put("push", push);
            body.put("rails", toRailIds(railItems));
            body.put("weather", toRailIds(weatherItems));
            JSONObject settingJson = new JSONObject();
            // A null setting sends an empty object, so the "setting" key is always present.
            if (setting != null) {
                settingJson.put("time", setting.getTime());
                settingJson.put("day", setting.getDay());
                settingJson.put("weatherLevel", setting.getWeatherLevel());
            }
            body.put("setting", settingJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ContentsSearcher searcher = new ContentsSearcher();
        searcher.setCallback(new SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onBackgroundParseContents(SearchResult result) {
            }

            @Override
            public void onSearchFinish(SearchResult result) {
                // Success requires a JSON body with "success" set to true. A non-JSON body or a
                // missing key counts as failure.
                boolean success = result.isJson() && result.getJson().optBoolean("success", false);
                notifyFinished(success ? R.string.setting_save_success : R.string.setting_save_failure);
            }

            @Override
            public void onSearchCancel() {
                // -1 means no message is shown, as SettingCallback defines.
                notifyFinished(-1);
            }

            @Override
            public void onSearchFailure(SearchFailure failure) {
                notifyFinished(R.string.setting_save_failure);
            }

            @Override
            public void onSearchContentsError(ContentsError contentsError) {
                notifyFinished(R.string.setting_save_failure);
            }
        });
        try {
            searcher.post(fragment.getActivity(), UrlBuilder.createUrl("myrail/setting/save"), body.toString());
        } catch (MalformedURLException e) {
            notifyFinished(R.string.setting_save_failure);
        }
    }

    /**
     * Sends only rail IDs, in list order. A null list gives an empty array.
     */
    private static JSONArray toRailIds(List<MyRailSettingItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (MyRailSettingItem item : items) {
                array.put(item.getRailId());
            }
        }
        return array;
    }

    private void notifyFinished(int statusCode) {
        if (callback != null) {
            callback.onSaveFinished(statusCode);
        }
    }
}
