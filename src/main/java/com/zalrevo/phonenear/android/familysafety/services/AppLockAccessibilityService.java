package com.zalrevo.phonenear.android.familysafety.services;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.zalrevo.phonenear.android.familysafety.applock.AppLockManager;

/**
 * Tells AppLockManager which app came to the front, from the window changes that accessibility
 * reports (res/xml/app_lock_accessibility_service.xml); the way to see the front app where usage
 * access is not available.
 */
public class AppLockAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Some events come without a package name. Null is then passed on to onPackageChanged
        // rather than dropped.
        CharSequence packageName = event.getPackageName();
        AppLockManager.getInstance().onPackageChanged(packageName != null ? packageName.toString() : null);
    }

    /**
     * The service gives no feedback, so there is nothing to stop on interrupt.
     */
    @Override
    public void onInterrupt() {
    }
}
