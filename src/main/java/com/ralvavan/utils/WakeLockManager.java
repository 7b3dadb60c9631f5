package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running during long jobs (unzipping an issue) even when the screen goes off. One
 * counted wake lock for the application: each acquireWakeLock must be matched by a
 * releaseWakeLock.
 */
public class WakeLockManager {

    private static final String TAG = "ralvavan:WakeLockManager";

    private static WakeLockManager instance;

    private final PowerManager.WakeLock wakeLock;

    private WakeLockManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.setReferenceCounted(true);
    }

    public static synchronized WakeLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new WakeLockManager(context);
        }
        return instance;
    }

    public synchronized void acquireWakeLock() {
        wakeLock.acquire();
    }

    /**
     * Releases one acquire; a release without a matching acquire does nothing.
     */
    public synchronized void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
