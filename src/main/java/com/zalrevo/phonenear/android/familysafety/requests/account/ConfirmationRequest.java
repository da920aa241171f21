package com.zalrevo.phonenear.android.familysafety.requests.account;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to resend the confirmation code of a user feature phone account
 *
 * @see ConfirmationListener
 * @see RequestCallback
 */
public class ConfirmationRequest extends RequestCallback<Void> {
    private final String phoneNumber;

    private final ConfirmationListener listener;

    /**
     * request constructor
     *
     * @param context     the context needed to execute the request
     * @param phoneNumber the user feature phone number to be confirmed
     * @param listener    listener to be called when the request is complete
     */
    public ConfirmationRequest(Context context,
                               String phoneNumber,
                               ConfirmationListener listener) {
        // The listener goes to the base class as the ErrorListener and is also kept here for
        // onConfirmed and onConflict.
        super(context, listener);
        this.phoneNumber = phoneNumber;
        this.listener = listener;
    }

    /**
     * Runs asynchronously with auth on. The phone number given to the constructor is the only
     * input, and the argument is not used.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .resendFeaturePhoneCode(phoneNumber)
                .enqueue(this);
    }

    /**
     * Only 409 gets its own callback. Every other failure, including 403, falls through to
     * onError. Nothing is called when no listener was given.
     */
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onConfirmed();
            }
        } else if (response.code() == 409) {
            if (listener != null) {
                listener.onConflict();
            }
        } else {
            if (listener != null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }
    }

    /**
     * callbacks for interested objects to listen for request completion events on
     */
    public interface ConfirmationListener extends ErrorListener {

        /**
         * account confirmed successfully
         */
        void onConfirmed();

        /**
         * confirmation rejected by the server with status 409
         */
        void onConflict();
    }
}
