/*
 * One step of the setup chain: it shows a one-time "well done" popup while a stored preference
 * asks for it, then hands control to the next step.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

public class SuccessDialog extends PermissionCheck {

    public SuccessDialog(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        // Always false, because this step has no system condition to test, only the stored flag
        // read in needsDialog.
        return false;
    }

    @Override
    protected boolean needsDialog() {
        return LocationPreferences.isShowWellDoneDialog();
    }

    @Override
    protected void showDialog() {
        MaterialDialog wellDone = new MaterialDialog.Builder(activity)
                .cancelable(true)
                .customView(R.layout.dialog_well_done_popup, false)
                .positiveText(R.string.success_popup_close)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocationPreferences.setShowWellDoneDialog(false);
                        notifyCallback();
                    }
                })
                .build();
        showDialog(wellDone);
    }

}
