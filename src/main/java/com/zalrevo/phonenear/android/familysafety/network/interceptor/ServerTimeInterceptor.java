package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import com.zalrevo.phonenear.android.familysafety.applock.TimeSync;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps the server time from the Date header of each response, so TimeSync can trust it over the
 * device clock.
 */
public class ServerTimeInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        final Date serverDate = response.headers().getDate("Date");
        // A response without a valid Date header leaves the stored server time as it was. The time
        // is stored before syncServerTime is called.
        if (serverDate != null) {
            WhitelistPreferences.setServerTime(serverDate.getTime());
            TimeSync.syncServerTime();
        }
        return response;
    }
}
