package com.zalrevo.phonenear.android.familysafety.requests.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

/**
 * sync request to update the account with user device location data
 */

public class LocationUpdateTask extends BaseRequest {
    private final String udid;
    private final LocationRequest locationRequest;

    /**
     * The Boolean from sendLocation becomes this task's result.
     */
    @Override
    protected Object perform() throws Exception {
        return sendLocation();
    }

    /**
     * request constructor
     *
     * @param context         the context needed to execute the request
     * @param udid            the udid of the device asked for its location
     * @param locationRequest the location data to be sent
     */
    public LocationUpdateTask(Context context,
                              String udid,
                              LocationRequest locationRequest) {
        super(context);
        this.udid = udid;
        this.locationRequest = locationRequest;
    }

    /**
     * Runs synchronously on the calling thread. It returns true only for a 2xx status. Any other
     * status is passed to handleResponse and returns false. Network failures are thrown from
     * execute, not returned as false.
     */
    protected Boolean sendLocation() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .sendLocation(udid, locationRequest)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }
}
