package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Default response handling of authenticated calls: tokens the server sends back in the
 * X-phonenear-* headers replace the stored ones.
 */
public class ResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        // The two headers are applied independently, each only when present. A response without
        // them keeps the stored tokens.
        final String token = response.header("X-phonenear-token");
        final String refreshToken = response.header("X-phonenear-refresh-token");
        if (token != null) {
            SessionManager.getInstance().setToken(token);
        }
        if (refreshToken != null) {
            SessionManager.getInstance().setRefreshToken(refreshToken);
        }
        return response;
    }
}
