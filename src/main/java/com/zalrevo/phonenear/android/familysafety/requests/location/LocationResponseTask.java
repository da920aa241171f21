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
    private final String udid;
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
     * @param udid             the udid of the device that receives this location response
     * @param locationResponse the location data to be sent
     */
    public LocationResponseTask(Context context, String udid, LocationResponse locationResponse) {
        super(context);
        this.udid = udid;
        this.locationResponse = locationResponse;
    }

    /**
     * Runs synchronously. udid names the receiving device, not this device. It returns false after
     * handleResponse for any non-2xx status, and true otherwise.
     */
    protected Boolean sendResponse() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .sendLocationResponse(udid, locationResponse)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }
}
