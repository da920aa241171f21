/*
 * Locks and unlocks the device through device-admin rights, with LockPreferences as the record of
 * the lock. lockDevice stores the PIN, message and phone number, sets the PIN as the device
 * password, locks the screen at once and opens LockActivity with those values. A stored PIN is
 * what marks the device as locked: isDeviceLocked checks for one, and showLockScreen opens
 * LockActivity only when one is present. unlockDevice clears the device password and all three
 * stored values.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.activities.phonesecurity.LockActivity;
import com.zalrevo.phonenear.android.familysafety.time.LockPreferences;
import timber.log.Timber;

public class DeviceLockManager {

    @SuppressWarnings("unused")
    private static final String TAG = DeviceLockManager.class.getSimpleName();

    public static void showLockScreen (Context context) {
        String pin = LockPreferences.getLockPin();
        String message = LockPreferences.getLockMessage();
        String phoneNumber = LockPreferences.getLockPhoneNumber();
        if (pin != null) {
            Intent intent = new Intent(context, LockActivity.class);
            intent.putExtra("pin", pin);
            intent.putExtra("message", message);
            intent.putExtra("phoneNumber", phoneNumber);
            // NEW_TASK lets a non-activity Context start the activity, SINGLE_TOP reuses a
            // LockActivity already on top, and EXCLUDE_FROM_RECENTS keeps it out of the
            // recent-apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    public static boolean isDeviceLocked () {
        return LockPreferences.getLockPin() != null;
    }

    public static void unlockDevice (Context context) {
        DevicePolicyManager policyManager = AdminPermissionsManager.getDevicePolicyManager(context);
        // The device password is reset first where admin rights allow, then all stored lock
        // details are cleared, so isDeviceLocked returns false afterwards.
        try {
            policyManager.resetPassword("", 0);
        } catch (SecurityException e) {
            Timber.i(e, "failed to reset device password: admin policy is not enabled");
        }
        LockPreferences.setLockPin(null);
        LockPreferences.setLockMessage(null);
        LockPreferences.setLockPhoneNumber(null);
    }

    public static void lockDevice (Context context, String pin, String message, String phoneNumber) {
        // Without active admin rights nothing is stored or locked, so isDeviceLocked keeps
        // whatever value it had before.
        if (AdminPermissionsManager.isAdminActive(context)) {
            LockPreferences.setLockPin(pin);
            LockPreferences.setLockMessage(message);
            LockPreferences.setLockPhoneNumber(phoneNumber);
            DevicePolicyManager policyManager = AdminPermissionsManager.getDevicePolicyManager(context);
            policyManager.resetPassword(pin, 0);
            policyManager.lockNow();
            showLockScreen(context);
        } else {
            Timber.i("failed to lock device: admin policy is not enabled");
        }
    }
}
