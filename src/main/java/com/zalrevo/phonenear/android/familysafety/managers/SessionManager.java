/*
 * Holds the login session as a lazily created singleton whose token, refresh token and credentials
 * live in DevicePreferences rather than in fields. Every logout variant goes through
 * performLogout, which clears the tokens, stops MaestroIntentService, optionally tells the server
 * through LogoutIntentService, records analytics and opens the welcome screen with an error type.
 * setContext must be called before any logout, since those steps use the stored context.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.intentservices.MaestroIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LogoutIntentService;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import timber.log.Timber;

public final class SessionManager {
    private Context context;

// ============== CONSTRUCTORS ==============================================================================

    private SessionManager() {
    }

// ============== GETTERS / SETTERS =========================================================================

    public static SessionManager getInstance() {
        return SessionManagerHolder.INSTANCE;
    }


// ============== PUBLIC METHODS ============================================================================

    public void setContext(final Context context) {
        this.context = context;
    }

    public boolean isSessionValid() {
        // Needs both a stored token and the login-completed flag; a token from a login that never
        // completed does not count.
        return hasToken() && hasValidAccount();
    }

    public boolean hasToken() {
        final String token = getToken();

        return (token != null);
    }

    public boolean hasValidAccount() {
        return DevicePreferences.isLoginCompleted();
    }

    public String getToken() {
        return DevicePreferences.getToken();
    }

    public void setToken(final String token) {
        DevicePreferences.setToken(token);
    }

    public String getRefreshToken() {
        return DevicePreferences.getRefreshToken();
    }

    public void setRefreshToken(final String refreshToken) {
        DevicePreferences.setRefreshToken(refreshToken);
    }

    public void saveCredentials(final String username, final String password) {
        DevicePreferences.setCredentials(username, password);
    }

    public String getUserId() {
        return DevicePreferences.getUsername();
    }

    public String getDeviceId() {
        // Returns the value saved as the password by saveCredentials.
        return DevicePreferences.getPassword();
    }

    public void logout() {
        Timber.i("logout");

        // The error type passed on is null, so the welcome screen receives a null
        // EXTRA_ERROR_TYPE.
        performLogout(true, null);
    }

    public void forceLogout() {
        Timber.i("forceLogout");

        performLogout(true, ErrorType.FORCE_LOGOUT);
    }

    public void logoutSubscriptionFeatureNotAllowed() {
        Timber.i("logoutSubscriptionFeatureNotAllowed");

        performLogout(true, ErrorType.SUBSCRIPTION_FEATURE_NOT_ALLOWED);
    }

    public void logoutSubscriptionPaymentRequired() {
        Timber.i("logoutSubscriptionPaymentRequired");

        performLogout(true, ErrorType.SUBSCRIPTION_PAYMENT_REQUIRED);
    }

    public void logoutAuthError() {
        Timber.i("logoutAuthError");

        // Unlike the other variants, this one does not start LogoutIntentService; the tokens are
        // still cleared locally.
        performLogout(false, ErrorType.AUTH_ERROR);
    }

// --------------- helper methods ------------------------------------------------------------------------------------

    private void performLogout(boolean cancelSession, ErrorType errorType) {
        // Read before the tokens are cleared below, because LogoutIntentService still needs it to
        // end the session on the server.
        final String token = getToken();

        SessionManager.getInstance().setToken(null);
        SessionManager.getInstance().setRefreshToken(null);

        MaestroIntentService.stop(context);

        if (cancelSession) {
            LogoutIntentService.startLogout(context, token);
        }

        AnalyticsManager.getInstance().trackEvent("Logout");
        AnalyticsManager.getInstance().refreshSessionState();

        openWelcomeScreen(errorType);
    }

    private void openWelcomeScreen(ErrorType errorType) {
        // The welcome activity class is looked up through a string resource; if that returns null,
        // no screen opens even though the tokens are already gone.
        final Class welcomeClass = DeviceIdentity.getActivityClass(context, R.string.WelcomeActivity);
        if (welcomeClass != null) {
            final Intent intent = new Intent(context, welcomeClass);
            intent.putExtra("EXTRA_ERROR_TYPE", errorType);
            // CLEAR_TASK with NEW_TASK drops the existing back stack, so back navigation does not
            // return to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

// ============== INNER CLASS ===============================================================================

    private static class SessionManagerHolder {
        /**
         * Holder idiom: the instance is created when getInstance first touches this class, and JVM
         * class initialization makes that happen once.
         */
        public static final SessionManager INSTANCE = new SessionManager();
    }
}
