package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server to stop a sharing session, without auth.
 */
public class StopSharingRequest extends RequestCallback<Void> {

    private final String sharingId;
    private final StopSharingListener listener;

    public StopSharingRequest(Context context, String sharingId, StopSharingListener listener) {
        super(context, listener);
        this.sharingId = sharingId;
        this.listener = listener;
    }

    /**
     * The param is ignored. The request is queued asynchronously and results go to onResponse.
     */
    public void execute(Object param) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .stopSharing(sharingId)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // The listener may be null, and then every outcome is ignored.
            if (listener != null) {
                listener.onStopped(sharingId);
            }
        } else if (response.code() == 604) {
            if (listener != null) {
                listener.onAlreadyStopped(sharingId);
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public interface StopSharingListener extends ErrorListener {
        void onStopped(String sharingId);
        void onAlreadyStopped(String sharingId);
    }
}
