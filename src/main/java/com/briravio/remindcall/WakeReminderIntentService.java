/*
 * Runs each subclass's doReminderWork on the IntentService worker thread while a process-wide
 * partial wake lock keeps the CPU awake. A receiver calls acquireStaticLock before starting the
 * service. onHandleIntent then releases one hold after the work, even when the work throws. The
 * one lock is created lazily and is reference counted, so each acquire needs exactly one matching
 * release.
 */
package com.briravio.remindcall;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that does its reminder work under a partial wake lock, taken by
 * OnAlarmReceiver before the service starts and let go once doReminderWork returns.
 */
public abstract class WakeReminderIntentService extends IntentService {

    private static final String LOCK_NAME_STATIC = "com.briravio.remindcall:Static";
    private static PowerManager.WakeLock lockStatic = null;

    abstract void doReminderWork(Intent intent);

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * Synchronized so that two first callers on different threads cannot each create their own
     * lock.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    public WakeReminderIntentService(String name) {
        super(name);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
        try {
            doReminderWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
