/*
 * Keeps one receiver for screen-on and screen-off broadcasts registered while the service runs.
 * The two static helpers start and stop the service by intent. onCreate registers a
 * ScreenStateReceiver and onDestroy unregisters it. The receiver is kept in a static field guarded
 * by a shared lock, so a repeated onCreate does not register a second one.
 */
package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalrevo.phonenear.android.familysafety.broadcasts.ScreenStateReceiver;

import logging.core.Logger;

public class PanicAlertScreenService extends Service {

    private static final String TAG = PanicAlertScreenService.class.getSimpleName();

    /**
     * Shared by onCreate and onDestroy so that the null check and the assignment of screenReceiver
     * happen as one step.
     */
    private static final Object LOCK = new Object();

    /**
     * Non-null exactly while a receiver is registered.
     */
    private static ScreenStateReceiver screenReceiver = null;


    public static void startAlertService(Context context) {
        Intent i = new Intent(context, PanicAlertScreenService.class);
        context.startService(i);
    }

    public static void stopAlertService(Context context) {
        Intent i = new Intent(context, PanicAlertScreenService.class);
        context.stopService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("Service created");

        synchronized (LOCK) {
            if (screenReceiver == null) {
                // register receiver that handles screen on and screen off logic
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                screenReceiver = new ScreenStateReceiver();
                registerReceiver(screenReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("Service destroyed");

        synchronized (LOCK) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // skip it when none is held.
            if (screenReceiver != null) {
                // unregister screen state receiver
                unregisterReceiver(screenReceiver);
                // Cleared so the next onCreate registers again.
                screenReceiver = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
