package com.zalrevo.phonenear.android.familysafety.managers;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.events.StatusResult;
import de.greenrobot.event.EventBus;

/**
 * This class is used for managing the administration of the phone.
 */
public class AdminPermissionsManager extends DeviceAdminReceiver {
    @SuppressWarnings("unused")
    private static final String TAG = AdminPermissionsManager.class.getName();

    /**
     * Returns a device policy manager instance which provides access to device settings. Can be used eg. for locking the device.
     * @param context context in which the manager is used
     * @return device policy manager instance. Null if the phone does not support device policies.
     */
    public static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * True only when this receiver class is the active device admin. The policy manager is used
     * without a null check.
     */
    public static boolean isAdminActive(Context context) {
        ComponentName adminComponent = new ComponentName(context, AdminPermissionsManager.class);
        return getDevicePolicyManager(context).isAdminActive(adminComponent);
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        // Fired when the user grants admin rights; publishes an OK status for the admin-permission
        // check.
        EventBus.getDefault().post(new StatusResult(StatusResult.CheckType.ADMIN_PERMISSIONS, StatusResult.CheckOutcome.OK));
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        // Fired when admin rights are revoked; publishes a NOK status so the check shows as
        // failing.
        EventBus.getDefault().post(new StatusResult(StatusResult.CheckType.ADMIN_PERMISSIONS, StatusResult.CheckOutcome.NOK));
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {

    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // Returning null means no extra warning text is shown when the user asks to disable the
        // admin.
        return null;
    }

    /**
     * This is the intent used for starting the "add admin" activity
     */
    public static Intent createAddAdminIntent(Context context) {
        // The component must name this class, the same one isAdminActive checks.
        ComponentName adminComponent = new ComponentName(context, AdminPermissionsManager.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_description));
        return intent;
    }
}
