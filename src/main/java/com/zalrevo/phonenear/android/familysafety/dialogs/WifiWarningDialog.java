/*
 * Warns when Wi-Fi is off and offers two choices: open the Wi-Fi picker or dismiss. A checkbox in
 * the dialog stops future warnings. Its state is saved whichever button is pressed, and
 * needsDialog reads it back on later checks.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.NetworkUtils;

public class WifiWarningDialog extends PermissionCheck {

    public WifiWarningDialog(Activity activity, PermissionCheckCallback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean isSatisfied() {
        // The step counts as satisfied whenever Wi-Fi is on.
        return NetworkUtils.isWifiEnabled(activity);
    }

    @Override
    protected boolean needsDialog() {
        // The stored flag means "don't show again". It becomes true once the user ticks the
        // checkbox and presses either button.
        return !LocationPreferences.isWifiDialogUnchecked();
    }

    @Override
    protected void showDialog() {
        // Not cancelable, so back or a tap outside cannot close it. The user must choose a button,
        // which ensures the checkbox state is saved.
        MaterialDialog noWifi = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(R.string.service_dialog_wifi_turned_off_title)
                .customView(R.layout.dialog_wifi_popup, false)
                .negativeText(R.string.dismiss)
                .positiveText(R.string.service_dialog_settings)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The checkbox is looked up in the custom view of dialog_wifi_popup. If
                        // that layout lacks dont_show_warning_check_box, findViewById returns null
                        // and the isChecked call throws.
                        LocationPreferences.setWifiDialogUnchecked(
                                ((CheckBox) dialog.getCustomView()
                                        .findViewById(
                                                R.id.dont_show_warning_check_box))
                                        .isChecked());
                        Intent wifiPickerIntent = NetworkUtils.createWifiPickerIntent(activity);
                        // This path opens the picker but does not notify the callback, so the
                        // chain does not move on from here.
                        activity.startActivity(wifiPickerIntent);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        LocationPreferences.setWifiDialogUnchecked(
                                ((CheckBox) dialog.getCustomView()
                                        .findViewById(
                                                R.id.dont_show_warning_check_box))
                                        .isChecked());
                        // Dismissing moves the chain on while Wi-Fi stays off.
                        notifyCallback();
                    }
                })
                .build();
        showDialog(noWifi);
    }
}
