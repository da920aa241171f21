package com.zalrevo.phonenear.android.familysafety.requests.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationResponse;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

/**
 * sync request to send location data to an account requesting user location
 */

public class LocationResponseTask extends BaseRequest {
    private final String userId;
    private final LocationResponse locationResponse;

    /**
     * The Boolean from sendResponse becomes this task's result.
     */
    @Override
    protected Object perform() throws Exception {
        return sendResponse();
    }

    /**
     * request constructor
     *
     * @param context          the context needed to execute the request
     * @param userId           the id of the user that is the receiver of this location response
     * @param locationResponse the location data to be sent
     */
    public LocationResponseTask(Context context, String userId, LocationResponse locationResponse) {
        super(context);
        this.userId = userId;
        this.locationResponse = locationResponse;
    }

    /**
     * Runs synchronously. userId names the receiving user, not this device. It returns false after
     * handleResponse for any non-2xx status, and true otherwise.
     */
    protected Boolean sendResponse() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .sendLocationResponse(userId, locationResponse)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }
}
