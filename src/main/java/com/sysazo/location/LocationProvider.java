/*
 * Gets the device position in milliseconds of arc and reports it to one listener. requestLocation
 * checks permission and settings, sets running, passes on a recent last-known fix at once,
 * registers GPS and network updates on the main looper, and posts a timeout. deliver sends the
 * first fix of a run as onLocationChanged and later ones as onLocationUpdated. running and located
 * are the shared state: stop clears running and removes the updates and the timeout, and deliver
 * drops fixes while running is false.
 */
package com.sysazo.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 端末の現在地を取得する.<br>
 * {@link #requestLocation(LocationUpdateListener)} で測位を始め、最初の位置を onLocationChanged、
 * 以後の位置を onLocationUpdated で知らせる. 座標はミリ秒(緯度, 経度).
 */
public class LocationProvider {

    /** 位置の通知を受けるリスナー. 使うものだけ実装する. */
    public interface LocationUpdateListener {
        /** 最初の位置. */
        default void onLocationChanged(int latitudeMillisec, int longitudeMillisec) {
        }

        /** 2回目以降の位置. */
        default void onLocationUpdated(int latitudeMillisec, int longitudeMillisec) {
        }

        /** 時間内に位置が取れなかった. */
        default void onLocationError() {
        }

        /** 端末の位置情報設定が無効. */
        default void onLocationSettingRequired() {
        }

        /** 位置情報の権限が無い. */
        default void onLocationUnavailable() {
        }

        /** 測位を始めた. */
        default void onLocationSearching() {
        }

        /** 測位を止めた. */
        default void onLocationStopped() {
        }
    }

    /** 最初の位置を待つ時間(ms). */
    public static final long TIMEOUT_MILLIS = 30000L;

    /** これより新しい既知の位置はすぐに最初の位置として使う(ms). */
    public static final long FRESH_MILLIS = 120000L;

    /**
     * Passed as the minimum time (5 s) and distance (10 m) between system updates to
     * requestLocationUpdates.
     */
    private static final long MIN_TIME_MILLIS = 5000L;
    private static final float MIN_DISTANCE_M = 10f;

    private final Context context;
    private final LocationManager locationManager;
    /**
     * Bound to the main looper, so the timeout runs on the same looper that receives the system
     * updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each requestLocation call and by setLocationListener.
     */
    private LocationUpdateListener listener;
    /**
     * The last fix delivered; it is not cleared by stop, so it outlives a run.
     */
    private Location location;
    /**
     * True only between a successful start in requestLocation and the next stop.
     */
    private boolean running;
    /**
     * Whether this run has already sent its first fix; it chooses between onLocationChanged and
     * onLocationUpdated.
     */
    private boolean located;

    /**
     * One instance is registered for both providers, so a single removeUpdates in stop unregisters
     * both.
     */
    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            deliver(newLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Skips the error when a fix arrived or the run stopped before the delay ran out.
            if (running && !located) {
                stop();
                if (listener != null) {
                    listener.onLocationError();
                }
            }
        }
    };

    public LocationProvider(Context context) {
        // Keeps the application context when there is one, falling back to the given context when
        // it returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 以後の {@link #requestLocation(LocationUpdateListener)} の通知先を設定する(測位は始めない).
     */
    public void setLocationListener(LocationUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 測位を始め、listener に知らせる. 権限が無ければ onLocationUnavailable、位置情報設定が無効なら
     * onLocationSettingRequired.
     */
    public void requestLocation(LocationUpdateListener listener) {
        this.listener = listener;
        // Ends any earlier run's updates and timeout without sending onLocationStopped.
        stop();
        if (!hasPermission()) {
            // The listener is called directly here, so it must not be null.
            listener.onLocationUnavailable();
            return;
        }
        if (locationManager == null || !isEnabled()) {
            listener.onLocationSettingRequired();
            return;
        }
        // Set before deliver(last), since deliver drops fixes while running is false.
        running = true;
        located = false;
        listener.onLocationSearching();
        final Location last = getLastLocation();
        // Example: a known fix 60000 ms old (under 120000) becomes the first position at once,
        // while one 180000 ms old is ignored and the run waits for a provider.
        if (last != null && System.currentTimeMillis() - last.getTime() < FRESH_MILLIS) {
            deliver(last);
        }
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_M, systemListener,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Covers permission being withdrawn between the check above and registration.
            stop();
            listener.onLocationUnavailable();
            return;
        }
        // No timeout is posted when the recent last-known fix already marked the run located.
        if (running && !located) {
            handler.postDelayed(timeout, TIMEOUT_MILLIS);
        }
    }

    /**
     * 測位を止め、onLocationStopped を知らせる.
     */
    public void stopUpdates() {
        // Captured before stop clears it, so onLocationStopped is sent only when a run was active.
        final boolean wasRunning = running;
        stop();
        if (wasRunning && listener != null) {
            listener.onLocationStopped();
        }
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(timeout);
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    private void deliver(Location newLocation) {
        // Drops fixes that arrive after stop and a null last-known location.
        if (!running || newLocation == null) {
            return;
        }
        location = newLocation;
        final int lat = LocationUtil.getLatitudeMillisec(newLocation);
        final int lon = LocationUtil.getLongitudeMillisec(newLocation);
        if (!located) {
            located = true;
            // The first fix ends the wait, so the timeout must not fire afterwards.
            handler.removeCallbacks(timeout);
            if (listener != null) {
                listener.onLocationChanged(lat, lon);
            }
        } else if (listener != null) {
            listener.onLocationUpdated(lat, lon);
        }
    }

    /**
     * @return このプロバイダが最後に得た位置、無ければ端末の既知の位置(無ければnull)
     */
    public Location getLocation() {
        return location != null ? location : getLastLocation();
    }

    /**
     * @return 端末の既知の位置のうち最も新しいもの、無いか権限が無ければnull
     */
    public Location getLastLocation() {
        if (locationManager == null || !hasPermission()) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked; the fix with the largest getTime wins, e.g. a 1000
            // ms network fix over a 900 ms GPS fix.
            for (String provider : locationManager.getProviders(true)) {
                final Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * @return GPSかネットワークの位置情報が有効ならtrue
     */
    public boolean isEnabled() {
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough to start.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
