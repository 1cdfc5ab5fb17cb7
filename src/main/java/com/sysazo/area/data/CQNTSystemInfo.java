package com.sysazo.area.data;

/**
 * Network and GPS state at one moment, taken at the start and at the end of a check request.
 */
public class CQNTSystemInfo {
    /** TelephonyManager.NETWORK_TYPE_* of the mobile data network. */
    public int networkType = -9999;
    /** ConnectivityManager.TYPE_* of the active connection, -1 when there is none. */
    public int cellInfo = -9999;
    /** Signal-to-noise ratio (dB) of each satellite used in the last fix. */
    public int[] gpsSnrList = new int[0];
    /** Number of satellites used in the last fix. */
    public int gpsCount = 0;
}
