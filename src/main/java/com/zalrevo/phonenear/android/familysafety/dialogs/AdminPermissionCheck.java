/*
 * Requires the app to be an active device administrator. When it is not, a dialog offers a button
 * that launches the add-admin intent built by AdminPermissionsManager.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.managers.AdminPermissionsManager;

public class AdminPermissionCheck extends PermissionCheck {

    public AdminPermissionCheck(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        return AdminPermissionsManager.isAdminActive(activity);
    }

    @Override
    protected boolean needsDialog() {
        // Always true, so an inactive admin always leads to the dialog and never to a silent pass.
        return true;
    }

    @Override
    protected void showDialog() {
        showDialog(buildDialog(R.string.service_dialog_admin_permissions_title, R.string.service_dialog_admin_permissions_description, R.string.service_dialog_settings, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The callback is not notified on this path; only the admin settings are started.
                Intent adminSettings = AdminPermissionsManager.createAddAdminIntent(activity);
                activity.startActivity(adminSettings);
            }
        }));
    }
}
