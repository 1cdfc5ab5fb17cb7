/*
 * Reports facts about the network operator, the device and this app's own package. getCarrier
 * reads the operator code from TelephonyManager, and fromOperator maps it through a fixed switch
 * to a Carrier. That Carrier's label feeds getCarrierName, and its OTHER value decides
 * isCarrierSupported. The two version getters share getPackageInfo and fall back to 0 or "" when
 * the package info can't be read. isServiceRunning scans the running-services list for a class
 * name.
 */
package com.sysazo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 端末・通信キャリア・アプリ情報.
 */
public final class CarrierUtils {

    /**
     * 通信キャリア(接続中ネットワークのMCC+MNCで判定).
     */
    public enum Carrier {
        NTTDOCOMO("docomo"),
        KDDI("au"),
        KDDI_LTE("au"),
        KDDI_OTHER("au"),
        SOFTBANK("SoftBank"),
        OTHER("other");

        /**
         * Several constants share one label, so getCarrierName returns the same text for KDDI,
         * KDDI_LTE and KDDI_OTHER.
         */
        private final String label;

        Carrier(String label) {
            this.label = label;
        }
    }

    private CarrierUtils() {
    }

    /**
     * 接続中ネットワークのキャリア.
     */
    public static Carrier getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager leaves operator null, which fromOperator turns into OTHER.
        String operator = manager == null ? null : manager.getNetworkOperator();
        return fromOperator(operator);
    }

    /**
     * Package-private and free of Android calls, so the mapping can be exercised directly with
     * plain strings. Null gives OTHER.
     */
    static Carrier fromOperator(String operator) {
        if (operator == null) {
            return Carrier.OTHER;
        }
        // Cases match whole strings only, so any code not listed, including an empty string, falls
        // to the default. For example, "44051" gives KDDI_LTE and "44099" gives OTHER.
        switch (operator) {
            case "44010":
                return Carrier.NTTDOCOMO;
            case "44050":
            case "44052":
            case "44053":
            case "44054":
            case "44055":
            case "44056":
                return Carrier.KDDI;
            case "44051":
                return Carrier.KDDI_LTE;
            case "44070":
            case "44071":
            case "44072":
            case "44073":
            case "44074":
            case "44075":
            case "44076":
            case "44077":
            case "44078":
            case "44079":
            case "44088":
            case "44089":
                return Carrier.KDDI_OTHER;
            case "44000":
            case "44001":
            case "44020":
            case "44021":
                return Carrier.SOFTBANK;
            default:
                return Carrier.OTHER;
        }
    }

    /**
     * 解析用のキャリア名(docomo / au / SoftBank / other).
     */
    public static String getCarrierName(Context context) {
        return getCarrier(context).label;
    }

    /**
     * キャリア連携(徒歩ナビ等)の対象キャリアか.
     */
    public static boolean isCarrierSupported(Context context) {
        // True for every constant the switch can return except OTHER.
        return getCarrier(context) != Carrier.OTHER;
    }

    /**
     * Looks up this app's own package. It returns null only when the lookup throws
     * NameNotFoundException.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return アプリのバージョンコード, 取れなければ0
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is deprecated on newer API levels, hence the suppression. Callers must read
        // 0 as "unknown".
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return アプリのバージョン名, 取れなければ空文字
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 画面密度(dp→px の倍率).
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * パッケージがインストールされているか.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * このアプリのサービスが動いているか.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list without a cap. getRunningServices is
        // deprecated, and on newer Android versions it reports only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares the component's class name exactly, so className must be the fully
            // qualified name, such as com.example.MyService, not the simple name.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
