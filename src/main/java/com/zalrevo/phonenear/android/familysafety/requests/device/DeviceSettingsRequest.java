/*
 * Pushes a DeviceSettings object for one device id, with auth and forced refresh enabled on the
 * builder, and reports true on success and false when the server rejects it.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceSettings;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class DeviceSettingsRequest extends BaseRequest {
    private static final String TAG = DeviceSettingsRequest.class.getSimpleName();
    private final String deviceId;
    private final DeviceSettings settings;

    public DeviceSettingsRequest(Context context, String deviceId, DeviceSettings settings) {
        super(context);
        this.deviceId = deviceId;
        this.settings = settings;
    }

    /**
     * Exceptions are not caught here. They propagate to execute, which logs them, records the
     * mapped error and returns null, so callers can see true, false or null.
     */
    protected Boolean sendSettings() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .setForceRefresh(true)
                .createApi()
                .updateDeviceSettings(deviceId, settings)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }

    @Override
    protected Object perform() throws Exception {
        return sendSettings();
    }
}
