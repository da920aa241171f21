/*
 * Sends an authenticated delete for one device on Retrofit's queue instead of blocking. When a
 * listener is given, it receives every outcome: success, an unsuccessful HTTP code mapped from the
 * response, or a transport failure mapped by the base class.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Deletes the device with the given udid asynchronously, reporting to a DeleteListener.
 */
public class DeleteRequest extends RequestCallback<Void> {
    private final String udid;
    private final DeleteListener deleteListener;

    public DeleteRequest(Context context, String udid, DeleteListener listener) {
        // The same listener is also passed as the base ErrorListener, so onFailure in
        // RequestCallback reaches it too.
        super(context, listener);
        this.udid = udid;
        this.deleteListener = listener;
    }

    public void send(Object ignored) {
        Call<Void> call = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .deleteDevice(udid);
        // enqueue returns at once; the result arrives later through onResponse or onFailure.
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (deleteListener != null) {
                deleteListener.onSuccess();
            }
        } else {
            if (deleteListener != null) {
                deleteListener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public interface DeleteListener extends ErrorListener {
        void onSuccess();
    }
}
