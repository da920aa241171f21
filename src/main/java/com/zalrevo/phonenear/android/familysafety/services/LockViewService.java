package com.zalrevo.phonenear.android.familysafety.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.zalrevo.phonenear.android.familysafety.applock.LockViewFactory;

/**
 * Covers the screen with the app-blocked view (view_locked) over a blocked app. Closing it goes to
 * the home screen, so the blocked app is not uncovered.
 */
public class LockViewService extends Service {

    private static final String EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME";

    private View lockView;

    public static void show(Context context, String packageName) {
        Intent intent = new Intent(context, LockViewService.class);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the view shown before, so at most one view covers the screen.
        removeLockView();
        lockView = LockViewFactory.createAppBlockedView(this, intent.getStringExtra(EXTRA_PACKAGE_NAME),
                new LockViewFactory.OnCloseListener() {
                    @Override
                    public void onClose() {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(home);
                        // stopSelf leads to onDestroy, which removes the view after home is
                        // started.
                        stopSelf();
                    }
                });
        // From Android 8 (O) on, apps must use the overlay type; the system alert type is refused
        // there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Flags 0 leave the view focusable and touchable, so the app underneath gets no input.
        getWindowManager().addView(lockView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 0, PixelFormat.TRANSLUCENT));
        // Not sticky, so the service is not restarted after its process dies, and the intent here
        // is never null.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeLockView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void removeLockView() {
        if (lockView != null) {
            getWindowManager().removeView(lockView);
            lockView = null;
        }
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }
}
