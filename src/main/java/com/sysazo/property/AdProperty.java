/*
 * Static build and advertising configuration. Each banner position pairs an ad unit string
 * resource with an AdSize. A fixed BUILD_ENVIRONMENT picks both the server name and the Sugotoku
 * environment. The store, coupon and ad base URLs come either from constants or from UrlBuilder's
 * base URL.
 */
package com.sysazo.property;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import com.sysazo.local.nttransfer.R;
import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.activity.SugotokuAuthActivity;

/**
 * 広告・配信環境の設定.
 */
public final class AdProperty {

    /**
     * 広告の設置位置.
     */
    public enum AdBannerPosition {
        TRANSFER_TOP(R.string.ad_unit_id_transfer_top, AdSize.BANNER),
        TRANSFER_RESULT(R.string.ad_unit_id_transfer_result, AdSize.BANNER),
        TRANSFER_RESULT_SUMMARY_BOTTOM(R.string.ad_unit_id_transfer_result_summary_bottom, AdSize.MEDIUM_RECTANGLE),
        TIMETABLE_TOP(R.string.ad_unit_id_timetable_top, AdSize.BANNER),
        RAILINFO_TOP(R.string.ad_unit_id_railinfo_top, AdSize.BANNER);

        /**
         * Holds a string resource id, not the unit id itself; resolve it with Context.getString.
         */
        private final int adUnitIdResId;
        private final AdSize adSize;

        AdBannerPosition(int adUnitIdResId, AdSize adSize) {
            this.adUnitIdResId = adUnitIdResId;
            this.adSize = adSize;
        }

        /**
         * @return 設置位置の広告サイズ
         */
        public AdSize getAdSize() {
            return adSize;
        }
    }

    /**
     * ビルド環境.
     */
    public enum BuildEnvironment {
        RELEASE("release"),
        STAGING("staging");

        private final String serverName;

        BuildEnvironment(String serverName) {
            this.serverName = serverName;
        }
    }

    /** ビルド環境 */
    private static final BuildEnvironment BUILD_ENVIRONMENT = BuildEnvironment.RELEASE;
    /** 月額会員の定期購入アイテムID */
    private static final String SUBSCRIPTION = "sysazo_transfer_monthly";
    /** ストアのアプリページ */
    private static final String MARKET_URL_FORMAT = "market://details?id=%s";
    /** Google Play開発者サービスのストアページ(詳細位置情報の設定) */
    private static final String LOCATION_SETTING_URL = "market://details?id=com.google.android.gms";
    /** 外部アプリで開くクーポンページのパス(サーバ基点から) */
    private static final String COUPON_PATH = "coupon/";

    private AdProperty() {
    }

    /**
     * このアプリのストアページ(更新・評価).
     */
    public static String getMarketUrl(Context context) {
        return String.format(MARKET_URL_FORMAT, context.getPackageName());
    }

    /**
     * 詳細位置情報の設定ページ.
     */
    public static String getLocationSettingUrl(Context context) {
        // Returns the same constant whatever context is passed.
        return LOCATION_SETTING_URL;
    }

    /**
     * @return 外部アプリで開くクーポンURLの接頭辞
     */
    public static String getCouponUrlPrefix() {
        // Plain concatenation with no separator added, so the coupon path follows directly after
        // whatever the base URL ends with.
        return UrlBuilder.getBaseUrl() + COUPON_PATH;
    }

    /**
     * @return HTML広告の相対URLの基点(アプリのサーバ)
     */
    public static String getAdBaseUrl() {
        return UrlBuilder.getBaseUrl();
    }

    /**
     * @return 設置位置の広告ユニットIDの文字列リソース
     */
    public static int getAdUnitIdResId(AdBannerPosition position) {
        // Reads the enum field directly; the caller resolves it to the unit id string.
        return position.adUnitIdResId;
    }

    /**
     * @return アクセス解析のトラッキングID
     */
    public static String getAnalyticsId(Context context) {
        return context.getString(R.string.analytics_tracking_id);
    }

    public static BuildEnvironment getBuildEnvironment() {
        return BUILD_ENVIRONMENT;
    }

    /**
     * @return 接続先サーバ名
     */
    public static String getServerName() {
        // RELEASE gives "release" and STAGING gives "staging".
        return BUILD_ENVIRONMENT.serverName;
    }

    /**
     * @return 月額会員の定期購入アイテムID
     */
    public static String getSubscription() {
        return SUBSCRIPTION;
    }

    /**
     * @return 既定のアカウント設定(起動時にアカウント状態を確認するか)
     */
    public static boolean getDefaultAccountSetting() {
        // A constant, independent of the build environment.
        return false;
    }

    /**
     * @return スゴ得認証の接続先(リリースは本番, それ以外はステージング)
     */
    public static SugotokuAuthActivity.SugotokuEnvironment getSugotokuEnvironment() {
        // Only RELEASE selects BUSINESS; STAGING, the one other value, selects the staging
        // environment. With BUILD_ENVIRONMENT fixed at RELEASE, this returns BUSINESS.
        return BUILD_ENVIRONMENT == BuildEnvironment.RELEASE
                ? SugotokuAuthActivity.SugotokuEnvironment.BUSINESS
                : SugotokuAuthActivity.SugotokuEnvironment.STAGING;
    }
}
