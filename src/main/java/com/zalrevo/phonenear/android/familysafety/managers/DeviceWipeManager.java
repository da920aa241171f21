/*
 * Factory-resets the device through the device policy API when AdminPermissionsManager reports the
 * admin as active; otherwise it only logs the failure.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import timber.log.Timber;

public class DeviceWipeManager {
    private static final String TAG = DeviceWipeManager.class.getSimpleName();

    public static void wipeDevice(Context context) {
        DevicePolicyManager devicePolicyManager = AdminPermissionsManager.getDevicePolicyManager(context);

        if (AdminPermissionsManager.isAdminActive(context)) {
            Timber.i("wiping device");
            // WIPE_EXTERNAL_STORAGE makes the reset erase external storage as well.
            devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }
        else {
            Timber.i("failed to wipe device: admin policy is not enabled");
        }
    }
}
