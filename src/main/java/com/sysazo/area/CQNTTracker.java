/*
 * Collects connection-quality samples and uploads them in batches. dispatch fills a new CQNTData
 * with location, time, device and telephony values and hands it to the upload manager's check
 * request. When that request finishes, the listener set in the constructor adds end-side info,
 * stores the sample, trims the table and may start commit(false). commit(boolean) sends the oldest
 * stored rows and deletes them once the upload finishes, repeating while the upload manager allows
 * it. createInstance must succeed before any real work happens; until then getInstance hands out
 * an instance whose public methods do nothing. startCQ and stopCQ turn the location, telephony and
 * upload managers on and off.
 */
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

public class CQNTTracker {

    private static CQNTTracker sInstance;
    /**
     * Built with a null context, so every manager field stays null. All five public methods are
     * overridden with empty bodies, so callers can use getInstance() before createInstance without
     * a null check.
     */
    private static CQNTTracker sNoOpTracker = new CQNTTracker(null, null, null) {

        public void commit() {
        }

        public void dispatch() {
        }

        public void setCQEnable(CQNTConfig.CQEnableType enableType) {
        }

        public void startCQ() {
        }

        public void stopCQ() {
        }
    };
    /**
     * When non-null, it is handed each finished sample on the main thread.
     */
    private QualityListener mOnReciveQualityListener;
    private Context mApplicationContext;
    private CQNTDatabaseManager mCQDatabasemanager;
    private CQNTLocationManager mCQLocationManager;
    private CQNTTelephoneManager mCQTelephoneManager;
    private CQNTVolleyManager mCQVolleyManager;

    /**
     * Uploads the oldest batch when the upload manager allows it; force is passed as cacheOut.
     * After a successful upload it deletes the rows that were sent and calls itself again
     * unforced, so batches keep draining while isEnableCommit agrees.
     */
    private synchronized void commit(boolean force) {
        final int dataSize = this.mCQDatabasemanager.getDataSize();
        // The upload manager decides from the row count, the batch limit (30 from the database
        // manager) and force whether a batch may go now.
        boolean isEnableCommit = this.mCQVolleyManager.isEnableCommit(dataSize, this.mCQDatabasemanager.getRequestMaxSize(), force);
        if (CQNTConfig.isDebug) {
            Logger.debug("commit isCommit = " + isEnableCommit + "| isForce=" + force + ",  dataCount" + "=" + dataSize);
        }
        if (isEnableCommit) {
            Map<String, Object>[] quaryData = this.mCQDatabasemanager.getQuaryData();
            // The batch size is captured now so onFinish deletes exactly the rows that were sent.
            // Rows inserted during the upload get higher _id values and survive. Example: 45 rows
            // and a limit of 30 send and delete the 30 oldest, and the next pass sees 15.
            final int length = quaryData.length;
            if (quaryData != null) {
                if (quaryData.length != 0) {
                    this.mCQVolleyManager.startCommitConnection(quaryData, new CQNTVolleyManager.CommitListener() {
                        // Nothing is deleted on error, so the same rows are sent again by a later
                        // commit.
                        public void onError() {
                        }

                        public void onFinish() {
                            CQNTTracker.this.mCQDatabasemanager.deleteData(length);
                            // The repeat is unforced, so later batches depend only on
                            // isEnableCommit's own rules.
                            CQNTTracker.this.commit(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the first valid call takes effect. It returns false and keeps any existing instance if
     * one exists, if either object argument is null, or if uuid is null or empty.
     */
    public static boolean createInstance(Context context, CQNTConfig.ProductType productType, String uuid) {
        if (sInstance != null || context == null || productType == null || TextUtils.isEmpty(uuid)) {
            return false;
        }
        sInstance = new CQNTTracker(context, productType, uuid);
        return true;
    }

    public static CQNTTracker getInstance() {
        // Until createInstance succeeds, this returns the do-nothing tracker rather than null.
        return sInstance == null ? sNoOpTracker : sInstance;
    }

    private CQNTTracker(Context context, CQNTConfig.ProductType productType, String uuid) {
        if (context != null) {
            // The application context is kept so the long-lived singleton holds no Activity.
            this.mApplicationContext = context.getApplicationContext();
            this.mCQLocationManager = new CQNTLocationManager(this.mApplicationContext);
            this.mCQTelephoneManager = new CQNTTelephoneManager(this.mApplicationContext);
            this.mCQVolleyManager = new CQNTVolleyManager(this.mApplicationContext, productType, uuid);
            this.mCQDatabasemanager = new CQNTDatabaseManager(this.mApplicationContext);
            this.mCQVolleyManager.setOnDispatchListener(new CQNTVolleyManager.CheckListener() {
                // Runs when a check request finishes. It records end-side system info, posts the
                // sample to the listener on the main thread, stores it, and trims the table. A
                // true result also starts an unforced commit.
                public void onFinish(final CQNTData data, boolean result) {
                    CQNTTracker.this.setEndCQLog(data);
                    if (CQNTTracker.this.mOnReciveQualityListener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                CQNTTracker.this.mOnReciveQualityListener.onReceive(data);
                            }
                        });
                    }
                    // The row is inserted before counting, so the size already includes it.
                    CQNTTracker.this.mCQDatabasemanager.insertData(data);
                    int dataSize = CQNTTracker.this.mCQDatabasemanager.getDataSize();
                    int registMaxSize = CQNTTracker.this.mCQDatabasemanager.getRegistMaxSize();
                    if (CQNTConfig.isDebug) {
                        Logger.debug("database dataSize" + "=" + dataSize + ", maxSize" + "=" + registMaxSize);
                    }
                    // This enforces the stored-row cap. Example: with a cap of 150 and 153 rows
                    // after the insert, the 3 oldest rows are deleted.
                    if (dataSize > registMaxSize) {
                        CQNTTracker.this.mCQDatabasemanager.deleteData(dataSize - registMaxSize);
                    }
                    if (result) {
                        CQNTTracker.this.commit(false);
                    }
                }
            });
        }
    }

    public synchronized void dispatch() {
        // When dispatch is disabled, no sample is created or stored.
        if (!this.mCQVolleyManager.isEnableDispatch()) {
            if (CQNTConfig.isDebug) {
                Logger.debug("dispach cancel");
            }
            return;
        }
        CQNTData data = new CQNTData();
        // Start-side values are read before the request begins. End-side system info is added only
        // when the request finishes.
        setStartCQLog(data);
        this.mCQVolleyManager.startCheckRequestConnection(data);
    }

    private void setStartCQLog(CQNTData data) {
        if (data != null) {
            // getLastLocationData treats any nonzero argument the same way: a location whose
            // wrapper is 60 seconds old or more gives null.
            data.locationData = this.mCQLocationManager.getLastLocationData(60000L);
            data.gpsSetting = this.mCQLocationManager.getGpsSettingType(this.mApplicationContext);
            // The local time is written as 14 digits, year first, down to seconds.
            data.comDate = new SimpleDateFormat("yyyyMMddHHmmss").format(Long.valueOf(System.currentTimeMillis()));
            data.dataActivity = this.mCQTelephoneManager.getDataActivity();
            data.userAgent = Build.MODEL;
            data.osVersion = Build.VERSION.RELEASE;
            data.operatorCode = this.mCQTelephoneManager.getNetworkOperator();
            data.startSystemInfo = this.mCQTelephoneManager.getSystemInfo();
            // This stays all -9999 until the telephony listener has reported once after startCQ.
            data.signalStrengthData = this.mCQTelephoneManager.getLastSignalStrengthData();
        }
    }

    private void setEndCQLog(CQNTData data) {
        if (data != null) {
            data.endSystemInfo = this.mCQTelephoneManager.getSystemInfo();
        }
    }

    /**
     * The public call always forces, which lets isEnableCommit allow a batch it would otherwise
     * hold back.
     */
    public void commit() {
        commit(true);
    }

    /**
     * Signal data and location fixes only arrive after this call, so dispatch before startCQ
     * stores default values.
     */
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

    public void setCQEnable(CQNTConfig.CQEnableType enableType) {
        this.mCQVolleyManager.setCQEnable(enableType);
    }

    @Deprecated
    public interface QualityListener {
        void onReceive(CQNTData data);
    }
}
