/*
 * Sets one device's block-new-apps flag on the server as an asynchronous, authenticated call and
 * reports the result through an optional Callback. submit() works out whether the target is this
 * handset and enqueues setBlockNewApps with this object as the Retrofit callback. onResponse turns
 * a 2xx status into onSuccess and any other into onError.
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

public class SetFlagRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    private final boolean value;

    public SetFlagRequest(final Context context, final String deviceId, final boolean value, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.value = value;
        this.callback = callback;
    }

    @Override

    public void onResponse(final Call<Void> call, final Response<Void> response) {
        // Retrofit calls onResponse for every HTTP reply it receives, error codes included, so
        // this status check is what splits success from failure.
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
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setBlockNewApps(deviceId, value).enqueue(this);
    }
}
