// Stand-in for CWAC Wakeful's WakefulIntentService (not served): an IntentService that holds a partial wake
// lock while it does its work.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    public static void sendWakefulWork(Context context, Class<?> service) {
        // The library takes its wake lock here, before starting the service; this stub takes none
        // until onHandleIntent runs.
        context.startService(new Intent(context, service));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        if (lock != null) {
            lock.acquire(10 * 60 * 1000L);
        }
        try {
            doWakefulWork(intent);
        } finally {
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
    }
}
