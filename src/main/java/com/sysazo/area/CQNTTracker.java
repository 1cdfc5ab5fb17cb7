package com.sysazo.area;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysazo.commons.log.Logger;
import com.sysazo.area.data.CQNTData;
import com.sysazo.area.manager.CQNTDatabaseManager;
import com.sysazo.area.manager.CQNTLocationManager;
import com.sysazo.area.manager.CQNTTelephoneManager;
import com.sysazo.area.manager.CQNTVolleyManager;
import com.sysazo.area.property.CQNTConfig;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Singleton that builds one communication-quality sample per dispatch, stores it locally, and
 * uploads the stored rows in batches.
 */
public class CQNTTracker {

    private static CQNTTracker sInstance;
    /**
     * Returned by getInstance until createInstance succeeds, so callers never get null. Its
     * managers are never built, so every public entry point is overridden to do nothing.
     */
    private static CQNTTracker sEmptyAnalyticsUtils = new CQNTTracker(null, null, null) {

        public void commit() {
        }

        public void dispatch() {
        }

        public void setCQEnable(CQNTConfig.CQEnableType cQEnableType) {
        }

        public void startCQ() {
        }

        public void stopCQ() {
        }
    };
    private QualityListener mOnReciveQualityListener;
    private Context mApplicationContext;
    private CQNTDatabaseManager mCQDatabasemanager;
    private CQNTLocationManager mCQLocationManager;
    private CQNTTelephoneManager mCQTelephoneManager;
    private CQNTVolleyManager mCQVolleyManager;

    /**
     * Uploads the oldest batch when the upload manager allows it; z is passed as the force flag.
     * After a successful upload it deletes the rows that were sent and calls itself again
     * unforced, so batches keep draining while isEnableCommit agrees.
     */
    private synchronized void commit(boolean z) {
        final int dataSize = this.mCQDatabasemanager.getDataSize();
        boolean isEnableCommit = this.mCQVolleyManager.isEnableCommit(dataSize, this.mCQDatabasemanager.getRequestMaxSize(), z);
        if (CQNTConfig.isDebug) {
            Logger.debug("commit isCommit = " + isEnableCommit + "| isForce=" + z + ",  dataCount" + "=" + dataSize);
        }
        if (isEnableCommit) {
            Map<String, Object>[] quaryData = this.mCQDatabasemanager.getQuaryData();
            // Captured before the upload so onFinish deletes exactly as many of the oldest rows as
            // were sent.
            final int length = quaryData.length;
            if (quaryData != null) {
                if (quaryData.length != 0) {
                    this.mCQVolleyManager.startCommitConnection(quaryData, new CQNTVolleyManager.CommitListener() {
                        // Nothing is deleted on error, so the same rows are offered again on a
                        // later commit.
                        public void onError() {
                        }

                        public void onFinish() {
                            CQNTTracker.this.mCQDatabasemanager.deleteData(length);
                            CQNTTracker.this.commit(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the first valid call takes effect. It returns false and keeps any existing instance if
     * one exists, if either object argument is null, or if str is null or empty.
     */
    public static boolean createInstance(Context context, CQNTConfig.ProductType productType, String str) {
        if (sInstance != null || context == null || productType == null || TextUtils.isEmpty(str)) {
            return false;
        }
        sInstance = new CQNTTracker(context, productType, str);
        return true;
    }

    public static CQNTTracker getInstance() {
        return sInstance == null ? sEmptyAnalyticsUtils : sInstance;
    }

    /**
     * A null context leaves every manager null; only the placeholder instance is built that way.
     */
    private CQNTTracker(Context context, CQNTConfig.ProductType productType, String str) {
        if (context != null) {
            this.mApplicationContext = context.getApplicationContext();
            this.mCQLocationManager = new CQNTLocationManager(this.mApplicationContext);
            this.mCQTelephoneManager = new CQNTTelephoneManager(this.mApplicationContext);
            this.mCQVolleyManager = new CQNTVolleyManager(this.mApplicationContext, productType, str);
            this.mCQDatabasemanager = new CQNTDatabaseManager(this.mApplicationContext);
            this.mCQVolleyManager.setOnDispatchListener(new CQNTVolleyManager.CheckListener() {
                // Runs when a check request finishes. It records end-side system info, posts the
                // sample to the listener on the main thread, stores it, and trims the table. A
                // true z also starts an unforced commit.
                public void onFinish(final CQNTData cQNTData, boolean z) {
                    CQNTTracker.this.setEndCQLog(cQNTData);
                    if (CQNTTracker.this.mOnReciveQualityListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                CQNTTracker.this.mOnReciveQualityListener.onReceive(cQNTData);
                            }
                        });
                    }
                    CQNTTracker.this.mCQDatabasemanager.insertData(cQNTData);
                    int dataSize = CQNTTracker.this.mCQDatabasemanager.getDataSize();
                    int registMaxSize = CQNTTracker.this.mCQDatabasemanager.getRegistMaxSize();
                    if (CQNTConfig.isDebug) {
                        Logger.debug("database dataSize" + "=" + dataSize + ", maxSize" + "=" + registMaxSize);
                    }
                    // Keeps at most getRegistMaxSize rows by dropping the oldest. For example, 152
                    // rows with a cap of 150 deletes the 2 oldest.
                    if (dataSize > registMaxSize) {
                        CQNTTracker.this.mCQDatabasemanager.deleteData(dataSize - registMaxSize);
                    }
                    if (z) {
                        CQNTTracker.this.commit(false);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the upload manager refuses. Otherwise the start-side fields are filled
     * before the request is sent, so they describe conditions at request time.
     */
    public synchronized void dispatch() {
        if (!this.mCQVolleyManager.isEnableDispatch()) {
            if (CQNTConfig.isDebug) {
                Logger.debug("dispach cancel");
            }
            return;
        }
        CQNTData cQNTData = new CQNTData();
        setStartCQLog(cQNTData);
        this.mCQVolleyManager.startCheckRequestConnection(cQNTData);
    }

    private void setStartCQLog(CQNTData cQNTData) {
        if (cQNTData != null) {
            // Only a fix under 60 s old is recorded; otherwise locationData stays null and is
            // stored as -9999.
            cQNTData.locationData = this.mCQLocationManager.getLastLocationData(60000L);
            cQNTData.gpsSetting = this.mCQLocationManager.getGpsSettingType(this.mApplicationContext);
            // Fourteen digits from year to second, in the device's default time zone.
            cQNTData.comDate = new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(System.currentTimeMillis()));
            cQNTData.dataActivity = this.mCQTelephoneManager.getDataActivity();
            cQNTData.userAgent = Build.MODEL;
            cQNTData.osVersion = Build.VERSION.RELEASE;
            cQNTData.operatorCode = this.mCQTelephoneManager.getNetworkOperator();
            cQNTData.startSystemInfo = this.mCQTelephoneManager.getSystemInfo();
            cQNTData.signalStrengthData = this.mCQTelephoneManager.getLastSignalStrengthData();
        }
    }

    /**
     * Filled after the request so start and end system info can be compared.
     */
    private void setEndCQLog(CQNTData cQNTData) {
        if (cQNTData != null) {
            cQNTData.endSystemInfo = this.mCQTelephoneManager.getSystemInfo();
        }
    }

    /**
     * The public commit always forces the upload check.
     */
    public void commit() {
        commit(true);
    }

    public void startCQ() {
        this.mCQLocationManager.onResume();
        this.mCQTelephoneManager.onResume();
        this.mCQVolleyManager.onResume();
    }

    public void stopCQ() {
        this.mCQVolleyManager.onPause();
        this.mCQLocationManager.onPause();
        this.mCQTelephoneManager.onPause();
    }

    public void setCQEnable(CQNTConfig.CQEnableType cQEnableType) {
        this.mCQVolleyManager.setCQEnable(cQEnableType);
    }

    @Deprecated
    public interface QualityListener {
        void onReceive(CQNTData cQNTData);
    }
}
