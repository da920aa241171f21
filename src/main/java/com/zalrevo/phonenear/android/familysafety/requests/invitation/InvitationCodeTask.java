package com.zalrevo.phonenear.android.familysafety.requests.invitation;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.datamodel.InvitationCode;
import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

/**
 * sync request to check an account invitation code
 */

public class InvitationCodeTask extends BaseRequest {
    private final String udid;
    private final String code;

    /**
     * perform only hands back what fetchToken returns: a DeviceCheckEvent or null.
     */
    @Override
    protected Object perform() throws Exception {
        return fetchToken();
    }

    /**
     * request constructor
     *
     * @param context  the context needed to execute the request
     * @param udid     udid of the device the code is checked for
     * @param code     the invite invitation code to be checked
     */
    public InvitationCodeTask(Context context,
                              String udid,
                              String code) {
        super(context);
        this.udid = udid;
        this.code = code;
    }

    /**
     * @return the tokens and account status from the response headers, or null on failure
     */
    protected DeviceCheckEvent fetchToken() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(false)
                .createApi()
                .validateInvitation(udid, new InvitationCode(code))
                .execute();

        if (!response.isSuccessful()) {
            // The 403 branch does not return itself; it falls through to the final return null
            // after setting the error.
            if (response.code() == 403) {
                setError(ErrorType.FORBIDDEN);
            } else {
                handleResponse(response);
                return null;
            }
        } else {
            String bearerToken = response.headers()
                    .get("X-phonenear-token");

            String refreshToken = response.headers()
                    .get("X-phonenear-refresh-token");

            String accountStatus = response.headers()
                    .get("X-phonenear-user-accountStatus");

            return new DeviceCheckEvent(bearerToken, refreshToken, accountStatus);
        }

        return null;
    }
}
