/*
 * Sends a verification code to the server with authentication on and turns the HTTP status into
 * exactly one listener callback. The constructor wraps the code in a MsisdnCodeObject once.
 * execute enqueues the call with this object as its callback, and onResponse later reads the same
 * object back to hand the code to onSuccess. Status 403 and 409 each have their own callback, and
 * ErrorHelper maps any other failure.
 */
package com.zalrevo.phonenear.android.familysafety.g.registration;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.MsisdnCodeObject;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import retrofit2.Call;
import retrofit2.Response;

public class MsisdnCodeRequest extends RequestCallback<Void> {
    public interface MsisdnCodeListener extends ErrorListener {
        void onSuccess(String result);

        void onConflict();

        void onForbidden();
    }

    /**
     * Built once in the constructor and reused, so the code that is sent and the code reported on
     * success come from the same object.
     */
    private final MsisdnCodeObject msisdnCode;

    private final MsisdnCodeListener listener;

    public MsisdnCodeRequest(Context context, String code, MsisdnCodeListener listener) {
        super(context, listener);
        msisdnCode = new MsisdnCodeObject(code);

        this.listener = listener;
    }

    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(true)
                .createApi()
                .verifyMsisdnCode(msisdnCode)
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (listener != null) {
                // Success echoes the code that was sent, because the Void response has no body to
                // read.
                listener.onSuccess(msisdnCode.getCode());
            }

        } else {
            // 403 is checked before 409, and any other non-2xx status, such as 500, goes to
            // ErrorHelper. Every callback is guarded, so with a null listener the outcome is
            // dropped.
            if (response.code() == 403) {
                if (listener != null) {
                    listener.onForbidden();
                }
            } else if (response.code() == 409) {
                if (listener != null) {
                    listener.onConflict();
                }
            } else {
                if (listener!=null) {
                    listener.onError(ErrorHelper.errorTypeFromResponse(response));
                }
            }
        }
    }
}
