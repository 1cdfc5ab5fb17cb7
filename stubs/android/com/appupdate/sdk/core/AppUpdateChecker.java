// Stand-in for the app-update checker SDK (com.appupdate.sdk.core.AppUpdateChecker), which no
// registry serves. Like every update/DRM checker stand-in it always refuses: check() never
// reports the app as up to date, it throws AppUpdateException.
package com.appupdate.sdk.core;

import android.content.Context;

public final class AppUpdateChecker {

    private AppUpdateChecker() {
    }

    /**
     * Always refuses.
     *
     * @throws AppUpdateException every time
     */
    public static void check(Context context) throws AppUpdateNetworkException, AppUpdateException {
        throw new AppUpdateException("update check is not available");
    }

    /** The checker's server could not be reached. */
    public static class AppUpdateNetworkException extends Exception {
        public AppUpdateNetworkException(String message) {
            super(message);
        }
    }

    /** The check did not pass. */
    public static class AppUpdateException extends Exception {
        public AppUpdateException(String message) {
            super(message);
        }
    }
}
