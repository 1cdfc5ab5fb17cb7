package com.sysazo.analytics;

import android.content.Context;

/**
 * 端末にインストール済みの関連アプリの種類. Each type keeps the last name found in pref_sysazo.
 */
public enum InstallAppType {
    INSTALL_APP_NTJ("install_app_ntj"),
    INSTALL_APP_ETC("install_app_etc");

    private static final String PREFERENCE_NAME = "pref_sysazo";

    private final String key;

    InstallAppType(String key) {
        this.key = key;
    }

    /**
     * 確認したアプリ名を保存する.
     *
     * @param context コンテキスト
     * @param appName 見つかったアプリの名前 (バージョン名)
     * @param sent    記録を送信済みか
     */
    public void save(Context context, String appName, boolean sent) {
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, appName)
                .putBoolean(key + "_sent", sent)
                .apply();
    }
}
