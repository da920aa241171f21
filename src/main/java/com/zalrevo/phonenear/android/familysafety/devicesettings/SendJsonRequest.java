package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Blocking POST of a raw JSON string to the app sync of the device with the given udid, run
 * through BaseRequest.perform().
 * Yields true on a 2xx reply, false otherwise.
 */
public class SendJsonRequest extends BaseRequest {

    private final String udid;
    private final String jsonBody;

    public SendJsonRequest(final Context context, final String udid,
                           final String jsonBody) {
        super(context);
        this.udid = udid;
        this.jsonBody = jsonBody;
    }

    @Override
    protected Object perform() throws Exception {
        return send();
    }

    protected Boolean send() throws Exception {
        final MediaType json = MediaType.parse("application/json");
        // The body is sent exactly as given; nothing here checks that jsonBody is valid JSON.
        final RequestBody jsonRequestBody = RequestBody.create(json, jsonBody);
        final Response<Void> response = ApiServiceBuilder.create(context).setAuthEnabled(true).createApi().syncApps(udid, jsonRequestBody).execute();
        if (response.isSuccessful()) {
            return true;
        } else {
            // A non-2xx reply goes to handleResponse first, so any error reporting it does happens
            // before false is returned.
            handleResponse(response);
            return false;
        }
    }
}
