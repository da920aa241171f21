package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Blocks calls from numbers outside the allowed contacts while it runs, through CallStateListener.
 */
public class CallBlockService extends Service {

    /**
     * This is static so isRunning works without binding. It is false until onCreate and again
     * after onDestroy.
     */
    private static boolean running = false;

    private CallStateListener callStateListener;

    public static void start(Context context) {
        context.startService(new Intent(context, CallBlockService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, CallBlockService.class));
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // It is kept in a field because the same instance must be passed with LISTEN_NONE to
        // unregister it.
        callStateListener = new CallStateListener(this);
        getTelephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Listening stops for this listener instance only.
        getTelephonyManager().listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }
}
