/*
 * Keeps the CPU awake while a subclass's doWork runs on the IntentService worker thread.
 * onStartCommand takes a reference-counted partial wake lock with a one-minute timeout before the
 * intent is queued. onHandleIntent releases the lock in a finally block, whether doWork returns or
 * throws. The lock is created once per process in a static field and shared by every subclass.
 */
package com.sysazo.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * セルフロック機構を提供するサービスクラス.<br>
 *
 */
public abstract class WakefullIntentService extends IntentService {
    private static final String NAME = WakefullIntentService.class.getName() + ".Lock";
    private static volatile PowerManager.WakeLock wakeLock = null;

    public WakefullIntentService(String name) {
        super(name);
        // With redelivery on, the system restarts the service with a pending intent if the process
        // dies before it is handled, and passes START_FLAG_REDELIVERY in that case.
        setIntentRedelivery(true);
    }

    /**
     * Synchronized so that concurrent first calls still create one shared lock.
     */
    synchronized private static PowerManager.WakeLock getWakeLock(Context ctxt) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) ctxt.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
            wakeLock.setReferenceCounted(true);
        }

        return (wakeLock);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doWork(intent);
        } finally {
            PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());
            if (lock.isHeld()) {
                try {
                    lock.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock lock = getWakeLock(this.getApplicationContext());
        // A fresh acquire happens when the lock is not held or when the intent is a redelivery.
        if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
            lock.acquire(60 * 1000L);
        }
        return (super.onStartCommand(intent, flags, startId));
    }

    /**
     * 処理を実行する.<br>
     *
     * @param intent Intentオブジェクト
     */
    protected abstract void doWork(Intent intent);
}
