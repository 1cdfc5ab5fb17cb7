package com.sysazo.app;

import android.app.Application;
import android.content.Intent;

import com.sysazo.app.launch.AppLaunchAction;
import com.sysazo.property.AccountSettings;
import com.sysazo.property.AdProperty;
import com.sysazo.util.PreferenceHelper;

import java.util.UUID;

/**
 * The application.<br>
 * Holds the launch request handed over by MainActivity until a page host has handled it, and
 * the application data (area of the user, access key) loaded at start-up by SplashActivity.
 */
public class TransferSysazoApplication extends Application {

    private static final String TOKYO = "東京都";

    private volatile AppLaunchAction appLaunchAction;
    private volatile String areaCode;
    private volatile String accessKey;

    @Override
    public void onCreate() {
        super.onCreate();
        AccountSettings.initialize(this);
    }

    /**
     * 起動Intentを起動要求(通常起動, またはショートカットの開く画面)として保持する.
     */
    public void setLaunchIntent(Intent intent) {
        setAppLaunchAction(intent == null ? null : AppLaunchAction.fromLaunchIntent(this, intent));
    }

    /**
     * @return 未処理の起動要求, 無ければnull
     */
    public AppLaunchAction getAppLaunchAction() {
        return appLaunchAction;
    }

    public void setAppLaunchAction(AppLaunchAction action) {
        this.appLaunchAction = action;
    }

    /**
     * 保存済みの利用者の地域とアクセスキーを読み込む(ワーカースレッドで呼ぶ).
     */
    public void loadApplicationData() {
        areaCode = PreferenceHelper.getString(this, "pref_sysazo", "key_prefecture", null);
        String key = PreferenceHelper.getString(this, "pref_sysazo", "key_access_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            PreferenceHelper.putString(this, "pref_sysazo", "key_access_key", key);
        }
        accessKey = key;
    }

    /**
     * @return 利用者の地域(都道府県名), 未取得ならnull
     */
    public String getAreaCode() {
        return areaCode;
    }

    /**
     * @return 利用者の地域が東京都か
     */
    public boolean isTokyoArea() {
        return TOKYO.equals(areaCode);
    }

    /**
     * @return 広告・クーポン取得に付けるこの端末のアクセスキー, 未読込ならnull
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * @return 経路をぼかして送るか(送らない)
     */
    public boolean isRouteBlur() {
        return false;
    }

    /**
     * @return 開発環境向けか
     */
    public boolean isDevelopMode() {
        return AdProperty.getBuildEnvironment() != AdProperty.BuildEnvironment.RELEASE;
    }
}
