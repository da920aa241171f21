// Stand-in for cwac-wakeful's WakefulIntentService (com.commonsware.cwac.wakeful): an IntentService
// whose work, once sent with sendWakefulWork, keeps the phone awake until doWakefulWork has run.
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {

    // Reference counted: each sent work holds it once.
    private static PowerManager.WakeLock wakeLock;

    public WakefulIntentService(String name) {
        // Unlike cwac-wakeful, intent redelivery stays off, so work lost with the process is not
        // redone.
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock wakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager power = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
        }
        return wakeLock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        wakeLock(context).acquire();
        context.startService(intent);
    }

    public static void sendWakefulWork(Context context, Class<?> serviceClass) {
        sendWakefulWork(context, new Intent(context, serviceClass));
    }

    // Work started without sendWakefulWork holds no share of the lock to give back.
    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = wakeLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
