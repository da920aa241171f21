/*
 * Holds the device id, period id and on/off state given at construction and sends them once
 * submit() is called. submit() compares deviceId with this handset's own id, builds an
 * authenticated API client with that result and enqueues setPeriodEnabled, with this object as the
 * Retrofit callback. The reply reaches onResponse, which calls onSuccess for a 2xx status and
 * onError with a type from ErrorHelper otherwise; both calls are skipped when no callback was
 * given.
 */
package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asynchronous request turning a blocking period on or off for a device.
 */
public class SetLongBooleanRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    /**
     * Id of the blocking period, sent unchanged. No range check is made, so zero or negative
     * values reach the server as they are.
     */
    private final long periodId;
    private final boolean enabled;

    public SetLongBooleanRequest(final Context context, final String deviceId, final long periodId, final boolean enabled, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.periodId = periodId;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        // A 2xx reply counts as success without reading the body, which is Void here.
        if (response.isSuccessful()) {
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public void submit(final Object tag) {
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        // enabled goes to the server as given, so passing the state the period already has still
        // sends a request.
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setPeriodEnabled(deviceId, periodId, enabled).enqueue(this);
    }
}
