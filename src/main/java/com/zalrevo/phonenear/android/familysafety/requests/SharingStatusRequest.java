/*
 * Asks the server for the sharing status of one sharing id, without auth, and reports the result
 * to a listener. The call is enqueued with this object as its Retrofit callback, so onResponse
 * runs when the reply arrives.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class SharingStatusRequest extends RequestCallback<Void> {

    private final String sharingId;
    private final SharingStatusListener listener;

    public SharingStatusRequest(Context context, String sharingId, SharingStatusListener listener) {
        super(context, listener);
        this.sharingId = sharingId;
        this.listener = listener;
    }

    /**
     * The param argument is ignored, since the id comes from the constructor. enqueue returns at
     * once.
     */
    public void execute(Object param) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .getSharingStatus(sharingId)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Any successful reply passes back the same sharing id. Any other status becomes an error
        // type built from the response. If the listener is null, the result is dropped.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess(sharingId);
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public interface SharingStatusListener extends ErrorListener {
        void onSuccess(String sharingId);
    }
}
