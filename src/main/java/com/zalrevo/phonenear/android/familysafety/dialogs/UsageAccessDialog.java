/*
 * Checks usage access for foreground app detection and, when it is needed, offers a button that
 * opens the system Usage Access settings.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.applock.ForegroundAppDetector;

public class UsageAccessDialog extends PermissionCheck {

    public UsageAccessDialog(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        // The grant is checked only where hasUsageAccess is true. Where that is false the step
        // reports itself unsatisfied, and needsDialog below is false as well.
        if (ForegroundAppDetector.hasUsageAccess(activity)) {
            return ForegroundAppDetector.isUsageStatsGranted(activity);
        }
        return false;
    }

    @Override
    protected boolean needsDialog() {
        // Where hasUsageAccess returns false, no dialog is asked for at all.
        return ForegroundAppDetector.hasUsageAccess(activity);
    }

    @Override
    protected void showDialog() {
        MaterialDialog dialog = buildDialog(
                R.string.dialog_usage_access_permissions_title,
                R.string.dialog_usage_access_permissions_description,
                R.string.dialog_usage_access_settings,
                new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Request code 0 comes back through the host activity's onActivityResult.
                        // Nothing in this class calls notifyCallback after the settings screen
                        // opens.
                        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 0);
                    }
                });
        showDialog(dialog);
    }
}
