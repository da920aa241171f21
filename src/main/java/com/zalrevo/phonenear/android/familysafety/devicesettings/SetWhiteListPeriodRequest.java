/*
 * Uploads one whitelist period for a device as an asynchronous, authenticated call, reporting the
 * outcome through an optional Callback. submit() flags whether the target is this handset and
 * enqueues setWhiteListPeriod with the period's id and the period itself, using this object as the
 * Retrofit callback. onResponse maps a 2xx status to onSuccess and any other to onError with an
 * ErrorHelper type.
 */
package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

public class SetWhiteListPeriodRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    /**
     * Kept by reference, not copied, so edits the caller makes to it before submit are what gets
     * sent.
     */
    private final WhiteListPeriod period;

    public SetWhiteListPeriodRequest(final Context context, final String deviceId, final WhiteListPeriod period, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.period = period;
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
        // period.getId() is read here, so period must be non-null when submit runs.
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setWhiteListPeriod(deviceId, period.getId(), period).enqueue(this);
    }
}
