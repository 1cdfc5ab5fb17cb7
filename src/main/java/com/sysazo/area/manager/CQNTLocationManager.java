/*
 * Tracks the latest GPS fix and the latest network fix, Wi-Fi or cell, and chooses between them
 * for each sample. onResume removes any existing registration, then requests both providers where
 * the device supports them. onPause removes them again and blocks the one-time network retry. A
 * GPS fix under 20 seconds old is preferred; otherwise the network fix is used.
 */
package com.sysazo.area.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sysazo.commons.log.Logger;
import com.sysazo.area.data.CQNTLocationData;
import com.sysazo.area.property.CQNTConfig;
import com.sysazo.area.util.CQNTUtils;

import java.util.List;

public class CQNTLocationManager implements GpsStatus.Listener, LocationListener {

    private CQNTLocationData mLastGpsData;
    private CQNTLocationData mLastNetworkData;
    private Context mContext;
    /**
     * Set to true once the single network retry has been used or after onPause, which stops any
     * further retries.
     */
    private boolean mNetWorkRetryFlg = false;
    private PackageManager mPackageManager;
    private List<String> mProviderList;
    private LocationManager mLocationManager;
    private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
    };

    public CQNTLocationManager(Context context) {
        this.mContext = context;
        this.mPackageManager = this.mContext.getPackageManager();
        this.mLocationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        this.mProviderList = this.mLocationManager.getAllProviders();
    }

    public void onPause() {
        this.mNetWorkRetryFlg = true;
        locationStop();
        this.mLocationManager.unregisterGnssStatusCallback(this.mGnssStatusCallback);
    }

    public void onResume() {
        this.mNetWorkRetryFlg = false;
        // Existing registrations are removed first, so resuming twice leaves one set of requests.
        locationStop();
        gpsStart();
        networkStart();
        // GpsStatus listeners are refused from Android S on; the GNSS status callback replaces them.
        this.mLocationManager.registerGnssStatusCallback(this.mGnssStatusCallback, new Handler(Looper.getMainLooper()));
    }

    public CQNTLocationData getLastLocationData(long j) {
        CQNTLocationData lastLocationData = getLastLocationData();
        if (lastLocationData == null) {
            return null;
        }
        if (j == 0) {
            return lastLocationData;
        }
        // Example: a fix 45 seconds old is returned; one 61 seconds old gives null.
        return System.currentTimeMillis() - lastLocationData.getCreateTime() < 60000L ? lastLocationData : null;
    }

    public CQNTLocationData getLastLocationData() {
        if (this.mLastGpsData == null && this.mLastNetworkData == null) {
            return null;
        }
        if (this.mLastGpsData != null && this.mLastNetworkData == null) {
            return this.mLastGpsData;
        }
        if (this.mLastGpsData == null && this.mLastNetworkData != null) {
            return this.mLastNetworkData;
        }
        // With both fixes present, GPS wins only when it is under 20 seconds old. A GPS fix 25
        // seconds old gives the network fix, however old that one is.
        return System.currentTimeMillis() - this.mLastGpsData.getCreateTime() < 20000L ? this.mLastGpsData : this.mLastNetworkData;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Wi-Fi and cell fixes share the network slot, so the newest of them replaces the other.
     */
    public void onLocationChanged(Location location) {
        CQNTLocationData locationData = new CQNTLocationData(location);
        if (locationData.getProviderType() == CQNTLocationData.ProviderType.GPS) {
            this.mLastGpsData = locationData;
        } else {
            this.mLastNetworkData = locationData;
        }
    }

    public void onGpsStatusChanged(int event) {
    }

    public CQNTUtils.GpsSettingType getGpsSettingType(Context context) {
        // A device without GPS hardware reports UNKNOWN rather than OFF.
        if (!this.mPackageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return CQNTUtils.GpsSettingType.UNKNOWN;
        }
        return this.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? CQNTUtils.GpsSettingType.ON : CQNTUtils.GpsSettingType.OFF;
    }

    private void gpsStart() {
        if (this.mPackageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) && this.mProviderList.contains(LocationManager.GPS_PROVIDER)) {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // produces.
            this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
            if (CQNTConfig.isDebug) {
                Logger.debug("request GPS");
            }
        }
    }

    private void networkStart() {
        if (this.mPackageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK) && this.mProviderList.contains(LocationManager.NETWORK_PROVIDER)) {
            try {
                this.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, this);
            } catch (Exception e) {
                // The first failure schedules one retry 5 seconds later. After a pause, or once
                // the retry has run, failures are dropped.
                if (this.mNetWorkRetryFlg) {
                    return;
                }
                // Retry the network provider request once after a delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (!CQNTLocationManager.this.mNetWorkRetryFlg) {
                            CQNTLocationManager.this.mNetWorkRetryFlg = true;
                            CQNTLocationManager.this.networkStart();
                        }
                    }
                }, 5000L);
            }
            if (CQNTConfig.isDebug) {
                Logger.debug("request NETWORK");
            }
        }
    }

    private void locationStop() {
        this.mLocationManager.removeUpdates(this);
    }
}
