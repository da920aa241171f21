/*
 * Pushes a new block mode for one device as an asynchronous, authenticated call and reports back
 * through an optional Callback. submit() checks whether the target is this handset, builds a fresh
 * API client and enqueues the call with this object as the Retrofit callback. Retrofit then passes
 * the reply to onResponse, which calls onSuccess on a 2xx status and onError with an ErrorHelper
 * error type on any other.
 */
package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceBlockMode;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

public class SetBlockModeRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    /**
     * Optional: each use is null-checked, so passing null just discards the outcome.
     */
    private final Callback callback;
    private final String deviceId;
    private final DeviceBlockMode blockMode;

    public SetBlockModeRequest(final Context context, final String deviceId, final DeviceBlockMode blockMode, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.blockMode = blockMode;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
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
        // blockMode is dereferenced here, so it must be non-null by submit time; the server gets
        // the string its name() returns.
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setBlockMode(deviceId, blockMode.name()).enqueue(this);
    }
}
