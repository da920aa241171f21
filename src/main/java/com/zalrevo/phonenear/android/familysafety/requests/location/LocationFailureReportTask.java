package com.zalrevo.phonenear.android.familysafety.requests.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequestFailed;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

/**
 * sync request to report unsuccessful location requests
 */

public class LocationFailureReportTask extends BaseRequest {
    private final String udid;
    private final LocationRequestFailed failedRequest;

    /**
     * The Boolean from reportFailure becomes this task's result.
     */
    @Override
    protected Object perform() throws Exception {
        return reportFailure();
    }

    /**
     * request constructor
     *
     * @param context       the context needed to execute the request
     * @param udid          the udid of the device for which the failure is reported
     * @param failedRequest data about the unsuccessful location request
     */
    public LocationFailureReportTask(Context context,
                                     String udid,
                                     LocationRequestFailed failedRequest) {
        super(context);
        this.udid = udid;
        this.failedRequest = failedRequest;
    }

    /**
     * Runs synchronously. It returns true only for a 2xx status; any other status goes to
     * handleResponse and returns false. Exceptions from execute reach the caller.
     */
    protected Boolean reportFailure() throws Exception {
        Response<Void> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .reportLocationFailure(udid, failedRequest)
                .execute();

        if (!response.isSuccessful()) {
            handleResponse(response);
            return false;
        }

        return true;
    }
}
