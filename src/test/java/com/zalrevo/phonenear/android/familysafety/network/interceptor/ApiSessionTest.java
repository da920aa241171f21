package com.zalrevo.phonenear.android.familysafety.network.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalrevo.phonenear.android.familysafety.api.ApiService;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Token renewal on 401 and the forced logouts, against a local server at the app's API url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiSessionTest {

    /**
     * Picks the status for one request and may set response headers before returning it.
     */
    interface Answer {
        int status(HttpExchange exchange) throws Exception;
    }

    /**
     * Keyed by the exact request path; a path with no entry gets 404.
     */
    private final Map<String, Answer> answers = new HashMap<>();
    /**
     * This is the shared singleton, so setUp resets both tokens before every test.
     */
    private final SessionManager session = SessionManager.getInstance();
    private Application app;
    private HttpServer server;
    private String renewBody;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DevicePreferences.setContext(app);
        session.setContext(app);
        session.setToken("old");
        session.setRefreshToken("refresh1");
        URI api = URI.create(ApiServiceBuilder.getApiUrl(app));
        // Bound to the host and port of the app's own API url so the real client reaches it.
        server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        server.createContext("/", exchange -> {
            Answer answer = answers.get(exchange.getRequestURI().getPath());
            try {
                // An Answer that throws yields 500; a length of -1 sends no response body.
                exchange.sendResponseHeaders(answer == null ? 404 : answer.status(exchange), -1);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping at once frees the port for the next test's server.
        server.stop(0);
    }

    private static String token(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("X-phonenear-token");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    private ApiService api() {
        return ApiServiceBuilder.create(app).setAuthEnabled(true).createApi();
    }

    /**
     * Consumes the next started activity, which must carry the given error type.
     */
    private void assertLoggedOut(ErrorType errorType) {
        assertNull(session.getToken());
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(errorType, welcome.getSerializableExtra("EXTRA_ERROR_TYPE"));
    }

    @Test
    public void expiredTokenIsRenewedAndRequestRepeated() throws Exception {
        // Only the renewed token passes, so a 200 here proves the request was repeated after
        // renewal.
        answers.put("/api/auth/checkPassword", ex -> "new".equals(token(ex)) ? 200 : 401);
        answers.put("/api/auth/renewAccessToken", ex -> {
            renewBody = read(ex.getRequestBody());
            ex.getResponseHeaders().set("X-phonenear-token", "new");
            ex.getResponseHeaders().set("X-phonenear-refresh-token", "refresh2");
            return 200;
        });

        assertEquals(200, api().checkPassword("secret").execute().code());
        // The stored refresh token goes to the renewal call as a form field.
        assertEquals("refreshToken=refresh1", renewBody);
        assertEquals("new", session.getToken());
        assertEquals("refresh2", session.getRefreshToken());
        // the server's Date header is kept for the trusted app-lock time
        assertTrue(Math.abs(WhitelistPreferences.getServerTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void refusedRenewalLogsOut() throws Exception {
        // Renewal is refused, so the original 401 comes back and both tokens are dropped.
        answers.put("/api/auth/checkPassword", ex -> 401);
        answers.put("/api/auth/renewAccessToken", ex -> 403);

        assertEquals(401, api().checkPassword("secret").execute().code());
        assertNull(session.getRefreshToken());
        assertLoggedOut(ErrorType.AUTH_ERROR);
    }

    @Test
    public void paymentRequiredLogsOut() throws Exception {
        // A 402 on the account history call logs out with the payment error.
        answers.put("/api/familyEvents", ex -> 402);

        api().getAccountHistory().execute();
        assertLoggedOut(ErrorType.SUBSCRIPTION_PAYMENT_REQUIRED);
    }

    @Test
    public void unknownOwnDeviceIsForcedOut() throws Exception {
        // No answer is registered, so the call gets 404; with forced refresh this must end in
        // FORCE_LOGOUT.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
        ApiServiceBuilder.create(app).setAuthEnabled(true).setForceRefresh(true).createApi()
                .sendNotification(body).execute();
        assertLoggedOut(ErrorType.FORCE_LOGOUT);
    }
}
