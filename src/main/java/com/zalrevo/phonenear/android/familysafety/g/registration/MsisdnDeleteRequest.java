/*
 * Posts the stored msisdn, wrapped in a new MsisdnObject, to the resendMsisdnCode endpoint with
 * authentication on, and reports either success or a mapped error to the listener. No status code
 * gets its own branch, so every non-2xx response goes through ErrorHelper.
 */
package com.zalrevo.phonenear.android.familysafety.g.registration;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.MsisdnObject;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class MsisdnDeleteRequest extends RequestCallback<Void> {
    public interface MsisdnDeleteListener extends ErrorListener {
        void onSuccess();
    }

    private final String msisdn;

    private final MsisdnDeleteListener listener;

    public MsisdnDeleteRequest(Context context, String msisdn, MsisdnDeleteListener listener) {
        super(context, listener);
        this.msisdn = msisdn;

        this.listener = listener;
    }

    /**
     * Each execute builds a fresh MsisdnObject, so calling it twice sends two separate requests
     * with the same number.
     */
    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .resendMsisdnCode(new MsisdnObject(msisdn))
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess();
            }

        } else {
            // With a null listener, both outcomes have no effect.
            if (listener!=null) {
                listener.onError(ErrorHelper.errorTypeFromResponse(response));
            }
        }

    }
}
