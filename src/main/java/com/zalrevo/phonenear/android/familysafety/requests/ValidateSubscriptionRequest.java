/*
 * Checks an in-app purchase subscription with the server in a blocking call and returns whether
 * the server accepted it.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.datamodel.IAPTransactionDetails;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;
import timber.log.Timber;

public class ValidateSubscriptionRequest extends BaseRequest {

    private final IAPTransactionDetails details;

    @Override
    protected Object perform() throws Exception {
        return validate();
    }

    public ValidateSubscriptionRequest(Context context, IAPTransactionDetails details) {
        super(context);
        this.details = details;
    }

    protected Boolean validate() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .setTokenRefreshEnabled(false)
                .setCacheEnabled(false)
                .createApi()
                .validateSubscription(details)
                .execute();
        // A failed reply always returns false. Status 402 sets the subscription payment error, and
        // any other code, such as 500, goes to handleResponse to set its error. Success logs and
        // returns true, while exceptions from execute pass on out of perform.
        if (!response.isSuccessful()) {
            Timber.e("error validating iap subscription: %s", response.code());
            if (response.code() == 402) {
                setError(ErrorType.SUBSCRIPTION_PAYMENT_REQUIRED);
            } else {
                handleResponse(response);
            }
            return false;
        }
        Timber.i("successfully validated iap subscription");
        return true;
    }
}
