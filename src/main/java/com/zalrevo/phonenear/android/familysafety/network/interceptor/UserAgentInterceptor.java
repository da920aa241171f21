package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import android.content.Context;
import android.os.Build;

import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the User-Agent and the stored access token to every request. A token header the request
 * already carries (logout with the old token) is kept.
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(Context context) {
        // This is built once per interceptor in the form package/version (Android release; model),
        // e.g. "pkg/2.1 (Android 9; X1)".
        userAgent = context.getPackageName() + "/" + DeviceIdentity.getAppVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already set on the request.
        final Request.Builder builder = chain.request().newBuilder().header("User-Agent", userAgent);
        final String token = DevicePreferences.getToken();
        // header() would overwrite a token the request already carries, so that one is checked
        // first and kept.
        if (token != null && chain.request().header("X-phonenear-token") == null) {
            builder.header("X-phonenear-token", token);
        }
        return chain.proceed(builder.build());
    }
}
