/*
 * Takes a device id and a contact id at construction and sends them when submit() runs. submit()
 * works out whether the device is this handset, builds an authenticated API client with that
 * result and enqueues deleteWhiteListContact, with this object as the Retrofit callback.
 * onResponse then calls onSuccess for a 2xx status, onError with an ErrorHelper type for any
 * other, and nothing when no callback was given.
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

/**
 * Asynchronous request that deletes a whitelisted contact from a device.
 */
public class SetTimestampRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    private final Callback callback;
    private final String deviceId;
    /**
     * Id of the whitelisted contact to delete, sent unchanged.
     */
    private final long contactId;

    public SetTimestampRequest(final Context context, final String deviceId, final long contactId, final Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.contactId = contactId;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        // A 2xx reply is enough; the Void body gives no detail about what was removed.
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
        // contactId goes to the server together with deviceId, and only the reply status decides
        // which callback runs.
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().deleteWhiteListContact(deviceId, contactId).enqueue(this);
    }
}
