/*
 * Holds integer version-code thresholds, rising from 200 to 520, for comparison against an app
 * version code; the private constructor keeps the class from being instantiated.
 */
package com.sysazo.property;

/**
 * データ移行の境目になるアプリのバージョンコード.
 */
public final class AppVersion {

    /** 路線図データの形式が変わったバージョン */
    public static final int RAILMAP_VERSION = 200;
    /** デイリーデータの形式が変わったバージョン */
    public static final int DAILY_VERSION = 400;
    /** ショートカット表示を見直したバージョン */
    public static final int SHORTCUT_VERSION = 420;
    /** デイリーカードの保存形式が変わったバージョン */
    public static final int CARD_VERSION = 450;
    /** アカウント設定を導入したバージョン */
    public static final int ACCOUNT_VERSION = 480;
    /** おすすめルート並び順を導入したバージョン */
    public static final int ROUTE_VERSION = 520;

    private AppVersion() {
    }
}
