package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.device.DeleteRequest;

/**
 * Options for a family device: removing it from the account, after the user confirms.
 */
public class DeviceOptionsDialog {

    public static void show(final Context context, final DeviceInfo device) {
        new MaterialDialog.Builder(context)
                .title(device.getDisplayName())
                .content(R.string.device_options_remove_content)
                .positiveText(R.string.device_options_remove_button)
                .positiveColorRes(R.color.red)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        removeDevice(context, device);
                    }
                })
                .show();
    }

    /**
     * The device leaves the local list only once the server has deleted it.
     */
    private static void removeDevice(final Context context, final DeviceInfo device) {
        new DeleteRequest(context, device.getUdid(), new DeleteRequest.DeleteListener() {
            @Override
            public void onSuccess() {
                // The device is removed by udid, the same key the delete request sent.
                AccountDataManager.getInstance().removeDevice(device.getUdid());
            }

            @Override
            public void onError(ErrorType errorType) {
                // On failure the device stays in the list, and only this toast tells the user.
                Toast.makeText(context, R.string.device_options_remove_error, Toast.LENGTH_LONG).show();
            }
        }).send(null);
    }
}
