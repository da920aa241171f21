package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Ends the session on the statuses that ApiServiceBuilder switches on: 602 (feature not allowed by
 * the price plan), 404 (this device is unknown to the server) and 402 (payment required).
 */
public class ResponseStatusInterceptor implements Interceptor {
    /**
     * All three checks are off until their setter enables them. Each one only ends the session for
     * its own status code.
     */
    private boolean featureNotAllowedEnabled;
    private boolean forceLogoutEnabled;
    private boolean paymentRequiredEnabled;

    public void setFeatureNotAllowedEnabled(boolean featureNotAllowedEnabled) {
        this.featureNotAllowedEnabled = featureNotAllowedEnabled;
    }

    public void setForceLogoutEnabled(boolean forceLogoutEnabled) {
        this.forceLogoutEnabled = forceLogoutEnabled;
    }

    public void setPaymentRequiredEnabled(boolean paymentRequiredEnabled) {
        this.paymentRequiredEnabled = paymentRequiredEnabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        // At most one branch runs, because a response has one code. 602 is not a standard HTTP
        // status; the server sends it. The response still goes back to the caller after the
        // logout.
        if (featureNotAllowedEnabled && response.code() == 602) {
            SessionManager.getInstance().logoutSubscriptionFeatureNotAllowed();
        } else if (forceLogoutEnabled && response.code() == 404) {
            SessionManager.getInstance().forceLogout();
        } else if (paymentRequiredEnabled && response.code() == 402) {
            SessionManager.getInstance().logoutSubscriptionPaymentRequired();
        }
        return response;
    }
}
