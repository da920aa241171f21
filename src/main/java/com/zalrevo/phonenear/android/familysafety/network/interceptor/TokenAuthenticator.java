package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import timber.log.Timber;

/**
 * On 401 renews the access token with the refresh token and repeats the request with it. A
 * refused renewal ends the session (SessionManager.logoutAuthError) and the 401 reaches the caller.
 */
public class TokenAuthenticator implements Authenticator {
    private final Context context;

    public TokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        final SessionManager session = SessionManager.getInstance();
        // This is a class-wide lock, so concurrent 401s renew one at a time. Later ones find the
        // token changed and repeat without renewing again.
        synchronized (TokenAuthenticator.class) {
            final String token = session.getToken();
            // Another call renewed the token meanwhile: repeat with it.
            if (token != null && !token.equals(response.request().header("X-phonenear-token"))) {
                return response.request().newBuilder().header("X-phonenear-token", token).build();
            }
            // The repeated request was refused too, or there is nothing to renew with.
            if (response.priorResponse() != null || session.getRefreshToken() == null) {
                session.logoutAuthError();
                return null;
            }
            // The renewal call runs synchronously inside the lock, so other 401s wait until it is
            // done.
            final retrofit2.Response<Void> renewal = ApiServiceBuilder.create(context)
                    .setAuthEnabled(false)
                    .createApi()
                    .renewAccessToken(session.getRefreshToken())
                    .execute();
            // A successful reply without a new token counts as refused, just like an error status.
            final String newToken = renewal.headers().get("X-phonenear-token");
            if (!renewal.isSuccessful() || newToken == null) {
                Timber.e("failed to renew access token: %s", renewal.code());
                session.logoutAuthError();
                return null;
            }
            session.setToken(newToken);
            // The refresh token is replaced only when the server sends one; otherwise the old one
            // stays valid.
            final String newRefreshToken = renewal.headers().get("X-phonenear-refresh-token");
            if (newRefreshToken != null) {
                session.setRefreshToken(newRefreshToken);
            }
            // Returning a request makes OkHttp send it again, while returning null hands the 401
            // to the caller.
            return response.request().newBuilder().header("X-phonenear-token", newToken).build();
        }
    }
}
