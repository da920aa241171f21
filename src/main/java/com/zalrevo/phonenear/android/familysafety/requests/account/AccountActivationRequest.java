package com.zalrevo.phonenear.android.familysafety.requests.account;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to confirm a user account
 *
 * @see AccountActivationListener
 * @see RequestCallback
 */
public class AccountActivationRequest extends RequestCallback<Void> {
    private final String userId;
    private final String activationCode;

    private final AccountActivationListener listener;

    /**
     * request constructor
     *
     * @param context        the context needed to execute the request
     * @param userId         the id of the user
     * @param activationCode confirmation code to be used for account activation
     * @param listener       listener to be called when the request is complete
     */
    public AccountActivationRequest(Context context,
                                    String userId,
                                    String activationCode,
                                    AccountActivationListener listener) {
        // The listener goes to the base class as the ErrorListener, and a typed copy is kept here
        // so the activation-specific callbacks can be called.
        super(context, listener);
        this.userId = userId;
        this.activationCode = activationCode;
        this.listener = listener;
    }

    /**
     * Runs asynchronously: enqueue returns at once and Retrofit calls onResponse later. The data
     * argument is not used; the request takes its values from the constructor.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .confirmFeaturePhone(userId, activationCode)
                .enqueue(this);
    }

    /**
     * Only a 2xx status counts as activated. The statuses 403, 409 and 602 each get their own
     * callback, and any other failure goes to onError. Every callback is skipped when no listener
     * was given.
     */
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onActivated();
            }
        } else {
            // 602 is not a standard HTTP status. It is matched here as a literal, so the server's
            // own codes have to line up with these branches.
            if (response.code() == 403) {
                if (listener != null) {
                    listener.onForbidden();
                }
            } else if (response.code() == 409) {
                if (listener != null) {
                    listener.onConflict();
                }
            } else if (response.code() == 602) {
                if (listener != null) {
                    listener.onCodeExpired();
                }
            } else {
                if (listener != null) {
                    listener.onError(ErrorHelper.errorTypeFromResponse(response));
                }
            }
        }
    }

    /**
     * callbacks for interested objects to listen for request completion events on
     */
    public interface AccountActivationListener extends ErrorListener {

        /**
         * user account confirmed
         */
        void onActivated();

        /**
         * confirmation rejected by the server with status 403
         */
        void onForbidden();

        /**
         * confirmation rejected by the server with status 409
         */
        void onConflict();

        /**
         * confirmation rejected by the server with status 602
         */
        void onCodeExpired();
    }
}
