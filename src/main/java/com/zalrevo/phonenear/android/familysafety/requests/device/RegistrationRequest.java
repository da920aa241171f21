/*
 * Registers the device by posting a Registration object with auth on and caching turned off on the
 * builder. It returns true on success, and false with the error recorded when the reply is
 * rejected.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Registration;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class RegistrationRequest extends BaseRequest {
    private Registration registration;

    public RegistrationRequest(Context context, Registration registration) {
        super(context);
        this.registration = registration;
    }

    protected Boolean registerDevice() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .setCacheEnabled(false)
                .createApi()
                .register(registration)
                .execute();

        // A thrown exception skips this check entirely; execute then returns null and stores the
        // mapped error, so callers get one of three outcomes.
        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }

    @Override
    protected Object perform() throws Exception {
        return registerDevice();
    }
}
