/*
 * Runs a fixed chain of setup steps, one after another: success, device admin, usage access,
 * accessibility, location settings, Wi-Fi, then mobile data. Each step starts the next one from
 * its completion callback. Each step object is created lazily and kept in a field, so calling a
 * step again reuses the same object and callback. The last callback clears the stored steps so
 * that a later start builds them again. The host activity must pass its activity results through
 * onActivityResult for the location step to see them.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;

public class DialogController {

    protected Activity activity;

    protected SuccessDialog successDialog;

    protected AdminPermissionCheck adminPermissionCheck;

    protected LocationSettingsCheck locationSettingsCheck;

    protected WifiWarningDialog wifiWarningDialog;

    protected UsageAccessDialog usageAccessDialog;

    protected MobileDataWarningCheck mobileDataWarningCheck;

    protected AccessibilityPermissionCheck accessibilityDialog;

    public DialogController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The chain always begins with the success step, and its callback leads on to the rest.
     */
    public void start() {
        showSuccessDialog();
    }

    /**
     * Hides each step that has been created so far, but the success step is not hidden here. The
     * null checks matter because a step is only built once the chain reaches it.
     */
    public void dismiss() {
        if (adminPermissionCheck != null) {
            adminPermissionCheck.hide();
        }
        if (usageAccessDialog != null) {
            usageAccessDialog.hide();
        }
        if (accessibilityDialog != null) {
            accessibilityDialog.hide();
        }
        if (locationSettingsCheck != null) {
            locationSettingsCheck.hide();
        }
        if (wifiWarningDialog != null) {
            wifiWarningDialog.hide();
        }
        if (mobileDataWarningCheck != null) {
            mobileDataWarningCheck.hide();
        }
    }

    /**
     * Only the location settings step receives activity results. Results meant for other steps,
     * such as the usage access settings screen, are not passed on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (locationSettingsCheck != null) {
            locationSettingsCheck.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Built only once. The callback runs showAdminPermissionDialog, so the order of the chain
     * comes from these callbacks and not from anything start does.
     */
    protected void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new SuccessDialog(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    showAdminPermissionDialog();
                }
            });
        }
        successDialog.check();
    }

    protected void showAdminPermissionDialog() {
        if (adminPermissionCheck == null) {
            adminPermissionCheck = new AdminPermissionCheck(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    showUsageAccessDialog();
                }
            });
        }
        adminPermissionCheck.check();
    }

    protected void showUsageAccessDialog() {
        if (usageAccessDialog == null) {
            usageAccessDialog = new UsageAccessDialog(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    showAccessibilityDialog();
                }
            });
        }
        usageAccessDialog.check();
    }

    protected void showAccessibilityDialog() {
                if (accessibilityDialog == null) {
                    accessibilityDialog = new AccessibilityPermissionCheck(activity, new PermissionCheck.PermissionCheckCallback() {
                        @Override
                        public void run() {
                            showLocationSettingsDialog();
                        }
                    });
                }
                accessibilityDialog.check();
    }

    protected void showLocationSettingsDialog() {
        if (locationSettingsCheck == null) {
            locationSettingsCheck = new LocationSettingsCheck(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    showWifiWarningDialog();
                }
            });
        }
        locationSettingsCheck.check();
    }

    protected void showWifiWarningDialog() {
        if (wifiWarningDialog == null) {
            wifiWarningDialog = new WifiWarningDialog(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    showMobileDataWarningDialog();
                }
            });
        }
        wifiWarningDialog.check();
    }

    protected void showMobileDataWarningDialog() {
        if (mobileDataWarningCheck == null) {
            mobileDataWarningCheck = new MobileDataWarningCheck(activity, new PermissionCheck.PermissionCheckCallback() {
                @Override
                public void run() {
                    // The final step ends the chain by calling reset instead of opening another
                    // dialog.
                    reset();
                }
            });
        }
        mobileDataWarningCheck.check();
    }

    /**
     * Nulls the listed steps so the next start builds them again with fresh callbacks.
     * accessibilityDialog is not cleared here, so the same instance is used on the next pass.
     */
    private void reset() {
        successDialog = null;
        adminPermissionCheck = null;
        locationSettingsCheck = null;
        wifiWarningDialog = null;
        usageAccessDialog = null;
        mobileDataWarningCheck = null;
    }

}
