/*
 * Pushes edited device settings to the server, then follows up. startSettingsUpdate packs a
 * DeviceSettings parcelable and an optional photo Uri into a SETTINGS intent, and onHandleIntent
 * adds this device's udid. updateSettings then runs the settings request, the optional photo
 * upload, a fresh status post and an account-data refresh, in that order. The result goes out as a
 * SETTINGS-tagged EventBus event plus an analytics event.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.requests.device.DeviceSettingsRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.StatusRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.UploadImageRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceSettings;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.ContactsLoaders;
import com.zalrevo.phonenear.android.familysafety.ui2.StatusBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import de.greenrobot.event.EventBus;

public class SettingsIntentService extends IntentService {

    private static final String ACTION_SETTINGS = "SETTINGS";

    private static final String EXTRA_DEVICE_SETTINGS = "DEVICE_SETTINGS";
    private static final String EXTRA_PHOTO = "PHOTO";

    public SettingsIntentService() {
        super("SettingsIntentService");
    }

    public static void startSettingsUpdate(final Context context, final DeviceSettings settings,
            Uri photo) {
        final Intent intent = new Intent(context, SettingsIntentService.class);
        intent.setAction(ACTION_SETTINGS);
        // DeviceSettings travels as a Parcelable and is read back with getParcelableExtra.
        intent.putExtra(EXTRA_DEVICE_SETTINGS, settings);
        intent.putExtra(EXTRA_PHOTO, photo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_SETTINGS.equals(intent.getAction())) {
            DeviceSettings deviceSettings = intent.getParcelableExtra(EXTRA_DEVICE_SETTINGS);
            Uri photo = intent.getParcelableExtra(EXTRA_PHOTO);
            // The udid comes from DeviceIdentity at handling time, not from the caller.
            String udid = DeviceIdentity.getUdid(this);
            updateSettings(udid, deviceSettings, photo);
        }
    }

    private void updateSettings(String udid, DeviceSettings deviceSettings, Uri photo) {
        DeviceSettingsRequest deviceSettingsRequest =
                new DeviceSettingsRequest(this, udid, deviceSettings);
        deviceSettingsRequest.execute();
        // A settings failure stops everything: there is no photo upload, status post or refresh.
        if (deviceSettingsRequest.hasError()) {
            notifySettingsError(deviceSettingsRequest.getError());
        } else {
            // A null photo, or one whose bytes fail to load, is skipped without error, and the
            // update still counts as a success.
            if (photo != null) {
                byte[] imageBytes = ContactsLoaders.loadPhoto(this, photo);
                if (imageBytes != null) {
                    UploadImageRequest uploadImageRequest =
                            new UploadImageRequest(this, udid, imageBytes);
                    uploadImageRequest.execute();
                    // An upload failure reports an error and returns even though the settings
                    // request already succeeded; no status post or refresh follows.
                    if (uploadImageRequest.hasError()) {
                        notifySettingsError(uploadImageRequest.getError());
                        return;
                    }
                }
            }
            // The status post uses freshly collected status; its own error is not checked and
            // cannot fail the update.
            StatusRequest statusRequest = new StatusRequest(this, StatusBuilder.collectStatus(this));
            statusRequest.execute();
            // Runs before the success event is posted.
            AccountDataManager.getInstance().requestRefresh();
            notifySettingsSuccess();
        }
    }

    private void notifySettingsSuccess() {
        EventBus.getDefault().post(new TextStatusResult(ACTION_SETTINGS));
        // Success and error each log their own analytics event alongside the EventBus post.
        AnalyticsManager.getInstance().trackEvent("DeviceSettingsSuccess");
    }

    private void notifySettingsError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult(ACTION_SETTINGS, errorType));
        AnalyticsManager.getInstance().trackEvent("DeviceSettingsError");
    }
}
