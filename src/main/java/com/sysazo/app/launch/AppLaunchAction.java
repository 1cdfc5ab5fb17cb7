/*
 * Turns the intent that started the app into a launch request: a type plus the intent a page host
 * should act on. Launches from home-screen shortcuts, recognised by a source-name extra, become
 * ACTIVITY requests aimed at the screen the shortcut was made from, carrying a bookmark key, a
 * rebuilt transfer link, timetable URL data or rail-info extras. Anything else is kept as a plain
 * INTENT launch of the original intent. Transfer shortcuts rebuild their URL via toTransferLink,
 * which looks station names up in the local station master.
 */
package com.sysazo.app.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sysazo.provider.localstation.LocalStationProvider;
import com.sysazo.ui.activity.DailyFunctionActivity;
import com.sysazo.ui.activity.MyRouteActivity;
import com.sysazo.ui.activity.RailInfoFunctionActivity;
import com.sysazo.ui.activity.RailMapFunctionActivity;
import com.sysazo.ui.activity.TimetableFunctionActivity;
import com.sysazo.ui.fragment.contents.shortcut.ShortcutCreator;
import com.sysazo.ui.fragment.contents.transfer.NodeData;

/**
 * アプリ起動時の要求(種別と起動Intent).
 */
public class AppLaunchAction {

    /** 乗換検索の画面(ショートカットの起動先). */
    private static final String TRANSFER_FUNCTION_ACTIVITY = "com.sysazo.ui.activity.TransferFunctionActivity";

    private final LaunchType launchType;
    private final Intent intent;

    public AppLaunchAction(LaunchType launchType, Intent intent) {
        this.launchType = launchType;
        this.intent = intent;
    }

    /**
     * 起動Intentから要求を作る. ホーム画面のショートカット(ShortcutCreatorの付けた作成元)からの起動は,
     * 作成元の画面を開く ACTIVITY 要求になる. それ以外は通常起動(INTENT).
     */
    public static AppLaunchAction fromLaunchIntent(Context context, Intent launchIntent) {
        ShortcutCreator.ShortcutSource source = null;
        try {
            String name = launchIntent.getStringExtra(ShortcutCreator.EXTRA_SHORTCUT_SOURCE);
            // A missing extra gives null without calling valueOf, because Enum.valueOf throws
            // NullPointerException on null and the catch only covers IllegalArgumentException.
            source = name == null ? null : ShortcutCreator.ShortcutSource.valueOf(name);
        } catch (IllegalArgumentException e) {
            // 知らない作成元は通常起動とする
        }
        if (source == null) {
            return new AppLaunchAction(LaunchType.INTENT, launchIntent);
        }
        String url = launchIntent.getStringExtra(ShortcutCreator.EXTRA_SHORTCUT_URL);
        String bookmarkKey = launchIntent.getStringExtra(ShortcutCreator.EXTRA_SHORTCUT_BOOKMARK_KEY);
        // One side is a constant name, so a missing search-way extra never matches and counts as
        // not-bookmark, sending the request down the URL path.
        boolean byBookmark = TextUtils.equals(ShortcutCreator.SearchWay.BOOKMARK.name(),
                launchIntent.getStringExtra(ShortcutCreator.EXTRA_SHORTCUT_SEARCH_WAY));
        Intent target = new Intent();
        switch (source) {
            case TRANSFER:
            case TRANSFER_SPECIFIED_TRAIN:
                target.setClassName(context, TRANSFER_FUNCTION_ACTIVITY);
                // The bookmark way takes precedence over the URL; with neither a bookmark way nor
                // a non-empty URL, the target simply opens the screen with no data.
                if (byBookmark) {
                    target.putExtra("TransferFunctionActivity.INTENT_KEY_BOOKMARK_KEY", bookmarkKey);
                } else if (!TextUtils.isEmpty(url)) {
                    target.setData(toTransferLink(context, Uri.parse(url)));
                }
                break;
            case TIMETABLE:
                target.setClass(context, TimetableFunctionActivity.class);
                if (byBookmark) {
                    target.putExtra("TimetableFunctionActivity.INTENT_KEY_BOOKMARK_KEY", bookmarkKey);
                } else if (!TextUtils.isEmpty(url)) {
                    target.setData(Uri.parse(url));
                }
                break;
            case TIMETABLE_TOP:
                target.setClass(context, TimetableFunctionActivity.class);
                break;
            case RAILINFO_TOP:
            case RAILINFO_STATION:
            case RAILINFO_AREA:
                target.setClass(context, RailInfoFunctionActivity.class);
                // url は "&areaCode=..&areaName=.." の形の追加情報
                if (!TextUtils.isEmpty(url)) {
                    // Example: "&areaCode=a&areaName=b" splits into "", "areaCode=a" and
                    // "areaName=b". The empty first piece has no '=' and index > 0 also skips
                    // pieces like "=v", so two string extras areaCode and areaName are added. A
                    // value keeps any later '=' since only the first one splits.
                    for (String pair : url.split("&")) {
                        int index = pair.indexOf('=');
                        if (index > 0) {
                            target.putExtra(pair.substring(0, index), pair.substring(index + 1));
                        }
                    }
                }
                break;
            case RAILMAP_TOP:
                target.setClass(context, RailMapFunctionActivity.class);
                break;
            case MYROUTE_TOP:
                target.setClass(context, MyRouteActivity.class);
                break;
            case DAILY_TOP:
            // Any source not listed above opens the daily screen, the same as DAILY_TOP.
            default:
                target.setClass(context, DailyFunctionActivity.class);
                break;
        }
        return new AppLaunchAction(LaunchType.ACTIVITY, target);
    }

    /**
     * 保存された経路検索のURL(from, to, via)を乗換画面のリンクにする. from=sct のリンクは現在時刻の出発で検索し直す.
     * 駅名(oNm, dNm, v1Nm..)は駅ローカルマスタから引く.
     */
    private static Uri toTransferLink(Context context, Uri searchUrl) {
        String from = searchUrl.getQueryParameter("from");
        String to = searchUrl.getQueryParameter("to");
        Uri.Builder link = new Uri.Builder().scheme("transfer").authority("com.sysazo")
                .appendQueryParameter("from", "sct")
                .appendQueryParameter("oNm", stationName(context, from))
                .appendQueryParameter("oNd", from)
                .appendQueryParameter("dNm", stationName(context, to))
                .appendQueryParameter("dNd", to);
        String via = searchUrl.getQueryParameter("via");
        if (!TextUtils.isEmpty(via)) {
            String[] nodeIds = via.split(",");
            // At most three via stops are carried; e.g. via "A,B,C,D" adds v1 to v3 name and node
            // pairs for A, B and C and drops D.
            for (int i = 0; i < nodeIds.length && i < 3; i++) {
                link.appendQueryParameter("v" + (i + 1) + "Nm", stationName(context, nodeIds[i]));
                link.appendQueryParameter("v" + (i + 1) + "Nd", nodeIds[i]);
            }
        }
        return link.build();
    }

    /** 駅ローカルマスタの駅名. 無ければ空. */
    private static String stationName(Context context, String nodeId) {
        NodeData node = LocalStationProvider.getStation(context, nodeId);
        // An empty string rather than null, so a station absent from the local master still yields
        // its parameter, with an empty name.
        return node != null && node.getName() != null ? node.getName() : "";
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public Intent getIntent() {
        return intent;
    }
}
