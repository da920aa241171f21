/*
 * Warns that mobile data is off. The warning applies only on devices that report a line-1 number,
 * and only until the user opts out through a checkbox. Both buttons store the checkbox state; the
 * settings button opens the data-usage screen, while dismiss notifies the callback.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.NetworkUtils;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

public class MobileDataWarningCheck extends PermissionCheck {

    public MobileDataWarningCheck(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        // Devices without a line-1 number always pass; only devices with one are checked for
        // mobile data.
        return PhoneUtils.hasLine1Number(activity) ? NetworkUtils.isMobileDataEnabled(activity) : true;
    }

    @Override
    protected boolean needsDialog() {
        // The stored flag mirrors the don't-show checkbox, so once the box has been ticked the
        // dialog is skipped and check() notifies the callback directly.
        return !LocationPreferences.isMobileDataDialogUnchecked();
    }

    @Override
    protected void showDialog() {
        // Not cancelable, so the user must choose one of the two buttons.
        showDialog(new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(R.string.service_dialog_options_3g_off_title)
                .customView(R.layout.dialog_mobile_data_popup, false)
                .negativeText(R.string.dismiss)
                .positiveText(R.string.service_dialog_settings)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        LocationPreferences.setMobileDataDialogUnchecked(((CheckBox) dialog.getCustomView().findViewById(R.id.dont_show_warning_check_box_mobile_data)).isChecked());
                        Intent dataUsageSettings = NetworkUtils.createDataUsageIntent(activity);
                        // Only the dismiss button notifies the callback; this settings path leaves
                        // it unnotified.
                        activity.startActivity(dataUsageSettings);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        LocationPreferences.setMobileDataDialogUnchecked(((CheckBox) dialog.getCustomView().findViewById(R.id.dont_show_warning_check_box_mobile_data)).isChecked());
                        notifyCallback();
                    }
                })
                .build());
    }

}
