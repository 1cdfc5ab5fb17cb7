/*
 * Gates the route screenshot on the write-external-storage permission for
 * TransferResultDetailFragment. takeScreenShotWithCheck takes the screenshot at once when the
 * permission is held. Otherwise it either shows a rationale first through TakeScreenShotRequest or
 * requests the permission directly. The fragment must forward onRequestPermissionsResult here; it
 * ignores other request codes and takes the screenshot when the permission is granted.
 */
package com.sysazo.ui.fragment.contents.transfer.result;

import android.Manifest;
import android.content.pm.PackageManager;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * 経路の画像を保存する前の、ストレージ権限の確認と要求.
 * 許可済みなら撮影し、説明が必要なら説明を出してから要求し、拒否されたら案内を出す.
 */
final class TransferResultDetailPermissions {

    private static final int REQUEST_TAKE_SCREEN_SHOT = 0;

    private static final String[] PERMISSION_TAKE_SCREEN_SHOT = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TransferResultDetailPermissions() {
    }

    static void takeScreenShotWithCheck(TransferResultDetailFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_TAKE_SCREEN_SHOT)) {
            target.takeScreenShot();
        } else if (target.shouldShowRequestPermissionRationale(PERMISSION_TAKE_SCREEN_SHOT[0])) {
            target.requestStoragePermissionWithCallback(new TakeScreenShotRequest(target));
        } else {
            target.requestPermissions(PERMISSION_TAKE_SCREEN_SHOT, REQUEST_TAKE_SCREEN_SHOT);
        }
    }

    static void onRequestPermissionsResult(TransferResultDetailFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_TAKE_SCREEN_SHOT) {
            return;
        }
        if (isGranted(grantResults)) {
            target.takeScreenShot();
        } else if (target.shouldShowRequestPermissionRationale(PERMISSION_TAKE_SCREEN_SHOT[0])) {
            target.releaseStoragePermission();
        } else {
            target.checkStoragePermission();
        }
    }

    private static boolean isGranted(int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied rather than granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static final class TakeScreenShotRequest implements PermissionRequest {

        private final TransferResultDetailFragment target;

        TakeScreenShotRequest(TransferResultDetailFragment target) {
            this.target = target;
        }

        @Override
        public void proceed() {
            target.requestPermissions(PERMISSION_TAKE_SCREEN_SHOT, REQUEST_TAKE_SCREEN_SHOT);
        }

        @Override
        public void cancel() {
            target.releaseStoragePermission();
        }
    }
}
