/*
 * Runs an authenticated GET for a notification and returns its body as text through execute, or
 * null with the error recorded.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Fetches the raw text of the notification with the given id, with auth on.
 */
public class FetchStringRequest extends BaseRequest {

    private String notificationId;

    public FetchStringRequest(Context context, String notificationId) {
        super(context);
        this.notificationId = notificationId;
    }

    protected String fetchString() throws Exception {
        Response<ResponseBody> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .getNotification(notificationId)
                .execute();

        // A success with no body counts as a failure and is mapped through handleResponse.
        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body into memory and closes it. An IOException while
            // reading propagates to execute and becomes a recorded error.
            return response.body().string();
        } else {
            handleResponse(response);
            return null;
        }
    }

    @Override
    protected Object perform() throws Exception {
        return fetchString();
    }
}
