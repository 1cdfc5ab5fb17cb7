/*
 * Holds the integer codes that the samples store, plus two readers of device state.
 * getSignalStrengthData takes a SignalStrength (API 29 and up) and picks the radio type, rsrp,
 * rsrq and SINR. It then looks up the registered cell's identity through TelephonyManager.
 * getSystemInfo reads the mobile network type, the active connection type and the satellites of
 * the last GPS fix. Values that cannot be read are left at -9999, and available() turns the
 * platform's "unavailable" value into that same -9999.
 */
package com.sysazo.area.util;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sysazo.area.data.CQNTSignalStrengthData;
import com.sysazo.area.data.CQNTSystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Types and readers of the area quality (CQ) samples.
 */
public class CQNTUtils {

    private CQNTUtils() {
    }

    /** Why a check request failed. */
    public enum ComErrorType {
        /**
         * UNDEFINE uses -9999, the same "not known" value that available() and the CQNTSystemInfo
         * defaults use. The int in type is what gets stored in the sample, not the enum itself.
         */
        UNDEFINE(-9999),
        NONE(0),
        TIMEOUT(1),
        NO_CONNECTION(2),
        AUTH_FAILURE(3),
        SERVER(4),
        NETWORK(5),
        PARSE(6),
        OTHER(9);

        public final int type;

        ComErrorType(int type) {
            this.type = type;
        }
    }

    /** Outcome of a check request. */
    public enum ComStatusyType {
        /**
         * The int in type is what gets stored in the sample's comStatus; -9999 means no outcome
         * was recorded.
         */
        UNDEFINE(-9999),
        SUCCESS(0),
        FAILURE(1);

        public final int type;

        ComStatusyType(int type) {
            this.type = type;
        }
    }

    /** Whether the GPS provider is switched on. */
    public enum GpsSettingType {
        UNKNOWN(-9999),
        ON(1),
        OFF(0);

        public final int type;

        GpsSettingType(int type) {
            this.type = type;
        }
    }

    /** Radio technology of the signal reading. */
    public enum CommType {
        UNKNOWN,
        GSM,
        CDMA,
        WCDMA,
        LTE,
        NR
    }

    /**
     * Reads the signal: rsrp/rsrq of the first two LTE (else NR) readings, the SINR of the first,
     * and the cell identity (pci, tracking area, CDMA network/system id) of the registered cell.
     */
    public static CQNTSignalStrengthData getSignalStrengthData(Context context, SignalStrength signalStrength) {
        CQNTSignalStrengthData data = new CQNTSignalStrengthData();
        // getCellSignalStrengths exists only from Android Q on. Below that, or with no
        // SignalStrength, an untouched data object is returned, and readCellIdentity is skipped as
        // well.
        if (signalStrength == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return data;
        }
        List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
        List<int[]> rsrps = new ArrayList<>();
        // LTE readings win over NR, and NR wins over the other types. The first LTE reading
        // switches the type to LTE, takes its SINR and drops any NR readings already collected.
        // For example, readings [NR a, LTE b, LTE c] end with rsrp1 from b, rsrp2 from c and the
        // SINR from b. CDMA, WCDMA and GSM readings only set the type while it is still UNKNOWN,
        // and they add no rsrp.
        for (CellSignalStrength strength : strengths) {
            if (strength instanceof CellSignalStrengthLte) {
                CellSignalStrengthLte lte = (CellSignalStrengthLte) strength;
                if (data.commType != CommType.LTE) {
                    data.commType = CommType.LTE;
                    data.sinr = available(lte.getRssnr());
                    rsrps.clear();
                }
                rsrps.add(new int[]{lte.getRsrp(), lte.getRsrq()});
            } else if (strength instanceof CellSignalStrengthNr && data.commType != CommType.LTE) {
                CellSignalStrengthNr nr = (CellSignalStrengthNr) strength;
                if (data.commType != CommType.NR) {
                    data.commType = CommType.NR;
                    data.sinr = available(nr.getSsSinr());
                }
                rsrps.add(new int[]{nr.getSsRsrp(), nr.getSsRsrq()});
            } else if (data.commType == CommType.UNKNOWN) {
                if (strength instanceof CellSignalStrengthCdma) {
                    data.commType = CommType.CDMA;
                } else if (strength instanceof CellSignalStrengthWcdma) {
                    data.commType = CommType.WCDMA;
                } else if (strength instanceof CellSignalStrengthGsm) {
                    data.commType = CommType.GSM;
                }
            }
        }
        // With one reading only rsrp1 and rsrq1 are set; rsrp2 and rsrq2 keep their defaults.
        if (rsrps.size() > 0) {
            data.rsrp1 = available(rsrps.get(0)[0]);
            data.rsrq1 = available(rsrps.get(0)[1]);
        }
        if (rsrps.size() > 1) {
            data.rsrp2 = available(rsrps.get(1)[0]);
            data.rsrq2 = available(rsrps.get(1)[1]);
        }
        // The cell identity is read separately from getAllCellInfo, because SignalStrength carries
        // no cell identity.
        readCellIdentity(context, data);
        return data;
    }

    /**
     * Only the first registered cell is used. The loop returns after it even when that cell is
     * neither LTE nor CDMA, so a registered GSM cell, for example, leaves every identity field at
     * its default.
     */
    private static void readCellIdentity(Context context, CQNTSignalStrengthData data) {
        List<CellInfo> cells;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            cells = telephonyManager == null ? null : telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            // without the location permission the cell identity stays unknown
            cells = null;
        }
        // cells is null when there is no telephony service or the permission is missing; then
        // nothing is set.
        if (cells == null) {
            return;
        }
        for (CellInfo cell : cells) {
            if (!cell.isRegistered()) {
                continue;
            }
            if (cell instanceof CellInfoLte) {
                CellIdentityLte identity = ((CellInfoLte) cell).getCellIdentity();
                data.pci = available(identity.getPci());
                data.trackingAreaCode = available(identity.getTac());
            } else if (cell instanceof CellInfoCdma) {
                CellIdentityCdma identity = ((CellInfoCdma) cell).getCellIdentity();
                data.networkId = available(identity.getNetworkId());
                data.sectorId = available(identity.getSystemId());
            }
            return;
        }
    }

    /**
     * The platform reports a missing value as Integer.MAX_VALUE (2147483647). That becomes -9999,
     * and every other value, such as an rsrp of -105, passes through unchanged.
     */
    private static int available(int value) {
        return value == Integer.MAX_VALUE ? -9999 : value;
    }

    /**
     * Reads the mobile network type, the active connection type and the satellites of the last
     * GPS fix. A value the app may not read keeps its default.
     */
    public static CQNTSystemInfo getSystemInfo(Context context) {
        CQNTSystemInfo info = new CQNTSystemInfo();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // networkType keeps -9999 when there is no telephony service or READ_PHONE_STATE
                // is denied.
                info.networkType = telephonyManager.getNetworkType();
            }
        } catch (SecurityException e) {
            // READ_PHONE_STATE is not granted
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // -1 means no active connection, while -9999 means the ConnectivityManager itself was
            // missing.
            info.cellInfo = networkInfo == null ? -1 : networkInfo.getType();
        }
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only satellites used in the fix count. Each SNR is rounded to the nearest int, so
            // 27.6 becomes 28.
            GpsStatus status = locationManager == null ? null : locationManager.getGpsStatus(null);
            if (status != null) {
                List<Integer> snrs = new ArrayList<>();
                for (GpsSatellite satellite : status.getSatellites()) {
                    if (satellite.usedInFix()) {
                        snrs.add(Math.round(satellite.getSnr()));
                    }
                }
                // The list is copied into an int array, and gpsCount is set to the same size, so
                // the two always agree.
                info.gpsSnrList = new int[snrs.size()];
                for (int i = 0; i < snrs.size(); i++) {
                    info.gpsSnrList[i] = snrs.get(i);
                }
                info.gpsCount = snrs.size();
            }
        } catch (RuntimeException e) {
            // no location permission, or GPS status is not offered on this OS version
        }
        return info;
    }
}
