/*
 * Loads one device's app whitelist asynchronously and hands it to an optional Callback, the
 * non-blocking counterpart of FetchWhiteListApps. submit() flags whether deviceId is this handset
 * and enqueues an authenticated getWhiteListApps call with this object as the Retrofit callback.
 * onResponse passes the parsed body to onSuccess or an ErrorHelper error type to onError.
 */
package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

public class WhiteListAppsRequest extends RequestCallback<WhiteListApps> {

    public interface Callback extends ErrorListener {
        /**
         * Called only with a non-null body, since onResponse sends empty replies to onError.
         */
        void onSuccess(final WhiteListApps data);
    }

    private final Callback callback;
    private final String deviceId;

    public WhiteListAppsRequest(final Context context, final String deviceId, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<WhiteListApps> call, final Response<WhiteListApps> response) {
        // A 2xx reply with no body, such as a 204, still goes to onError here.
        if (response.isSuccessful() && response.body() != null) {
            if (callback != null) {
                callback.onSuccess(response.body());
            }
        } else {
            if (callback != null) {
                callback.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public void submit(final Object tag) {
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().getWhiteListApps(deviceId).enqueue(this);
    }
}
