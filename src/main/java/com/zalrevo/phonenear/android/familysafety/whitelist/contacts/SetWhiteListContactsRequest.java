/*
 * Uploads a list of whitelisted contacts for one device as an asynchronous, authenticated call and
 * reports back through an optional Callback. submit() flags whether the target is this handset and
 * enqueues setWhiteListContacts with the whole list, using this object as the Retrofit callback.
 * onResponse calls onSuccess on a 2xx status and onError with an ErrorHelper type on any other.
 */
package com.zalrevo.phonenear.android.familysafety.whitelist.contacts;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SetWhiteListContactsRequest extends RequestCallback<Void> {

    public interface Callback extends ErrorListener {
        void onSuccess();
    }

    /**
     * Kept by reference, not copied, so changes made to the list before submit are what gets sent.
     */
    private List<WhiteListContact> contacts;
    private String deviceId;
    private Callback callback;

    public SetWhiteListContactsRequest(Context context, String deviceId, List<WhiteListContact> contacts, Callback callback) {
        super(context, callback);
        this.deviceId = deviceId;
        this.contacts = contacts;
        this.callback = callback;
    }

    public void submit(final Object tag) {
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().setWhiteListContacts(deviceId, contacts).enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        // Only the status decides the outcome; the Void body is not read.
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
}
