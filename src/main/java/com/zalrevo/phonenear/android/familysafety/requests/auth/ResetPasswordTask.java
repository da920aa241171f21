/*
 * Asks the server, with auth turned off, to reset the password for an email using a code, and
 * reports the outcome as a Boolean through the base execute flow.
 */
package com.zalrevo.phonenear.android.familysafety.requests.auth;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class ResetPasswordTask extends BaseRequest {

    private final String code;
    private final String email;

    public ResetPasswordTask(Context context, String code, String email) {
        super(context);
        this.code = code;
        this.email = email;
    }

    /**
     * Blocks on the call. A non-2xx reply records its mapped error for getError and yields false,
     * while thrown exceptions propagate to execute, which returns null instead.
     */
    protected Boolean resetPassword() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .resetPassword(email, code)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }

    @Override
    protected Object perform() throws Exception {
        return resetPassword();
    }
}
