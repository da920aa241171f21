/*
 * Sends a username check without auth and passes the reply to the listener as stopped, already
 * stopped or error.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server whether a username is registered, without auth.
 */
public class StopSharingRequest extends RequestCallback<Void> {

    private final String username;
    private final StopSharingListener listener;

    public StopSharingRequest(Context context, String username, StopSharingListener listener) {
        super(context, listener);
        this.username = username;
        this.listener = listener;
    }

    /**
     * param is ignored because the username comes from the constructor. The reply arrives later in
     * onResponse.
     */
    public void execute(Object param) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .checkUsername(username)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // A successful reply maps to onStopped and status 604 maps to onAlreadyStopped. Anything
        // else, for example 404, goes to onError with a type derived from the response. Each
        // branch does nothing when the listener is null.
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onStopped(username);
            }
        } else if (response.code() == 604) {
            if (listener != null) {
                listener.onAlreadyStopped(username);
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    public interface StopSharingListener extends ErrorListener {
        void onStopped(String username);
        void onAlreadyStopped(String username);
    }
}
