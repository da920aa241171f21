/*
 * Template for requests that post a JSON notification: perform calls send, which asks the subclass
 * for buildJson, wraps the string as an application/json body and posts it with auth and forced
 * refresh enabled. The result is true on success, false on a rejected reply, or null from execute
 * if building or sending throws.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public abstract class NotificationRequest extends BaseRequest {

    public NotificationRequest(Context context) {
        super(context);
    }

    protected Boolean send() throws Exception {
        String json = buildJson();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .setForceRefresh(true)
                .createApi()
                .sendNotification(requestBody)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }

    protected abstract String buildJson();

    @Override
    protected Object perform() throws Exception {
        return send();
    }
}
