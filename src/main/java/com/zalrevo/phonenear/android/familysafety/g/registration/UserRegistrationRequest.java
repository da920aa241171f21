/*
 * Creates a new user account from a display name, user name and password, then stores the session
 * tokens that the server returns in response headers. Unlike the authenticated calls, it is built
 * with authentication off. On success, onResponse records an analytics event and saves the token
 * and refresh token in SessionManager, and only then calls the listener, so listener code already
 * sees the new session. Failures are tracked in analytics and split into 409, 412 or a mapped
 * error.
 */
package com.zalrevo.phonenear.android.familysafety.g.registration;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.datamodel.UserRegistration;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.requests.base.ErrorListener;
import com.zalrevo.phonenear.android.familysafety.requests.base.RequestCallback;

import logging.core.Logger;

import retrofit2.Call;
import retrofit2.Response;

public class UserRegistrationRequest extends RequestCallback<Void> {
    private final String displayName;
    private final String userName;
    private final String password;

    public interface UserRegistrationListener extends ErrorListener {
        void onSuccess(String displayName, String userName, String password, String token, String accountStatus);

        void onConflict();

        void onPreconditionFailed();
    }

    private final UserRegistrationListener listener;

    public UserRegistrationRequest(Context context, String displayName, String userName, String password,
            UserRegistrationListener listener) {
        super(context, listener);
        this.displayName = displayName;
        this.password = password;
        this.userName = userName;

        this.listener = listener;
    }

    public void execute(Object object) {
        ApiServiceBuilder
                .create(context)
                .setAuthEnabled(false)
                .createApi()
                .registerUser(new UserRegistration(displayName, userName, password))
                .enqueue(this);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            // Analytics runs before the listener check, so the event is recorded even when the
            // listener is null.
            AnalyticsManager.getInstance().dispatchEvent("AccountRegisterSuccess", false, true);

            Logger.info("successfully registered new user");
            // Headers.get returns null when a header is absent, and that null is stored and passed
            // on unchanged.
            String token = response.headers().get("X-phonenear-token");
            String refreshToken = response.headers().get("X-phonenear-refresh-token");
            String postRegStatusString = response.headers().get("X-phonenear-user-accountStatus");

            SessionManager.getInstance().setToken(token);
            SessionManager.getInstance().setRefreshToken(refreshToken);

            if (listener != null) {
                // The listener receives the credentials as given to the constructor, plus the
                // token and account status header values. The refresh token goes only to
                // SessionManager.
                listener.onSuccess(displayName, userName, password, token, postRegStatusString);
            }

        } else {
            // Recorded for every non-2xx status, before the code is inspected.
            AnalyticsManager.getInstance().trackEvent("AccountRegisterError");

            if (response.code() == 409) {
                if (listener != null) {
                    listener.onConflict();
                }
            } else if (response.code() == 412) {
                if (listener != null) {
                    listener.onPreconditionFailed();
                }
            } else {
                if (listener!=null) {
                    listener.onError(ErrorHelper.errorTypeFromResponse(response));
                }
            }
        }

    }
}
