/*
 * Fetches one device's contact whitelist with a blocking call on the calling thread. perform(),
 * the BaseRequest hook, delegates to fetch(), which flags whether deviceId is this handset, runs
 * an authenticated getWhiteListContacts request through execute() and returns the parsed body. On
 * a non-2xx or empty reply it calls handleResponse and, if that returns, yields null.
 */
package com.zalrevo.phonenear.android.familysafety.whitelist.contacts;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import retrofit2.Response;

public class FetchWhiteListContacts extends BaseRequest {

    private final String deviceId;

    public FetchWhiteListContacts(final Context context, final String deviceId) {
        super(context);
        this.deviceId = deviceId;
    }

    @Override
    protected Object perform() throws Exception {
        return fetch();
    }

    protected WhiteListContacts fetch() throws Exception {
        final boolean isForPresentDevice = DeviceIdentity.getDeviceId(context).equals(deviceId);
        final Response<WhiteListContacts> response = ApiServiceBuilder.create(context).setAuthEnabled(true).setForPresentDevice(isForPresentDevice).createApi().getWhiteListContacts(deviceId).execute();
        // Both checks are needed: a 2xx status alone can still come with no body.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            handleResponse(response);
            return null;
        }
    }
}
