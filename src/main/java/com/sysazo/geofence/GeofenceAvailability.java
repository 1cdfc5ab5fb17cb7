/*
 * Reports geofencing as usable only when Google Play services answer SUCCESS; any other state,
 * such as missing, outdated or disabled, returns false.
 */
package com.sysazo.geofence;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * ジオフェンスが使えるか(Google Play開発者サービスが使える状態か)を判定する.
 */
public final class GeofenceAvailability {

    private GeofenceAvailability() {
    }

    public static boolean isAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
