/*
 * Runtime permission flow built around PermissionType, where each type groups its manifest
 * permissions with a rationale message and a denied message. The Context overload of
 * checkPermission shows the rationale and reports the user's choice, after which the caller
 * requests the permissions itself. After a refusal the Activity overload sorts the state into
 * still askable or never ask again, and the caller can answer with showDeniedGuidance or release,
 * which show toasts built from the type's messages.
 */
package com.sysazo.commons.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.sysazo.local.nttransfer.R;

/**
 * 実行時パーミッションの確認と案内.
 */
public final class PermissionHelper {

    /**
     * アプリが求めるパーミッションの種類.
     */
    public enum PermissionType {
        /** 位置情報. */
        LOCATION(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                R.string.permission_rationale_location, R.string.permission_denied_location),
        /** 経路のスクリーンショット保存. */
        STORAGE_ROUTE_SCREENSHOT(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.permission_rationale_storage, R.string.permission_denied_storage);

        /**
         * Permissions asked for together; the Activity overload of checkPermission treats the type
         * as granted only when every entry is granted.
         */
        private final String[] permissions;
        /**
         * String resource shown in the rationale dialog.
         */
        private final int rationaleResId;
        /**
         * String resource used by both denial toasts.
         */
        private final int deniedResId;

        PermissionType(String[] permissions, int rationaleResId, int deniedResId) {
            this.permissions = permissions;
            this.rationaleResId = rationaleResId;
            this.deniedResId = deniedResId;
        }
    }

    /**
     * 権限を求める理由を表示した後の結果.
     */
    public interface PermissionCallback {
        /** 利用者が理由に同意した. 呼び出し側が権限を要求する. */
        void onRequestPermission();

        /** 利用者が理由に同意しなかった. */
        void onPermissionDenied();
    }

    /**
     * 権限が拒否された後の状態.
     */
    public interface PermissionDeniedCallback {
        /** 拒否されたが, 再度要求できる. */
        void onPermissionDenied();

        /** 「今後表示しない」で拒否され, 再度要求できない. */
        void onPermissionNeverAskAgain();
    }

    private PermissionHelper() {
    }

    /**
     * パーミッションが許可済みかを返す.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 権限を求める理由をダイアログで表示し, 同意ならonRequestPermission, 不同意ならonPermissionDeniedを呼ぶ.
     */
    public static void checkPermission(Context context, PermissionType type, final PermissionCallback callback) {
        // The dialog cannot be dismissed by back or an outside tap, so each dialog ends in exactly
        // one of the two callbacks.
        new AlertDialog.Builder(context)
                .setMessage(type.rationaleResId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRequestPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPermissionDenied();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 拒否された権限を再度要求できるかを判定して通知する. 許可済みなら何もしない.
     */
    public static void checkPermission(Activity activity, PermissionType type, PermissionDeniedCallback callback) {
        // granted is cleared by any ungranted permission; canAskAgain is set when any ungranted
        // one still gets a rationale. Example for LOCATION: fine denied with rationale and coarse
        // granted gives onPermissionDenied; both denied without rationale gives
        // onPermissionNeverAskAgain.
        boolean granted = true;
        boolean canAskAgain = false;
        for (String permission : type.permissions) {
            if (!hasPermission(activity, permission)) {
                granted = false;
                // The platform answers false both after a "don't ask again" refusal and for a
                // permission never requested, so both of those cases reach
                // onPermissionNeverAskAgain.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    canAskAgain = true;
                }
            }
        }
        // When everything is granted, neither callback runs.
        if (granted) {
            return;
        }
        if (canAskAgain) {
            callback.onPermissionDenied();
        } else {
            callback.onPermissionNeverAskAgain();
        }
    }

    /**
     * 権限が拒否されたため機能を使えないことを案内する.
     */
    public static void showDeniedGuidance(Context context, PermissionType type) {
        // Only the denied message; release below adds the settings guidance as a second line.
        Toast.makeText(context, type.deniedResId, Toast.LENGTH_LONG).show();
    }

    /**
     * 「今後表示しない」で拒否された権限を端末の設定から許可するよう案内する.
     */
    public static void release(Context context, PermissionType type) {
        Toast.makeText(context, context.getString(type.deniedResId) + "\n"
                + context.getString(R.string.permission_settings_guidance), Toast.LENGTH_LONG).show();
    }
}
