/*
 * Static edition and feature switches. Almost every method reads one boolean resource through the
 * flag helper, so each build chooses its behaviour by the resource values it ships, and this class
 * keeps no state. A few methods are fixed constants. The membership methods combine the stored
 * account state from AccountSettings with the three carrier edition flags to decide premium
 * access. getAccessParameter and getUserInfo supply the version name and the account id.
 */
package com.sysazo.property;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sysazo.local.nttransfer.R;

/**
 * アプリの版と機能の設定.<br>
 * Edition and feature flags come from res/values/bools_base.xml (the standard edition);
 * membership checks read the account state of {@link AccountSettings}.
 */
public final class AppProperty {

    private AppProperty() {
    }

    /**
     * Every resource-backed switch goes through here. It reads on each call with no caching, and a
     * resource id missing from the build makes Resources.getBoolean throw NotFoundException.
     */
    private static boolean flag(Context context, int resId) {
        return context.getResources().getBoolean(resId);
    }

    /**
     * すごとく(docomo)版.
     */
    public static boolean isSugotoku(Context context) {
        // One of three carrier edition flags that isPremiumMember ORs together. Setting it true
        // grants premium features even with no stored account.
        return flag(context, R.bool.property_is_sugotoku);
    }

    /**
     * スマートパス(au)版.
     */
    public static boolean isSmartpass(Context context) {
        // Also feeds isPremiumMember, alongside isSugotoku and isAppPass.
        return flag(context, R.bool.property_is_smartpass);
    }

    /**
     * アプリパス版.
     */
    public static boolean isAppPass(Context context) {
        // The third carrier flag read by isPremiumMember.
        return flag(context, R.bool.property_is_app_pass);
    }

    /**
     * 初回起動時に利用規約への同意が必要.
     */
    public static boolean requiresEula(Context context) {
        // Says only whether the build requires consent. It is separate from the consent stored by
        // AppPreferences.isEulaAgreed.
        return flag(context, R.bool.property_requires_eula);
    }

    /**
     * 標準版.
     */
    public static boolean isStandardEdition(Context context) {
        // The edition flags are independent resources; nothing in this class keeps them mutually
        // exclusive.
        return flag(context, R.bool.property_is_standard_edition);
    }

    /**
     * 会員版.
     */
    public static boolean isMemberEdition(Context context) {
        // Reports the build edition, whereas isMember reads the stored account, so the two can
        // differ.
        return flag(context, R.bool.property_is_member_edition);
    }

    /**
     * スマート乗換版.
     */
    public static boolean isSmartTransfer(Context context) {
        return flag(context, R.bool.property_is_smart_transfer);
    }

    /**
     * Sysazo配信ビルド.
     */
    public static boolean isSysazoBuild(Context context) {
        return flag(context, R.bool.property_is_sysazo_build);
    }

    /**
     * バス連携先がBU版.
     */
    public static boolean isBusBuBuild(Context context) {
        return flag(context, R.bool.property_is_bus_bu_build);
    }

    /**
     * ライト版.
     */
    public static boolean isLiteEdition(Context context) {
        // The lite, free and limited editions are separate resources too. isFreeEdition is a build
        // flag, unlike isFreeUser, which depends on membership.
        return flag(context, R.bool.property_is_lite_edition);
    }

    /**
     * 無料版.
     */
    public static boolean isFreeEdition(Context context) {
        return flag(context, R.bool.property_is_free_edition);
    }

    /**
     * 機能限定版.
     */
    public static boolean isLimitedEdition(Context context) {
        return flag(context, R.bool.property_is_limited_edition);
    }

    /**
     * 利用制限ユーザー向けビルド.
     */
    public static boolean isLimitedUser(Context context) {
        return flag(context, R.bool.property_is_limited_user);
    }

    /**
     * Web表示モード.
     */
    public static boolean isWebMode(Context context) {
        // The web, car, transit-only and standard modes are four separate resources; none is
        // derived from another.
        return flag(context, R.bool.property_is_web_mode);
    }

    /**
     * 車モード.
     */
    public static boolean isCarMode(Context context) {
        return flag(context, R.bool.property_is_car_mode);
    }

    /**
     * 乗換のみモード.
     */
    public static boolean isTransitOnlyMode(Context context) {
        return flag(context, R.bool.property_is_transit_only_mode);
    }

    /**
     * 標準モード.
     */
    public static boolean isStandardMode(Context context) {
        return flag(context, R.bool.property_is_standard_mode);
    }

    /**
     * マイレール設定がプッシュ通知のみ.
     */
    public static boolean isPushOnlyMode(Context context) {
        // The push-only, push and no-push modes are three separate resources read one by one, and
        // their combination is not checked here.
        return flag(context, R.bool.property_is_push_only_mode);
    }

    /**
     * マイレール設定にプッシュ通知と天気.
     */
    public static boolean isPushMode(Context context) {
        return flag(context, R.bool.property_is_push_mode);
    }

    /**
     * 天気設定でプッシュフラグを送る.
     */
    public static boolean isNoPushMode(Context context) {
        return flag(context, R.bool.property_is_no_push_mode);
    }

    /**
     * 運行情報プッシュ通知.
     */
    public static boolean isPushEnabled(Context context) {
        // isPushEnabled and isPushSettingEnabled are independent, so a build can turn on one
        // without the other.
        return flag(context, R.bool.property_is_push_enabled);
    }

    /**
     * 運行情報プッシュ通知設定.
     */
    public static boolean isPushSettingEnabled(Context context) {
        return flag(context, R.bool.property_is_push_setting_enabled);
    }

    /**
     * 運行情報リマインド.
     */
    public static boolean isRemindEnabled(Context context) {
        return flag(context, R.bool.property_is_remind_enabled);
    }

    /**
     * 運行情報をメールで通知.
     */
    public static boolean isMailNotification(Context context) {
        return flag(context, R.bool.property_is_mail_notification);
    }

    /**
     * アプリ更新チェック(キャリア配信版のみ).
     */
    public static boolean isUpdateCheckEnabled(Context context) {
        // The carrier-only rule comes from the resource values, not from any check against the
        // carrier edition flags in this class.
        return flag(context, R.bool.property_is_update_check_enabled);
    }

    /**
     * アクセス解析.
     */
    public static boolean isAnalyticsEnabled(Context context) {
        return flag(context, R.bool.property_is_analytics_enabled);
    }

    /**
     * ジオフェンス無効.
     */
    public static boolean isGeofenceDisabled(Context context) {
        // true disables geofencing, the inverse sense of most switches here.
        return flag(context, R.bool.property_is_geofence_disabled);
    }

    /**
     * ウィジェット.
     */
    public static boolean isWidgetEnabled(Context context) {
        return flag(context, R.bool.property_is_widget_enabled);
    }

    /**
     * パスアプリ誘導.
     */
    public static boolean isPassInductionEnabled(Context context) {
        return flag(context, R.bool.property_is_pass_induction_enabled);
    }

    /**
     * Remote Config.
     */
    public static boolean isRemoteConfigEnabled(Context context) {
        return flag(context, R.bool.property_is_remote_config_enabled);
    }

    /**
     * リリースノートの日付を隠す.
     */
    public static boolean isReleaseNoteDateHidden(Context context) {
        // Hiding the date and hiding the message are separate resources, so either can be hidden
        // alone.
        return flag(context, R.bool.property_is_release_note_date_hidden);
    }

    /**
     * リリースノートの本文を隠す.
     */
    public static boolean isReleaseNoteMessageHidden(Context context) {
        return flag(context, R.bool.property_is_release_note_message_hidden);
    }

    /**
     * レビュー依頼.
     */
    public static boolean isReviewEnabled(Context context) {
        return flag(context, R.bool.property_is_review_enabled);
    }

    /**
     * 基本画面からのレビュー依頼.
     */
    public static boolean isReviewEnabledForBase(Context context) {
        // Separate from isReviewEnabled; this method does not combine the two.
        return flag(context, R.bool.property_is_review_enabled_for_base);
    }

    /**
     * 評価ボタンを常に出す.
     */
    public static boolean isRatingRequired(Context context) {
        return flag(context, R.bool.property_is_rating_required);
    }

    /**
     * 広告表示.
     */
    public static boolean isAdEnabled(Context context) {
        // A resource switch only. isAdRemoved is the membership-based counterpart and is not
        // consulted here.
        return flag(context, R.bool.property_is_ad_enabled);
    }

    /**
     * バスアプリ導線を隠す.
     */
    public static boolean isBusAppHidden(Context context) {
        // Hiding and disabling the bus app link are two separate resources, and this class does
        // not tie them together.
        return flag(context, R.bool.property_is_bus_app_hidden);
    }

    /**
     * バスアプリ導線を無効.
     */
    public static boolean isBusAppDisabled(Context context) {
        return flag(context, R.bool.property_is_bus_app_disabled);
    }

    /**
     * バスロケーションリンク.
     */
    public static boolean isBusLocationLinkEnabled(Context context) {
        return flag(context, R.bool.property_is_bus_location_link_enabled);
    }

    /**
     * バスロケーション検索.
     */
    public static boolean isBusLocationSearchEnabled(Context context) {
        return flag(context, R.bool.property_is_bus_location_search_enabled);
    }

    /**
     * タクシー注意文言.
     */
    public static boolean isCautionEnabled(Context context) {
        return flag(context, R.bool.property_is_caution_enabled);
    }

    /**
     * 定期券版.
     */
    public static boolean isCommuter(Context context) {
        // Read on its own; it feeds none of the premium or edition checks in this class.
        return flag(context, R.bool.property_is_commuter);
    }

    /**
     * 運行情報.
     */
    public static boolean hasRailInfo(Context context) {
        return flag(context, R.bool.property_has_rail_info);
    }

    /**
     * キャリアパス会員向けの設定項目.
     */
    public static boolean isPassMember(Context context) {
        return flag(context, R.bool.property_is_pass_member);
    }

    /**
     * 混雑予測.
     */
    public static boolean isCongestionEnabled(Context context) {
        // Congestion prediction, information and reporting are three independent resources;
        // enabling one implies nothing about the others here.
        return flag(context, R.bool.property_is_congestion_enabled);
    }

    /**
     * 混雑情報.
     */
    public static boolean isCongestionInfoEnabled(Context context) {
        return flag(context, R.bool.property_is_congestion_info_enabled);
    }

    /**
     * 混雑投稿.
     */
    public static boolean isCongestionReportEnabled(Context context) {
        return flag(context, R.bool.property_is_congestion_report_enabled);
    }

    /**
     * 連携アプリ.
     */
    public static boolean isCooperationAppAvailable(Context context) {
        return flag(context, R.bool.property_is_cooperation_app_available);
    }

    /**
     * 拡張ヘルプ.
     */
    public static boolean isExtendedHelpEnabled(Context context) {
        return flag(context, R.bool.property_is_extended_help_enabled);
    }

    /**
     * 外部ブラウザ起動.
     */
    public static boolean isExternalBrowserEnabled(Context context) {
        return flag(context, R.bool.property_is_external_browser_enabled);
    }

    /**
     * 外部リンク確認ダイアログ.
     */
    public static boolean isExternalLinkConfirmEnabled(Context context) {
        return flag(context, R.bool.property_is_external_link_confirm_enabled);
    }

    /**
     * タクシーリンクを外部リンク確認対象にする.
     */
    public static boolean isExternalLinkConfirmRequired(Context context) {
        // Separate from isExternalLinkConfirmEnabled; neither method reads the other.
        return flag(context, R.bool.property_is_external_link_confirm_required);
    }

    /**
     * 外部リンク無効.
     */
    public static boolean isExternalLinkDisabled(Context context) {
        return flag(context, R.bool.property_is_external_link_disabled);
    }

    /**
     * フッターリンク無効.
     */
    public static boolean isFooterLinkDisabled(Context context) {
        return flag(context, R.bool.property_is_footer_link_disabled);
    }

    /**
     * アフィリエイトリンク無効.
     */
    public static boolean isAffiliateLinkDisabled(Context context) {
        // Disabled and restricted affiliate links are independent resources.
        return flag(context, R.bool.property_is_affiliate_link_disabled);
    }

    /**
     * アフィリエイトリンク制限.
     */
    public static boolean isAffiliateLinkRestricted(Context context) {
        return flag(context, R.bool.property_is_affiliate_link_restricted);
    }

    /**
     * 航空券予約.
     */
    public static boolean isAirplaneReserveEnabled(Context context) {
        return flag(context, R.bool.property_is_airplane_reserve_enabled);
    }

    /**
     * 航空会社リンク.
     */
    public static boolean isFlightLinkEnabled(Context context) {
        return flag(context, R.bool.property_is_flight_link_enabled);
    }

    /**
     * 国際線リンク.
     */
    public static boolean isInternationalEnabled(Context context) {
        return flag(context, R.bool.property_is_international_enabled);
    }

    /**
     * JAL/ANA連携.
     */
    public static boolean isJalAnaAvailable(Context context) {
        return flag(context, R.bool.property_is_jal_ana_available);
    }

    /**
     * 徒歩ナビ.
     */
    public static boolean isWalkNaviAvailable(Context context) {
        return flag(context, R.bool.property_is_walk_navi_available);
    }

    /**
     * 送信情報ヘルプ.
     */
    public static boolean isInfoToSendEnabled(Context context) {
        return flag(context, R.bool.property_is_info_to_send_enabled);
    }

    /**
     * 特定商取引法表記を隠す.
     */
    public static boolean isTransactionHidden(Context context) {
        return flag(context, R.bool.property_is_transaction_hidden);
    }

    /**
     * LINE共有無効.
     */
    public static boolean isLineShareDisabled(Context context) {
        return flag(context, R.bool.property_is_line_share_disabled);
    }

    /**
     * 並び順の制限.
     */
    public static boolean isOrderRestricted(Context context) {
        return flag(context, R.bool.property_is_order_restricted);
    }

    /**
     * 定期区間登録無効.
     */
    public static boolean isPassRegisterDisabled(Context context) {
        return flag(context, R.bool.property_is_pass_register_disabled);
    }

    /**
     * 時刻表登録オプション.
     */
    public static boolean isRegisterOptionEnabled(Context context) {
        return flag(context, R.bool.property_is_register_option_enabled);
    }

    /**
     * マイレール設定の保存通信無効.
     */
    public static boolean isSearchDisabled(Context context) {
        return flag(context, R.bool.property_is_search_disabled);
    }

    /**
     * 乗換設定.
     */
    public static boolean isTransferSetting(Context context) {
        return flag(context, R.bool.property_is_transfer_setting);
    }

    /**
     * 乗換結果設定.
     */
    public static boolean isTransferResultSetting(Context context) {
        return flag(context, R.bool.property_is_transfer_result_setting);
    }

    /**
     * 乗換設定オフ.
     */
    public static boolean isTransferSettingOff(Context context) {
        // An off switch kept as its own resource, not the negation of isTransferSetting, so both
        // can read true.
        return flag(context, R.bool.property_is_transfer_setting_off);
    }

    /**
     * 運賃メモ共有の一次フラグ.
     */
    public static boolean isFirstFlag(Context context) {
        // The first and second flags are separate resources, with no order enforced between them.
        return flag(context, R.bool.property_is_first_flag);
    }

    /**
     * 運賃メモ共有の二次フラグ.
     */
    public static boolean isSecondFlag(Context context) {
        return flag(context, R.bool.property_is_second_flag);
    }

    /**
     * パススルーアプリ.
     */
    public static boolean isPassThroughApp(Context context) {
        // The pass-through app flag and its type flag are separate resources; hasPassThroughType
        // comes from a resource, not from any stored setting.
        return flag(context, R.bool.property_is_pass_through_app);
    }

    /**
     * パススルー種別設定済み.
     */
    public static boolean hasPassThroughType(Context context) {
        return flag(context, R.bool.property_has_pass_through_type);
    }

    /**
     * ログインにアカウント情報URLを使う.
     */
    public static boolean useAccountInfoUrl(Context context) {
        return flag(context, R.bool.property_use_account_info_url);
    }

    /**
     * 地図タブの制限(標準版は制限なし).
     */
    public static boolean isMapTabRestricted() {
        // A constant false that takes no Context, so no resource can change it.
        return false;
    }

    /**
     * 地図からの検索の制限(標準版は制限なし).
     */
    public static boolean isMapSearchRestricted() {
        // The same fixed false, here for map search.
        return false;
    }

    /**
     * 会員(アカウント登録済みで有効)か.
     */
    public static boolean isMember(Context context) {
        // Delegates to the singleton, so before AccountSettings.initialize has run this returns
        // false.
        return AccountSettings.getInstance().isAccountEnabled();
    }

    /**
     * プレミアム機能を使えるか(会員, またはキャリアのパス版).
     */
    public static boolean isPremiumMember(Context context) {
        // An OR of four sources, evaluated left to right and stopping at the first true: an
        // enabled stored account, then each of the three carrier editions. A Smartpass build with
        // no account still returns true; a standard build needs isMember to be true.
        return isMember(context) || isSugotoku(context) || isSmartpass(context) || isAppPass(context);
    }

    /**
     * プレミアム機能を使えないユーザーか.
     */
    public static boolean isFreeUser(Context context) {
        // The exact negation of isPremiumMember, so the two can never disagree.
        return !isPremiumMember(context);
    }

    /**
     * 広告非表示(プレミアム機能)か.
     */
    public static boolean isAdRemoved(Context context) {
        // The same test as isPremiumMember: ads are removed exactly when premium access holds,
        // whatever the isAdEnabled resource says.
        return isPremiumMember(context);
    }

    /**
     * 指定列車検索(プレミアム機能)を使えるか.
     */
    public static boolean isSpecifiedSearchAvailable(Context context) {
        // Also just isPremiumMember, so changing the premium rule changes this feature too.
        return isPremiumMember(context);
    }

    /**
     * アクセス時に送るアプリのバージョン名.
     */
    public static String getAccessParameter(Context context) {
        try {
            // Reads versionName from this app's own package info, passing 0 for the flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the method returns an empty string instead of
            // letting the exception propagate.
            return "";
        }
    }

    /**
     * 検索に付けるユーザー情報(アカウントID, 未登録ならnull).
     */
    public static String getUserInfo(Context context) {
        // Returns the same value as AccountSettings.getAccountId: null before initialize or with
        // no stored id. The enabled flag is not checked.
        return AccountSettings.getAccountId();
    }
}
