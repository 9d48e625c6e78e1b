package com.bratebex.listen.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * The wake lock an alarm takes: it turns the screen on and holds it until released, or for a
 * minute at most.
 */
public class WakeLocker {

    private static final long TIMEOUT_MS = 60 * 1000;

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void acquire(Context context) {
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "listen:alarm");
        wakeLock.acquire(TIMEOUT_MS);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
