/*
 * Creates an account from email, password and code, with auth turned off, and on success reads the
 * same token, refresh token and status headers as sign-in into a DeviceCheckEvent. Failures leave
 * the result null and the error stored on the request.
 */
package com.zalrevo.phonenear.android.familysafety.requests.auth;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class SignUpTask extends BaseRequest {
    private String code;
    private String email;
    private String password;

    /**
     * The argument order is email, password, code, which is the order the API call in signUp
     * receives them.
     */
    public SignUpTask(Context context, String email, String password, String code) {
        super(context);
        this.code = code;
        this.email = email;
        this.password = password;
    }

    protected DeviceCheckEvent signUp() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .signUp(email, password, code)
                .execute();

        // An unsuccessful reply records its mapped error and returns null, so callers must check
        // hasError rather than inspect the event.
        if (!response.isSuccessful()) {
            handleResponse(response);
            return null;
        } else {
            final String token = response.headers().get("X-phonenear-token");
            final String refreshToken = response.headers().get("X-phonenear-refresh-token");
            final String status = response.headers().get("X-phonenear-user-accountStatus");
            return new DeviceCheckEvent(token, refreshToken, status);
        }
    }

    @Override
    protected Object perform() throws Exception {
        return signUp();
    }
}
