/*
 * Sends a password check with auth enabled and splits the reply three ways: success, forbidden or
 * other error.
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
 * Asks the server to check the user's password. The password is echoed back to the listener so
 * callers can match replies.
 */
public class StartSharingRequest extends RequestCallback<Void> {

    private final String password;
    private final StartSharingListener listener;

    public StartSharingRequest(Context context, String password, StartSharingListener listener) {
        super(context, listener);
        this.password = password;
        this.listener = listener;
    }

    /**
     * param is unused. enqueue returns at once, and onResponse runs later as the callback.
     */
    public void execute(Object param) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .checkPassword(password)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess(password);
            }
        } else if (response.code() == 403) {
            if (listener != null) {
                listener.onForbidden(password);
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    /**
     * Implementers must handle onSuccess and onForbidden as well as onError, which comes from
     * ErrorListener.
     */
    public interface StartSharingListener extends ErrorListener {
        void onSuccess(String password);
        void onForbidden(String password);
    }
}
