// Stands in for com.drm.validation.client.AppUpdateChecker, the app-store DRM / update checker of
// app-pass builds (no registry serves it). Like every licence checker stand-in here, it always
// refuses: the check ends with AppUpdateException.
package com.drm.validation.client;

import android.content.Context;

public class AppUpdateChecker {

    private AppUpdateChecker() {
    }

    public static void checkForUpdate(Context context)
            throws AppUpdateNetworkException, AppUpdateException {
        throw new AppUpdateException("This app could not be validated");
    }

    public static void checkForUpdateInBackground(Context context)
            throws AppUpdateNetworkException, AppUpdateException {
        throw new AppUpdateException("This app could not be validated");
    }

    public static class AppUpdateException extends Exception {
        public AppUpdateException(String message) {
            super(message);
        }
    }

    public static class AppUpdateNetworkException extends Exception {
        public AppUpdateNetworkException(String message) {
            super(message);
        }
    }
}
