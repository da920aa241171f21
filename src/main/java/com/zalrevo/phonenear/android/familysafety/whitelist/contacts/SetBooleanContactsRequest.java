/*
 * Switches one device's contacts setting on or off as an asynchronous, authenticated call and
 * reports back through an optional Callback. submit() flags whether the target is this handset and
 * enqueues setContactsEnabled with this object as the Retrofit callback. onResponse calls
 * onSuccess on a 2xx status and onError with an ErrorHelper error type on any other.
 */
package com.zalrevo.phonenear.android.familysafety.whitelist.contacts;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

public class SetBooleanContactsRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    private final boolean value;

    public SetBooleanContactsRequest(final Context context, final String deviceId, final boolean value, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        // Success depends on the status code alone; the Void body is not read.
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
        // True only when deviceId equals this handset's own id; the result is passed to the client
        // builder through setForPresentDevice.
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setContactsEnabled(deviceId, value).enqueue(this);
    }
}
