package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FamilySafetyServerTest {

    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        server = new FamilySafetyServer(0).start();
        server.createUser("ann@example.com", "Ann", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unknownUsernameIsRefusedWith604() throws Exception {
        assertEquals(604, call("POST", "api/auth/checkUsername", "username=bob%40example.com", null).getResponseCode());
        assertEquals(200, call("POST", "api/auth/checkUsername", "username=ann%40example.com", null).getResponseCode());
    }

    @Test
    public void staleTokenGets401UntilRenewedAndFreePlanRefusesRingWith602() throws Exception {
        HttpURLConnection login = call("POST", "api/auth/login", "username=ann%40example.com&password=secret1&udid=p1", null);
        assertEquals(200, login.getResponseCode());
        String token = login.getHeaderField("X-phonenear-token");
        assertEquals(200, call("POST", "api/registerDevice", "{\"udid\":\"p1\",\"registrationId\":\"g1\"}", token).getResponseCode());
        assertEquals(602, call("POST", "api/phoneSecurity/ring/p1", "", token).getResponseCode());

        server.expireAccessTokens();
        assertEquals(401, call("GET", "api/account", null, token).getResponseCode());
        HttpURLConnection renew = call("POST", "api/auth/renewAccessToken",
                "refreshToken=" + login.getHeaderField("X-phonenear-refresh-token"), null);
        assertEquals(200, renew.getResponseCode());
        String renewed = renew.getHeaderField("X-phonenear-token");
        assertNotNull(renewed);
        assertEquals(200, call("GET", "api/account", null, renewed).getResponseCode());
    }

    private HttpURLConnection call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-phonenear-token", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }
}
