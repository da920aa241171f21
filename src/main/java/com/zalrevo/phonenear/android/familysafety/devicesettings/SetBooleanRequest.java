/*
 * Sends an on/off value for one device's apps setting as an asynchronous, authenticated call, with
 * the outcome reported through an optional Callback. submit() flags whether deviceId is this
 * handset and enqueues setAppsEnabled with this object as the Retrofit callback. onResponse then
 * maps a 2xx status to onSuccess and any other status to onError with a type from ErrorHelper.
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

public class SetBooleanRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    private final boolean value;

    public SetBooleanRequest(final Context context, final String deviceId, final boolean value, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        // Only the status code counts; the Void body is never read, and a null callback makes the
        // reply a no-op.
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
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setAppsEnabled(deviceId, value).enqueue(this);
    }
}
