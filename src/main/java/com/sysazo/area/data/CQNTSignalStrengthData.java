/*
 * Holds one set of signal readings. Each number is -9999 and the type is UNKNOWN until CQNTUtils
 * fills it in, and the values are copied unchanged into the stored row.
 */
package com.sysazo.area.data;

import android.support.annotation.Keep;

import com.sysazo.area.util.CQNTUtils;

@Keep
public class CQNTSignalStrengthData {
    public CQNTUtils.CommType commType = CQNTUtils.CommType.UNKNOWN;
    public int networkId = -9999;
    public int pci = -9999;
    public int rsrp1 = -9999;
    public int rsrp2 = -9999;
    public double rsrq1 = -9999.0d;
    public double rsrq2 = -9999.0d;
    public int sectorId = -9999;
    public int sinr = -9999;
    public int trackingAreaCode = -9999;
}
