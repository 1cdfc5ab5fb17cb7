package com.sysazo.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 他のアプリ(または外部ブラウザ)をURIで開く.<br>
 * The URI is opened with ACTION_VIEW, so an installed app that handles it opens, else the
 * browser or the store. LaunchSource names the place in this app that asked for it.
 */
public class AppLauncher {

    /**
     * 起動元.
     */
    public enum LaunchSource {
        GMS,
        Plat,
        BusSysazo,
        SysazoMapAroundStation,
        SysazoMapAroundStationFromWebView,
        SysazoFreewordSearch,
        SysazoRouteMap,
        SysazoTotalnaviTop,
        NaviwalkTotalnaviTop,
        SugotokuFromDialog,
        SugotokuFromDialogUpdate,
        SugotokuFromDialogForMemberInducement,
        SugotokuFromDialogForMultiple,
        SmartpassFromDialog,
        SmartpassFromDialogUpdate,
        SmartpassFromDialogForMemberInducement,
        ApppassFromDialog,
        ApppassFromDialogUpdate,
        ApppassFromDialogForMemberInducement
    }

    /**
     * URIを開く.
     *
     * @return 開けた場合true. 開けるアプリがない場合false
     */
    public boolean launch(Context context, LaunchSource source, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
