/*
 * Opens a separate app by package name, or, when it is missing, either its store page or a web
 * page under the server base URL from UrlBuilder. Every launch goes through start, which adds
 * FLAG_ACTIVITY_NEW_TASK on request and ignores ActivityNotFoundException. Unlike the other
 * helpers, it is used through an instance, though it holds no state.
 */
package com.sysazo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sysazo.net.UrlBuilder;

/**
 * 混雑投稿アプリ「こみれぽ」への導線.
 */
public class KomirepoLauncher {

    /** こみれぽアプリのパッケージ名 */
    private static final String PACKAGE_NAME = "com.sysazo.komirepo";
    /** こみれぽのWebページ(サーバ基点から) */
    private static final String WEB_PATH = "komirepo/";
    /** ストアのアプリページ */
    private static final String MARKET_URL = "market://details?id=" + PACKAGE_NAME;

    /**
     * アプリを起動する. 未インストールならストア(toMarket)またはWebページを開く.
     *
     * @param toMarket 未インストール時にストアを開くか
     * @param newTask  新しいタスクで開くか
     */
    public void launchApp(Activity activity, boolean toMarket, boolean newTask) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; either case leads to the fallbacks.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
        if (intent == null) {
            if (toMarket) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL));
            } else {
                openWebPage(activity, newTask);
                // Returns here because openWebPage has already launched through start.
                return;
            }
        }
        start(activity, intent, newTask);
    }

    /**
     * Webページをブラウザで開く.
     *
     * @param newTask 新しいタスクで開くか
     */
    public void openWebPage(Activity activity, boolean newTask) {
        // The base URL and WEB_PATH are joined with no separator, so the base must end with "/"
        // for the path to come out right.
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(UrlBuilder.getBaseUrl() + WEB_PATH)), newTask);
    }

    private void start(Activity activity, Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 開けるアプリが無い場合は何もしない.
        }
    }
}
