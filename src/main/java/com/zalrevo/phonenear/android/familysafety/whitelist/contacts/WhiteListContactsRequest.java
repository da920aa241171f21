/*
 * Loads one device's contact whitelist asynchronously and hands it to an optional Callback, the
 * non-blocking counterpart of FetchWhiteListContacts. submit() flags whether deviceId is this
 * handset and enqueues an authenticated getWhiteListContacts call with this object as the Retrofit
 * callback. onResponse then routes the reply to onSuccess or onError.
 */
package com.zalrevo.phonenear.android.familysafety.whitelist.contacts;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Call;
import retrofit2.Response;

public class WhiteListContactsRequest extends RequestCallback<WhiteListContacts> {

    public interface Callback extends ErrorListener {
        /**
         * Receives a non-null body only; empty replies are routed to onError.
         */
        void onSuccess(final WhiteListContacts data);
    }

    private final Callback callback;
    private final String deviceId;

    public WhiteListContactsRequest(final Context context, final String deviceId, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<WhiteListContacts> call, final Response<WhiteListContacts> response) {
        // A 2xx reply without a body, such as a 204, counts as a failure and goes to onError with
        // a type ErrorHelper derives from that response.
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
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().getWhiteListContacts(deviceId).enqueue(this);
    }
}
