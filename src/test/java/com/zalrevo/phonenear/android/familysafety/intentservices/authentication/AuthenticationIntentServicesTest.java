package com.zalrevo.phonenear.android.familysafety.intentservices.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.zalrevo.phonenear.android.familysafety.LocalApi;
import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Login by OAuth code and by invitation code, and the server logout, each handed the intent its
 * screen or SessionManager sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticationIntentServicesTest {

    public static class Events {
        final List<Object> posted = new ArrayList<>();

        public void onEvent(DeviceCheckEvent event) {
            posted.add(event);
        }

        public void onEvent(ErrorResult event) {
            posted.add(event);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private LocalApi api;

    @Before
    public void setUp() throws Exception {
        DevicePreferences.setContext(app);
        SessionManager.getInstance().setContext(app);
        SessionManager.getInstance().setToken(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "me");
        EventBus.getDefault().register(events);
        api = new LocalApi(app);
    }

    @After
    public void tearDown() {
        DevicePreferences.clearPreferences();
        EventBus.getDefault().unregister(events);
        api.close();
    }

    @Test
    public void oauthLoginStoresTokensAndAccountBeforeDeviceCheck() {
        api.answer("api/oauth2/login", 200, "", "X-phonenear-token", "t1",
                "X-phonenear-refresh-token", "r1", "X-phonenear-user-accountStatus", "ACTIVE");
        api.answer("api/account", 200, "{\"devices\":[{\"udid\":\"me\",\"info\":{\"productVersion\":\"3.2\"}}],\"safeZones\":[]}");

        LoginIntentService.startOAuthLogin(app, "code1", "state1");
        handle(LoginIntentService.class);

        assertEquals("code=code1&state=state1&udid=me", api.to("api/oauth2/login").get(0).body);
        assertEquals("t1", api.to("api/account").get(0).headers.getFirst("X-phonenear-token"));
        assertEquals("t1", SessionManager.getInstance().getToken());
        assertEquals("r1", SessionManager.getInstance().getRefreshToken());
        assertEquals("me", AccountDataManager.getInstance().getDeviceByUdid("me").getUdid());
        assertEquals("ACTIVE", ((DeviceCheckEvent) events.posted.get(0)).accountStatus);
    }

    @Test
    public void wrongInvitationCodeEndsInForbiddenLoginError() {
        api.answer("api/invite/validate/me", 403, "");

        LoginIntentService.startInvitationLogin(app, "1234");
        handle(LoginIntentService.class);

        assertTrue(api.to("api/invite/validate/me").get(0).body.contains("\"confirmationCode\":\"1234\""));
        ErrorResult error = (ErrorResult) events.posted.get(0);
        assertEquals("LOGIN", error.message);
        assertEquals(ErrorType.FORBIDDEN, error.error);
        assertNull(SessionManager.getInstance().getToken());
    }

    @Test
    public void logoutEndsTheServerSessionWithTheOldToken() {
        api.answer("api/auth/logout/me", 200, "");

        LogoutIntentService.startLogout(app, "old-token");
        handle(LogoutIntentService.class);

        assertEquals("old-token", api.to("api/auth/logout/me").get(0).headers.getFirst("X-phonenear-token"));
    }

    private void handle(Class<? extends android.app.IntentService> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        if (service == LoginIntentService.class) {
            Robolectric.buildIntentService(LoginIntentService.class).create().get().onHandleIntent(intent);
        } else {
            Robolectric.buildIntentService(LogoutIntentService.class).create().get().onHandleIntent(intent);
        }
    }
}
