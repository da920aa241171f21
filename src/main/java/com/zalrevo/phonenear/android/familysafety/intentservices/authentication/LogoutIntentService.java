package com.zalrevo.phonenear.android.familysafety.intentservices.authentication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import timber.log.Timber;

/**
 * Ends the session on the server, with the token the app held before logging out (the stored one
 * is already cleared). The outcome is only logged.
 */
public class LogoutIntentService extends IntentService {

    private static final String ACTION_LOGOUT = "LOGOUT";
    private static final String EXTRA_TOKEN = "TOKEN";

    public LogoutIntentService() {
        super("LogoutIntentService");
    }

    /**
     * Pass the token held before logout, because the stored one is already cleared by then.
     */
    public static void startLogout(final Context context, final String token) {
        Intent intent = new Intent(context, LogoutIntentService.class);
        intent.setAction(ACTION_LOGOUT);
        intent.putExtra(EXTRA_TOKEN, token);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_LOGOUT.equals(intent.getAction())) {
            return;
        }
        // Every failure, network or otherwise, is logged and dropped; there is no retry.
        try {
            // Auth is off and the token is passed explicitly, since the session token is no longer
            // stored.
            int code = ApiServiceBuilder.create(this)
                    .setAuthEnabled(false)
                    .createApi()
                    .logout(intent.getStringExtra(EXTRA_TOKEN), DeviceIdentity.getUdid(this))
                    .execute()
                    .code();
            // Any status, including an error status, is only logged.
            Timber.i("logout: %d", code);
        } catch (Exception e) {
            Timber.w(e, "logout failed");
        }
    }
}
