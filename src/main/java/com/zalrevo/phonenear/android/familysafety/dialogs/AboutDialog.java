/*
 * Builds and shows a modal about box from a custom layout: it fills in a version line and the
 * device identifier, then shows or hides the identifier according to a feature flag. The accept
 * button only dismisses the dialog.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

public class AboutDialog {

    public static void show(Context context) {
        // The layout is not wrapped in a scroll view (second argument false), and every
        // findViewById below looks inside this built custom view.
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_about, false)
                .build();

        String versionLabel = context.getString(R.string.about_version);
        String versionName = DeviceIdentity.getAppVersionName(context);
        String buildNumber = DeviceIdentity.getAppVersionCode(context);

        TextView versionText = dialog.getCustomView().findViewById(R.id.versionTextView);
        // The label, the version name and the build code in parentheses are joined with spaces, so
        // label L, name N and code C display as "L N (C)".
        versionText.setText(versionLabel + " " + versionName + " (" + buildNumber + ")");

        String deviceID = DeviceIdentity.getDeviceId(context);
        TextView deviceIDText = dialog.getCustomView().findViewById(R.id.deviceID);
        deviceIDText.setText(deviceID);

        // The identifier text is set even when it ends up hidden; GONE also frees its space in the
        // layout.
        if (FeatureFlags.isAboutDeviceIdEnabled(context)) {
            deviceIDText.setVisibility(View.VISIBLE);
        } else {
            deviceIDText.setVisibility(View.GONE);
        }

        Button acceptBtn = dialog.getCustomView().findViewById(R.id.acceptButton);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
