/*
 * Registers a phone number under the current authenticated session and maps the reply to one of
 * four listener callbacks. execute wraps the stored msisdn in a new MsisdnObject and enqueues the
 * call with this object as its callback. onResponse then passes that same stored msisdn back on
 * success, because the Void response carries no body. 409 and 412 have their own callbacks, and
 * ErrorHelper maps every other failure.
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

public class MsisdnRegisterRequest extends RequestCallback<Void> {
    public interface MsisdnRegisterListener extends ErrorListener {
        void onSuccess(String msisdn);

        void onConflict();

        void onPreconditionFailed();
    }

    private final String msisdn;

    private final MsisdnRegisterListener listener;

    public MsisdnRegisterRequest(Context context, String msisdn, MsisdnRegisterListener listener) {
        super(context, listener);
        this.msisdn = msisdn;

        this.listener = listener;
    }

    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .registerMsisdn(new MsisdnObject(msisdn))
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                listener.onSuccess(msisdn);
            }

        } else {
            // The two codes are checked in turn. For example, a 412 skips onConflict and calls
            // onPreconditionFailed, while a 500 reaches ErrorHelper.
            if (response.code() == 409) {
                if (listener != null) {
                    listener.onConflict();
                }
            } else if (response.code() == 412) {
                if (listener != null) {
                    listener.onPreconditionFailed();
                }
            } else {
                if (listener!=null) {
                    listener.onError(ErrorHelper.errorTypeFromResponse(response));
                }
            }
        }

    }
}
