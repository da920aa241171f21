package com.zalrevo.phonenear.android.familysafety.requests.history;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountHistory;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * async request to get the account history of the current logged user
 *
 * @see AccountHistoryListener
 * @see RequestCallback
 */
public class AccountHistoryRequest extends RequestCallback<AccountHistory> {

    private final AccountHistoryListener listener;

    /**
     * request constructor
     *
     * @param context  the context needed to execute the request
     * @param listener listener to be called when the request is complete
     */
    public AccountHistoryRequest(Context context, AccountHistoryListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    /**
     * Needs no parameters: the server picks the account from the auth credentials. The argument is
     * not used.
     */
    public void sendRequest(Object data) {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .getAccountHistory()
                .enqueue(this);
    }

    /**
     * A 2xx reply with a null body counts as an error, so onHistoryLoaded is never handed null.
     * Nothing is called when no listener was given.
     */
    @Override
    public void onResponse(Call<AccountHistory> call, Response<AccountHistory> response) {
        if (response.isSuccessful() && response.body() != null) {
            if (listener != null) {
                listener.onHistoryLoaded(response.body());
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
    public interface AccountHistoryListener extends ErrorListener {

        /**
         * account history loaded successfully
         */
        void onHistoryLoaded(AccountHistory history);
    }
}
