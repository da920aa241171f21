package com.zalrevo.phonenear.android.familysafety.intentservices.authentication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.AccountInfoRequest;
import com.zalrevo.phonenear.android.familysafety.requests.invitation.InvitationCodeTask;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import de.greenrobot.event.EventBus;
import retrofit2.Response;

/**
 * Logs in with an OAuth code or an invitation code. The tokens from the reply headers are stored
 * and the account is fetched, so the screens can tell whether this device is already registered;
 * then a DeviceCheckEvent is posted, or an ErrorResult tagged LOGIN.
 */
public class LoginIntentService extends IntentService {

    private static final String ACTION_OAUTH_LOGIN = "OAUTH_LOGIN";
    private static final String ACTION_INVITATION_LOGIN = "INVITATION_LOGIN";

    /**
     * Used as the ErrorResult tag, so listeners can tell a login failure from other errors.
     */
    private static final String EVENT_LOGIN = "LOGIN";

    private static final String EXTRA_CODE = "CODE";
    private static final String EXTRA_STATE = "STATE";

    public LoginIntentService() {
        super("LoginIntentService");
    }

    public static void startOAuthLogin(final Context context, final String code, final String state) {
        Intent intent = new Intent(context, LoginIntentService.class);
        intent.setAction(ACTION_OAUTH_LOGIN);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_STATE, state);
        context.startService(intent);
    }

    public static void startInvitationLogin(final Context context, final String code) {
        Intent intent = new Intent(context, LoginIntentService.class);
        intent.setAction(ACTION_INVITATION_LOGIN);
        intent.putExtra(EXTRA_CODE, code);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the service is restarted after its process
        // was killed.
        if (intent == null) {
            return;
        }
        // Both actions carry the code; only the OAuth action also carries a state.
        String code = intent.getStringExtra(EXTRA_CODE);
        if (ACTION_OAUTH_LOGIN.equals(intent.getAction())) {
            login(new OAuthLoginRequest(this, code, intent.getStringExtra(EXTRA_STATE)));
        } else if (ACTION_INVITATION_LOGIN.equals(intent.getAction())) {
            // An invitation login names the device by its Android id, whereas the OAuth login
            // names it by its udid.
            login(new InvitationCodeTask(this, DeviceIdentity.getAndroidId(this), code));
        }
    }

    private void login(BaseRequest request) {
        // This call blocks, which is allowed because onHandleIntent runs on the IntentService
        // worker thread.
        DeviceCheckEvent event = (DeviceCheckEvent) request.execute();
        // This is checked before the event is used; when the request failed, the event may be
        // null.
        if (request.hasError()) {
            EventBus.getDefault().post(new ErrorResult(EVENT_LOGIN, request.getError()));
            return;
        }
        // The tokens are stored before the account fetch below, so that request runs with the new
        // session.
        SessionManager.getInstance().setToken(event.token);
        SessionManager.getInstance().setRefreshToken(event.refreshToken);
        // As after a device registration, a failed account fetch leaves the stored account as it
        // is.
        AccountInfo accountInfo = (AccountInfo) new AccountInfoRequest(this).execute();
        if (accountInfo != null) {
            AccountDataManager.getInstance().saveAccountInfo(accountInfo);
        }
        // The event is posted even when the account fetch failed; listeners get the tokens and the
        // status either way.
        EventBus.getDefault().post(event);
    }

    /**
     * POST api/oauth2/login with the code and state from the login page and this device's udid;
     * the tokens come back in the reply headers.
     */
    private static class OAuthLoginRequest extends BaseRequest<DeviceCheckEvent> {
        private final String code;
        private final String state;

        OAuthLoginRequest(Context context, String code, String state) {
            super(context);
            this.code = code;
            this.state = state;
        }

        @Override
        protected DeviceCheckEvent perform() throws Exception {
            // Auth is off because there is no token yet; this call is what obtains one.
            Response<Void> response = ApiServiceBuilder.create(context)
                    .setAuthEnabled(false)
                    .createApi()
                    .loginOAuth2(code, state, DeviceIdentity.getUdid(context))
                    .execute();
            // A failed reply yields no event; login checks hasError before it reads the result.
            if (!response.isSuccessful()) {
                handleResponse(response);
                return null;
            }
            // A header lookup returns null when the header is missing, so any of these three
            // fields may be null.
            return new DeviceCheckEvent(response.headers().get("X-phonenear-token"),
                    response.headers().get("X-phonenear-refresh-token"),
                    response.headers().get("X-phonenear-user-accountStatus"));
        }
    }
}
