/*
 * Checks whether the app-lock accessibility service is enabled. When it is not, a dialog may be
 * shown whose positive button opens the system accessibility settings.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.applock.AccessibilityHelper;
import com.zalrevo.phonenear.android.familysafety.applock.ForegroundAppDetector;

public class AccessibilityPermissionCheck extends PermissionCheck {

    public AccessibilityPermissionCheck(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        // Treated as unsatisfied whenever the accessibility settings screen cannot be opened,
        // whatever the service state.
        return AccessibilityHelper.canOpenAccessibilitySettings(activity) ? AccessibilityHelper.isAppLockServiceEnabled(activity) : false;
    }

    @Override
    protected boolean needsDialog() {
        // The dialog is skipped when usage access is already granted or the settings screen cannot
        // be opened; in both cases the base check() notifies the callback directly.
        return !ForegroundAppDetector.hasUsageAccess(activity) && AccessibilityHelper.canOpenAccessibilitySettings(activity);
    }

    @Override
    protected void showDialog() {
        showDialog(buildDialog(R.string.dialog_accessibility_title, R.string.dialog_accessibility_description, R.string.dialog_accessibility_settings, new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The callback is not notified on this path; only the settings screen is launched.
                Intent accessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                activity.startActivity(accessibilitySettings);
            }
        }));
    }
}
