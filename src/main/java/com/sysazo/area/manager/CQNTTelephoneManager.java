/*
 * Wraps TelephonyManager for the tracker. onResume registers a signal-strength listener whose
 * callback replaces the cached CQNTSignalStrengthData built by CQNTUtils, and onPause unregisters
 * it. The other getters query the platform or CQNTUtils on each call.
 */
package com.sysazo.area.manager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sysazo.area.data.CQNTSignalStrengthData;
import com.sysazo.area.data.CQNTSystemInfo;
import com.sysazo.area.util.CQNTUtils;

public class CQNTTelephoneManager {

    /**
     * All -9999 (not available) until the first signal-strength callback after onResume. It keeps
     * the last value after onPause.
     */
    private CQNTSignalStrengthData mLastSignalStregnthData = new CQNTSignalStrengthData();
    private Context mContext;
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // The whole object is replaced rather than changed, so a sample already holding the
            // old object keeps its values.
            CQNTTelephoneManager.this.mLastSignalStregnthData = CQNTUtils.getSignalStrengthData(CQNTTelephoneManager.this.mContext, signalStrength);
        }
    };
    private TelephonyManager mTelephonyManager;

    public CQNTTelephoneManager(Context context) {
        this.mContext = context;
        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Listening with LISTEN_NONE stops all callbacks for this listener.
     */
    public void onPause() {
        this.mTelephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void onResume() {
        this.mTelephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public CQNTSignalStrengthData getLastSignalStrengthData() {
        return this.mLastSignalStregnthData;
    }

    public int getDataActivity() {
        return this.mTelephonyManager.getDataActivity();
    }

    public String getNetworkOperator() {
        return this.mTelephonyManager.getNetworkOperator();
    }

    /**
     * A new CQNTSystemInfo is built on each call. The tracker calls this once before and once
     * after each check request.
     */
    public CQNTSystemInfo getSystemInfo() {
        return CQNTUtils.getSystemInfo(this.mContext);
    }
}
