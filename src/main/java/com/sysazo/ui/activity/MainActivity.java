/*
 * Runs on every launch to update stored preferences, then hands off to MainTaskRootActivity. It
 * gives the launch intent to the application object. When no previous version code is stored, it
 * records installed companion apps, sends analytics and saves the first start date. It then
 * applies one-time preference flags, gated on the previous version, for Sugotoku, Smartpass and
 * pass-app induction builds. Finally it logs a launch event, may reset the pass-app dialog
 * counters from Firebase Remote Config values, raises the launch counter, and starts
 * MainTaskRootActivity in a new task before finishing.
 */
package com.sysazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sysazo.analytics.AnalyticsTracker;
import com.sysazo.analytics.EventTracker;
import com.sysazo.analytics.InstallAppChecker;
import com.sysazo.analytics.InstallAppType;
import com.sysazo.app.TransferSysazoApplication;
import com.sysazo.local.nttransfer.R;
import com.sysazo.preference.AppPreferences;
import com.sysazo.property.AppProperty;
import com.sysazo.ui.base.BaseActivity;
import com.sysazo.util.CarrierUtils;
import com.sysazo.util.DateUtil;
import com.sysazo.util.PreferenceHelper;

/**
 * 起動時の設定更新を行い、
 * その後、「MainTaskRootActivity」を起動して終了します.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void setupContentView() {
        setTheme(R.style.AppNoTitleTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 起動Intentをアプリケーションへ渡す.
        ((TransferSysazoApplication) getApplication()).setLaunchIntent(getIntent());

        int preVersionCode = AppPreferences.getVersionCode(this);
        // -1 means no version code is stored yet; the current app version is then used as the
        // previous one, so the upgrade steps below fire only if it is under their thresholds.
        if (preVersionCode == -1) {
            // 前バージョンが取得できない場合.

            try {
                // If the version string is not numeric, preVersionCode stays -1, which is below
                // every threshold used later.
                preVersionCode = Integer.valueOf(CarrierUtils.getAppVersionCode(this));
            } catch (NumberFormatException e) {
                // version code = -1 のままにします.
            }

            // インストール済みアプリ(NTJ)を確認.
            String versionName = InstallAppChecker.getInstalledAppName(this);
            // An empty name means no such app was found, and then nothing is saved or sent.
            if (!TextUtils.isEmpty(versionName)) {
                InstallAppType.INSTALL_APP_NTJ.save(this, versionName, false);
                AnalyticsTracker.sendEvent(this, "\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u6e08\u307f\u30a2\u30d7\u30ea",
                        "InstallAppNTJ", versionName, 0L);
            }

            // インストール済みアプリ(ETC)を確認.
            versionName = InstallAppChecker.getInstalledOtherAppName(this);
            if (!TextUtils.isEmpty(versionName)) {
                InstallAppType.INSTALL_APP_ETC.save(this, versionName, false);
                AnalyticsTracker.sendEvent(this, "\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u6e08\u307f\u30a2\u30d7\u30ea",
                        "InstallAppEtc", versionName, 0L);

            }

            // The first start date is stored to the minute (yyyyMMddHHmm), and only on this
            // no-previous-version path.
            PreferenceHelper.putString(this, "pref_sysazo", "first_startup_date", DateUtil.format(
                    DateUtil.DateFormatType.DATETIME_yyyyMMddHHmm));

        }

        // Update version code.
        PreferenceHelper.putInt(this, "pref_sysazo", "vesion_code", preVersionCode);

        // Example: a stored version of 10 on a Sugotoku build clears the EULA agreement (10 < 11)
        // and may request the notification prompts (10 < 12); a stored version of 11 only reaches
        // the second step.
        if (AppProperty.isSugotoku(this)) {
            // アップデート判定処理
            if (preVersionCode < 11) {
                // EULA 同意状態を解除.
                AppPreferences.setEulaAgreed(getApplicationContext(), false);
            }
            if (preVersionCode < 12) {
                // 通知設定が「しない」だったらダイアログで促す
                if (!PreferenceHelper.getBoolean(this, "pref_sysazo", "is_notification_enable", true)) {
                    // Only a show-prompt flag is set; the notification setting itself is left
                    // alone. A missing setting reads as enabled, so no prompt is requested for it.
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_show_notification_confirm_dialog", true);
                }
                // 運行情報通知設定が「しない」だったらダイアログで促す
                if (!PreferenceHelper.getBoolean(this, "pref_sysazo", "is_rail_info_notification_enable", true)) {
                    PreferenceHelper.putBoolean(this, "pref_sysazo",
                            "is_show_rail_info_push_introduction_dialog_again", true);
                }
            }
        }

        if (AppProperty.isSmartpass(this)) {
            // Smartpass uses its own threshold, 53, and checks only the general notification
            // setting.
            if (preVersionCode < 53) {
                // 通知設定が「しない」だったらダイアログで促す
                if (!PreferenceHelper.getBoolean(this, "pref_sysazo", "is_notification_enable", true)) {
                    PreferenceHelper.putBoolean(this, "pref_sysazo", "is_show_notification_confirm_dialog", true);
                }
            }
        }

        // Non-members on builds with pass-app induction who come from a version below 128 get both
        // the update dialog and the member-inducement dialog flagged.
        if (AppProperty.isPassInductionEnabled(this) && !AppProperty.isMember(this)) {
            // パスアプリ誘導に関するアップデート判定処理
            if (preVersionCode < 128) {
                // アップデート時のダイアログ表示フラグを立てる
                PreferenceHelper.putBoolean(this, "pref_sysazo",
                        "is_show_pass_appli_induction_dialog_update", true);
                AppPreferences.updatePassAppliInductionDialogState(this);
                // 会員誘導向けダイアログの表示フラグを立てる
                PreferenceHelper.putBoolean(this, "pref_sysazo",
                        "is_show_pass_appli_induction_dialog_for_member_inducement", true);
            }
        }

        // lanch_appアナリティクストラッキング
        Bundle bundle = new Bundle();
        // The launch event carries the date (yyyyMMdd) and the membership state as the string
        // "true" or "false".
        bundle.putString("time", DateUtil.format(DateUtil.DateFormatType.DATETIME_yyyyMMdd));
        if (AppProperty.isMember(this)) {
            bundle.putString("pay_user", "true");
        } else {
            bundle.putString("pay_user", "false");
        }
        EventTracker.logEvent(this, "lanch_app", bundle);

        if (AppProperty.isPassInductionEnabled(this)) {
            // パスアプリ誘導ダイアログ表示関連の設定をリセット
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // All four Remote Config values must be non-empty. Counters reset only when the remote
            // reset version parses and exceeds the stored one, which defaults to 1. Example:
            // stored 1 and remote "2" reset the launch count to 0 and re-enable the
            // multiple-launch dialog; a non-numeric value is dropped by the empty catch.
            if (!TextUtils.isEmpty(remoteConfig.getString("trn_pass_recommend_dialog_first_num")) &&
                    !TextUtils.isEmpty(remoteConfig.getString("trn_pass_recommend_dialog_multiple_num")) &&
                    !TextUtils.isEmpty(remoteConfig.getString("trn_pass_recommend_dialog_max_num")) &&
                    !TextUtils.isEmpty(remoteConfig.getString("trn_pass_recommend_dialog_reset_version"))) {
                try {
                    int preResetVersion = PreferenceHelper.getInt(this, "pref_sysazo",
                            "pass_appli_induction_dialog_reset_version", 1);
                    int resetVersion = Integer.parseInt(remoteConfig.getString("trn_pass_recommend_dialog_reset_version"));
                    if (preResetVersion < resetVersion) {
                        // リセットバージョンが上がったらユーザー誘導の設定をリセット
                        PreferenceHelper.putInt(this, "pref_sysazo",
                                "pass_appli_induction_dialog_reset_version", resetVersion);
                        PreferenceHelper.putInt(this, "pref_sysazo",
                                "launch_count_for_pass_appli_induction_dialog", 0);
                        PreferenceHelper.putBoolean(this, "pref_sysazo",
                                "is_show_pass_appli_induction_dialog_for_multiple", true);
                    }
                } catch (NumberFormatException e) {
                }
            }
            // 起動回数を更新
            int launchCount = PreferenceHelper.getInt(this, "pref_sysazo",
                    "launch_count_for_pass_appli_induction_dialog", 0) + 1;
            // The counter is incremented after any reset, so a launch that resets it stores 1.
            PreferenceHelper.putInt(this, "pref_sysazo",
                    "launch_count_for_pass_appli_induction_dialog", launchCount);
        }

        // 「MainTaskRootActivity」を呼び出して本Activityを終了します.
        Intent intent = new Intent(this, MainTaskRootActivity.class);
        // setFlags replaces any flags on the intent, leaving NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

        // スプラッシュのfinish時にオーバーライドさせるアニメーションの指定
        overridePendingTransition(R.anim.activity_splash_close_enter, R.anim.activity_splash_close_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
