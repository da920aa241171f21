package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalrevo.phonenear.android.familysafety.managers.DeviceLockManager;

/**
 * While the family has this phone locked (a lock PIN is stored), shows the lock screen again each
 * time the screen turns on. Getting past the keyguard needs that PIN, so once the user is present
 * the lock is lifted.
 */
public class LockScreenService extends Service {

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a stored lock PIN, both events are ignored, so the service can keep running
            // while the phone is unlocked.
            if (!DeviceLockManager.isDeviceLocked()) {
                return;
            }
            // User present means the keyguard was passed, which needs the PIN, so the lock is
            // lifted. Screen on shows the lock screen again.
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                DeviceLockManager.unlockDevice(context);
            } else {
                DeviceLockManager.showLockScreen(context);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, LockScreenService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on can only be received by a receiver registered at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate must be unregistered here, or the service leaks it.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
