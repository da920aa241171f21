package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalrevo.phonenear.android.familysafety.applock.AppLockManager;

/**
 * Enforces the app lock: loads the blocked apps and, while there are any, checks every second
 * which app is in front. A start while running loads the blocked apps again.
 */
public class AppLockService extends Service {

    private static final long CHECK_INTERVAL_MILLIS = 1000L;

    private final Handler handler = new Handler();

    private final Runnable checkForegroundApp = new Runnable() {
        @Override
        public void run() {
            AppLockManager.getInstance().checkForegroundApp();
            // The check reschedules itself every second until removeCallbacks stops it.
            handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, AppLockService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, AppLockService.class));
    }

    /**
     * Applies changed blocked apps or a changed enabled flag.
     */
    public static void reload(Context context) {
        start(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This is removed first, so a repeated start never runs two check loops at once.
        handler.removeCallbacks(checkForegroundApp);
        // With no blocked apps the loop stays off, while the sticky service itself keeps running.
        if (AppLockManager.getInstance().refreshBlockedApps()) {
            handler.post(checkForegroundApp);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkForegroundApp);
        // Stopping the service also drops the blocked apps; the next start loads them again.
        AppLockManager.getInstance().clearBlockedApps();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
