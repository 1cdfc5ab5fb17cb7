/*
 * One connection-quality sample, filled partly by the tracker and partly by the upload manager,
 * then flattened into ContentValues for the cqnts table. Fields nobody sets keep their defaults,
 * mostly -9999, which this class and CQNTSignalStrengthData use to mean "not available". Keep
 * stops code shrinking from removing or renaming the class or its members.
 */
package com.sysazo.area.data;

import android.content.ContentValues;

import android.support.annotation.Keep;

import com.sysazo.area.util.CQNTUtils;

@Keep
public class CQNTData {
    /**
     * -9999 means no connect time was recorded. getCQNTContentValues checks for that value.
     */
    public long comConnectTime = -9999L;
    public long comEndTime = -1L;
    public int comErrorType = CQNTUtils.ComErrorType.UNDEFINE.type;
    public long comStartTime = -9999L;
    public int comStatus = CQNTUtils.ComStatusyType.UNDEFINE.type;
    public int comStatusCode = -9999;
    public String comDate;
    public int dataActivity;
    public CQNTSystemInfo endSystemInfo;
    public CQNTUtils.GpsSettingType gpsSetting = CQNTUtils.GpsSettingType.UNKNOWN;
    public CQNTLocationData locationData;
    public String operatorCode;
    public String osVersion;
    public CQNTSignalStrengthData signalStrengthData;
    public CQNTSystemInfo startSystemInfo;
    public String userAgent;

    /**
     * startSystemInfo, endSystemInfo and signalStrengthData must all be set before this call,
     * because it reads them without null checks.
     */
    public ContentValues getCQNTContentValues() {
        ContentValues contentValues = new ContentValues();
        // With no location, lat, lon and acc get -9999 and prv gets the UNKNOWN provider name.
        if (this.locationData == null) {
            contentValues.put("lat", Integer.valueOf(-9999));
            contentValues.put("lon", Integer.valueOf(-9999));
            contentValues.put("acc", Integer.valueOf(-9999));
            contentValues.put("prv", CQNTLocationData.ProviderType.UNKNOWN.typeName);
        } else {
            contentValues.put("lat", Double.valueOf(this.locationData.getLatitude()));
            contentValues.put("lon", Double.valueOf(this.locationData.getLongitude()));
            contentValues.put("acc", Float.valueOf(this.locationData.getAccuracy()));
            contentValues.put("prv", this.locationData.getProviderType().typeName);
        }
        contentValues.put("gSet", Integer.valueOf(this.gpsSetting.type));
        contentValues.put("cDate", this.comDate);
        contentValues.put("cAtv", Integer.valueOf(this.dataActivity));
        contentValues.put("cSts", Integer.valueOf(this.comStatus));
        contentValues.put("cCode", Integer.valueOf(this.comStatusCode));
        contentValues.put("errTyp", Integer.valueOf(this.comErrorType));
        if (this.comConnectTime == -9999L) {
            contentValues.put("cCTime", Integer.valueOf(-9999));
        } else {
            // The connect delay is measured from the start and divided by 1,000,000. Example:
            // start 1,000,000,000 and connect 1,250,000,000 store 250.
            contentValues.put("cCTime", Long.valueOf((this.comConnectTime - this.comStartTime) / 1000000L));
        }
        // This value has no sentinel check. With the defaults, end -1 and start -9999, the result
        // is 9998 / 1,000,000 = 0.
        contentValues.put("cTTime", Long.valueOf((this.comEndTime - this.comStartTime) / 1000000L));
        contentValues.put("osV", this.osVersion);
        contentValues.put("agt", this.userAgent);
        contentValues.put("opr", this.operatorCode);
        contentValues.put("nwTypS", Integer.valueOf(this.startSystemInfo.networkType));
        contentValues.put("nwTypE", Integer.valueOf(this.endSystemInfo.networkType));
        contentValues.put("cIfS", Integer.valueOf(this.startSystemInfo.cellInfo));
        contentValues.put("cIfE", Integer.valueOf(this.endSystemInfo.cellInfo));
        // The GPS SNR values are joined with single spaces, so {30, 28, 25} gives "30 28 25" and
        // an empty array gives an empty string. Only the end-side list is used.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.endSystemInfo.gpsSnrList.length; i++) {
            if (i != 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(this.endSystemInfo.gpsSnrList[i]);
        }
        contentValues.put("gSnrs", stringBuilder.toString());
        contentValues.put("gCnt", Integer.valueOf(this.endSystemInfo.gpsCount));
        contentValues.put("rsrp1", Integer.valueOf(this.signalStrengthData.rsrp1));
        contentValues.put("rsrp2", Integer.valueOf(this.signalStrengthData.rsrp2));
        contentValues.put("rsrq1", Double.valueOf(this.signalStrengthData.rsrq1));
        contentValues.put("rsrq2", Double.valueOf(this.signalStrengthData.rsrq2));
        contentValues.put("sinr", Integer.valueOf(this.signalStrengthData.sinr));
        contentValues.put("pci", Integer.valueOf(this.signalStrengthData.pci));
        contentValues.put("nwid", Integer.valueOf(this.signalStrengthData.networkId));
        contentValues.put("sid", Integer.valueOf(this.signalStrengthData.sectorId));
        contentValues.put("tCode", Integer.valueOf(this.signalStrengthData.trackingAreaCode));
        return contentValues;
    }
}
