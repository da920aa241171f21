/*
 * Fetches one device's app whitelist with a blocking call. perform(), the BaseRequest hook, only
 * delegates to fetch(), which flags whether deviceId is this handset, sends an authenticated
 * getWhiteListApps request through a fresh API client and waits on execute(). It returns the
 * parsed WhiteListApps, or calls handleResponse on a failed reply and, if that returns, yields
 * null.
 */
package com.zalrevo.phonenear.android.familysafety.devicesettings;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Response;

public class FetchWhiteListApps extends BaseRequest {

    private final String deviceId;

    public FetchWhiteListApps(final Context context, final String deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    @Override
    protected Object perform() throws Exception {
        return fetch();
    }

    protected WhiteListApps fetch() throws Exception {
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        final Response<WhiteListApps> response = ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().getWhiteListApps(deviceId).execute();
        // A 2xx reply with an empty body takes the failure branch, so a non-null return always
        // carries data.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            handleResponse(response);
            return null;
        }
    }
}
