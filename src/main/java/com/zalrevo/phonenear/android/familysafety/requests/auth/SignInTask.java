/*
 * Signs in with username, password and device id, with auth turned off, and on success turns three
 * response headers into a DeviceCheckEvent. The call runs synchronously inside perform, so execute
 * turns thrown exceptions into a null result with an error set.
 */
package com.zalrevo.phonenear.android.familysafety.requests.auth;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class SignInTask extends BaseRequest {
    private final String username;
    private final String password;
    private final String deviceId;

    public SignInTask(Context context, String username, String password, String deviceId) {
        super(context);
        this.username = username;
        this.password = password;
        this.deviceId = deviceId;
    }


    /**
     * Returns null on an unsuccessful reply after recording the error, so callers should check
     * hasError rather than rely on the result alone.
     */
    protected DeviceCheckEvent signIn() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .signIn(username, password, deviceId)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return null;
        } else {
            // A missing header comes back as null, so a successful reply can still yield an event
            // with a null token, refresh token or status.
            final String token = response.headers().get("X-phonenear-token");
            final String refreshToken = response.headers().get("X-phonenear-refresh-token");
            final String status = response.headers().get("X-phonenear-user-accountStatus");
            return new DeviceCheckEvent(token, refreshToken, status);
        }
    }

    @Override
    protected Object perform() throws Exception {
        return signIn();
    }
}
