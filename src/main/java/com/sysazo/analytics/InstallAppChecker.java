/*
 * Looks for related apps by trying each package name from a string-array resource in order and
 * returning the version name of the first one the package manager knows. The two public entries
 * differ only in which array they pass.
 */
package com.sysazo.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sysazo.local.nttransfer.R;

/**
 * 関連アプリがインストールされているかを確認する.<br>
 * The packages looked for are listed in the string arrays install_app_ntj_packages and
 * install_app_etc_packages.
 */
public final class InstallAppChecker {

    private InstallAppChecker() {
    }

    /**
     * NTJアプリのバージョン名を返す. 未インストールならnull.
     */
    public static String getInstalledAppName(Context context) {
        return findInstalledVersion(context, context.getResources().getStringArray(R.array.install_app_ntj_packages));
    }

    /**
     * その他の関連アプリのバージョン名を返す. 未インストールならnull.
     */
    public static String getInstalledOtherAppName(Context context) {
        return findInstalledVersion(context, context.getResources().getStringArray(R.array.install_app_etc_packages));
    }

    /**
     * 最初に見つかったパッケージのバージョン名を返す.
     */
    private static String findInstalledVersion(Context context, String[] packageNames) {
        final PackageManager packageManager = context.getPackageManager();
        // An empty array, or one where no listed package is installed, falls through to null;
        // order matters, e.g. with two listed packages both installed, only the first one's
        // version is returned.
        for (String packageName : packageNames) {
            try {
                final PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // 次のパッケージを確認する
            }
        }
        return null;
    }
}
