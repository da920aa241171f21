// Stand-in for the app's server (not the real one): serves every endpoint of the app's ApiService,
// the device pictures Glide loads, and the sign-in page of OAUTH_LOGIN_URL, from in-memory state.
// Tests and main() serve it on 127.0.0.1:8089, where the app's MAIN_URL points.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Account.Device;
import server.Account.Session;

public class FamilySafetyServer {

    private static final long ACCESS_TOKEN_TTL = 60 * 60 * 1000L;
    private static final long OAUTH_CODE_TTL = 5 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{6,15}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String PC = "api/v2/parentalcontrol/devices/([^/]+)/";

    private final int port;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, Object[]> oauthCodes = new HashMap<>();
    private final Map<String, String> notifications = new HashMap<>();
    private final Map<String, List<String>> pushes = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private long nextId = 1;
    private boolean smsEnabled = true;

    public FamilySafetyServer(int port) {
        this.port = port;
        routes();
    }

    public static void main(String[] args) throws IOException {
        FamilySafetyServer server = new FamilySafetyServer(8089).start();
        System.out.println("family safety stand-in server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public FamilySafetyServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    // ------------------------------------------------------------ Java entry points for tests

    /** Creates an account as api/v2/users/registration/create does; returns false if the name is taken. */
    public synchronized boolean createUser(String userName, String displayName, String password) {
        return !accounts.containsKey(userName) && newAccount(userName, displayName, password) != null;
    }

    /** Moves an account to plan "free" or "premium"; no call of the app can do this. */
    public synchronized void setPricePlan(String userName, String planId) {
        accounts.get(userName).plan = "premium".equals(planId) ? Account.PREMIUM : Account.FREE;
    }

    /** Takes the pushes waiting for a GCM registration id: each is the Bundle "data" value (Notification JSON). */
    public synchronized List<String> takePushes(String registrationId) {
        List<String> list = pushes.remove(registrationId);
        return list != null ? list : new ArrayList<String>();
    }

    /** Messages the server would have sent by SMS (to a phone number) or by e-mail. */
    public synchronized List<String> outbox(String recipient) {
        List<String> list = outbox.get(recipient);
        return list != null ? new ArrayList<>(list) : new ArrayList<String>();
    }

    /** Whether the server texts invitations itself; if not, the inviting phone sends the SMS. */
    public synchronized void setSmsEnabled(boolean enabled) {
        smsEnabled = enabled;
    }

    // ------------------------------------------------------------ routes

    private void routes() {
        on("POST", "api/device/image/([^/]+)", true, this::uploadImage);
        on("GET", "api/device/image/([^/]+)(?:/[^/]+/\\d+)?", true, this::deviceImage);
        on("GET", "api/account", true, r -> json(r.account().toJson()));
        on("POST", "api/oauth2/login", false, this::oauthLogin);
        on("GET", "api/deleteDevice/([^/]+)", true, this::deleteDevice);
        on("POST", "api/auth/checkPassword", true, r -> status(Objects.equals(r.account().password, r.form("password")) ? 200 : 403));
        on("POST", "api/auth/forgotPassword", false, this::forgotPassword);
        on("POST", "api/auth/checkUsername", false, r -> status(account(r.form("username")) != null ? 200 : 604));
        on("POST", "api/auth/login", false, this::login);
        on("POST", "api/auth/renewAccessToken", false, this::renewAccessToken);
        on("GET", "api/auth/logout/([^/]+)", true, this::logout);
        on("GET", "api/familyEvents(?:/([^/]+))?", true, this::history);
        on("DELETE", PC + "contacts/whitelist/destroy/(\\d+)", true, this::deleteContact);
        on("POST", PC + "contacts/whitelist/add/bulk", true, this::addContacts);
        on("GET", PC + "contacts/whitelist/list", true, r -> json(r.device(r.group(1)).contactsJson()));
        on("POST", PC + "contacts/whitelist/status/update", true, this::setContactsEnabled);
        on("GET", PC + "apps/whitelist/list", true, r -> json(r.device(r.group(1)).appsJson("blocked".equals(r.query("filter")))));
        on("POST", PC + "apps/sync", true, this::syncApps);
        on("POST", PC + "apps/whitelist/(status|blockmode|blocknewapps)/update", true, this::updateApps);
        on("POST", PC + "apps/whitelist/blocktime/periods/(update|status)/(\\d+)", true, this::updatePeriod);
        on("POST", "api/invite/resend/([^/]+)", true, this::resendInvitation);
        on("POST", "api/invite/create", true, this::createInvitations);
        on("POST", "api/invite/validate/([^/]+)", false, this::validateInvitation);
        on("POST", "api/phoneSecurity/(ring|lock|wipe|locate)/([^/]+)", true, this::phoneSecurity);
        on("POST", "api/v2/users/registration/create", false, this::registerUser);
        on("POST", "api/v2/users/registration/(send|resend)confirmationcode", true, this::sendRegistrationCode);
        on("POST", "api/v2/users/registration/confirmcode", true, this::confirmRegistrationCode);
        on("POST", "api/registerDevice", true, this::registerDevice);
        on("POST", "api/device/settings/([^/]+)", true, this::updateDeviceSettings);
        on("POST", "api/featurePhone/provision", true, this::provisionFeaturePhone);
        on("POST", "api/featurePhone/(confirm|resendConfirmationCode)/([^/]+)", true, this::confirmFeaturePhone);
        on("POST", "api/postNotification", true, this::postNotification);
        on("GET", "api/notification/([^/]+)", true, r -> {
            need(notifications.containsKey(r.group(1)), 404);
            return json(new JsonParser().parse(notifications.get(r.group(1))));
        });
        on("POST", "api/safezone(?:/delete/([^/]+))?", true, this::safeZone);
        on("PUT", "api/safezone(?:/delete/([^/]+))?", true, this::safeZone);
        on("POST", "api/subscription/android", true, r -> status(402));
        on("POST", "api/subscription/upgradePopup", true, r -> status(200));
        on("POST", "api/v2/location/request/(create|update|failed)", true, this::locationRequest);
        on("GET", "oauth/login", false, r -> loginPage(r.query("state") != null ? r.query("state") : token(), null));
        on("POST", "oauth/login", false, this::oauthPage);
        on("GET", "oauth/done", false, r -> html("<p>Signed in.</p>"));
        on("GET", "terms", false, r -> page("Terms and Conditions"));
        on("GET", "privacy", false, r -> page("Privacy Policy"));
        on("GET", "faqs", false, r -> page("FAQs"));
    }

    // ------------------------------------------------------------ accounts and sessions

    private Account newAccount(String userName, String displayName, String password) {
        Account a = new Account();
        a.id = nextId++;
        a.userName = userName;
        a.displayName = displayName;
        a.password = password;
        a.registrationDate = now();
        a.statusChangeDate = a.registrationDate;
        if (EMAIL.matcher(userName).matches()) {
            a.email = userName;
        }
        accounts.put(userName, a);
        return a;
    }

    private Reply registerUser(Req r) {
        JsonObject b = r.object();
        String userName = str(b, "userName");
        boolean phone = userName != null && PHONE.matcher(userName).matches();
        need(phone || userName != null && EMAIL.matcher(userName).matches(), 412);
        need(!accounts.containsKey(userName) && owner(userName) == null, 409);
        Account a = newAccount(userName, str(b, "displayName"), str(b, "password"));
        if (phone) {
            // a phone-number account is pending until the number is confirmed with the code sent to it
            a.status = "PENDING_REGISTRATION";
            a.pendingMsisdn = userName;
            a.pendingCode = code();
            send(userName, "Your confirmation code: " + a.pendingCode);
        }
        return tokens(newSession(a, null));
    }

    /** The account of a username; a phone number also as the user types it, with + and spaces. */
    private Account account(String userName) {
        Account a = accounts.get(userName);
        if (a == null && userName != null && userName.matches("[+\\d\\s()-]+")) {
            a = accounts.get(userName.replaceAll("\\D", ""));
        }
        return a;
    }

    /** The account whose confirmed phone number this is, if any. */
    private Account owner(String msisdn) {
        for (Account a : accounts.values()) {
            if (msisdn.equals(a.phoneNumber)) {
                return a;
            }
        }
        return null;
    }

    private Reply sendRegistrationCode(Req r) {
        Account a = r.account();
        String msisdn = str(r.object(), "msisdn");
        if (msisdn == null && "resend".equals(r.group(1))) {
            msisdn = a.pendingMsisdn;
        }
        need(msisdn != null && PHONE.matcher(msisdn).matches(), 412);
        Account owner = owner(msisdn);
        need(owner == null || owner == a, 409);
        if (!msisdn.equals(a.pendingMsisdn) || a.pendingCode == null) {
            a.pendingMsisdn = msisdn;
            a.pendingCode = code();
        }
        send(msisdn, "Your confirmation code: " + a.pendingCode);
        return status(200);
    }

    private Reply confirmRegistrationCode(Req r) {
        Account a = r.account();
        need(a.pendingCode != null && a.pendingCode.equals(str(r.object(), "code")), 403);
        Account owner = owner(a.pendingMsisdn);
        need(owner == null || owner == a, 409);
        a.phoneNumber = a.pendingMsisdn;
        a.pendingMsisdn = null;
        a.pendingCode = null;
        if ("PENDING_REGISTRATION".equals(a.status)) {
            a.status = "ACTIVE";
            a.statusChangeDate = now();
        }
        return status(200);
    }

    private Reply login(Req r) {
        Account a = accounts.get(r.form("username"));
        need(a != null, 604);
        need(a.password != null && a.password.equals(r.form("password")), 403);
        return tokens(newSession(a, r.form("udid")));
    }

    private Reply forgotPassword(Req r) {
        Account a = accounts.get(r.form("username"));
        need(a != null, 604);
        a.password = code();
        send(a.email != null ? a.email : a.phoneNumber != null ? a.phoneNumber : a.userName,
                "Your new password: " + a.password);
        return status(200);
    }

    private Reply renewAccessToken(Req r) {
        Session s = byRefresh.remove(r.form("refreshToken"));
        need(s != null, 401);
        byAccess.remove(s.access);
        return tokens(issue(s));
    }

    private Reply logout(Req r) {
        Session s = r.session;
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        Device d = s.account.device(r.group(1));
        if (d != null) {
            d.registrationId = null;
        }
        return status(200);
    }

    private Session newSession(Account a, String udid) {
        return issue(new Session(a, udid));
    }

    private Session issue(Session s) {
        s.access = token();
        s.refresh = token();
        s.expires = System.currentTimeMillis() + ACCESS_TOKEN_TTL;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    private Reply tokens(Session s) {
        Reply reply = status(200);
        reply.headers.put("X-phonenear-token", s.access);
        reply.headers.put("X-phonenear-refresh-token", s.refresh);
        reply.headers.put("X-phonenear-user-accountStatus", s.account.status);
        return reply;
    }

    // ------------------------------------------------------------ OAuth sign-in page

    private Reply loginPage(String state, String error) {
        return html((error != null ? "<p>" + esc(error) + "</p>" : "")
                + "<form method=\"post\" action=\"/oauth/login\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + esc(state) + "\">"
                + "<p><input name=\"username\" placeholder=\"Username\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    private Reply oauthPage(Req r) {
        Account a = account(r.form("username"));
        String state = r.form("state");
        if (a == null || a.password == null || !a.password.equals(r.form("password"))) {
            return loginPage(state, "Wrong username or password");
        }
        String code = token();
        oauthCodes.put(code, new Object[]{a, state, System.currentTimeMillis() + OAUTH_CODE_TTL});
        String host = r.exchange.getRequestHeaders().getFirst("Host");
        Reply reply = status(302);
        reply.headers.put("Location", "http://" + (host != null ? host : "127.0.0.1:" + getPort())
                + "/oauth/done?code=" + enc(code) + "&state=" + enc(state));
        return reply;
    }

    private Reply oauthLogin(Req r) {
        Object[] c = oauthCodes.remove(r.form("code"));
        need(c != null && (Long) c[2] > System.currentTimeMillis() && Objects.equals(c[1], r.form("state")), 403);
        return tokens(newSession((Account) c[0], r.form("udid")));
    }

    // ------------------------------------------------------------ devices

    /** Removes a udid from whatever family holds it (a phone that moves to another account). */
    private void detach(String udid) {
        for (Account a : accounts.values()) {
            Device d = a.device(udid);
            if (d != null && d.udid.equals(udid)) {
                a.devices.remove(d);
            }
        }
    }

    private static void addDefaultPeriods(Device d, long firstId) {
        d.periods.add(period(firstId, "School", "08:00", "15:00", "monday", "tuesday", "wednesday", "thursday", "friday"));
        d.periods.add(period(firstId + 1, "Night", "21:00", "07:00",
                "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"));
    }

    private static JsonObject period(long id, String name, String start, String end, String... days) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", name);
        JsonArray list = new JsonArray();
        for (String day : days) {
            list.add(day);
        }
        p.add("days", list);
        p.addProperty("startTime", start);
        p.addProperty("endTime", end);
        return p;
    }

    private Device addDevice(Account a, String udid) {
        Device d = new Device(udid);
        addDefaultPeriods(d, nextId);
        nextId += 2;
        d.info.addProperty("receivePushAlerts", true);
        d.info.addProperty("trackPosition", true);
        d.info.addProperty("pictureRevision", 0);
        a.devices.add(d);
        return d;
    }

    private Reply registerDevice(Req r) {
        JsonObject b = r.object();
        String udid = str(b, "udid");
        need(udid != null, 400);
        Account a = r.account();
        Device d = a.device(udid);
        boolean added = d == null || !d.udid.equals(udid);
        if (added) {
            need(a.hasDeviceSlot(), 602);
            detach(udid);
            d = addDevice(a, udid);
        }
        merge(d.info, b, "udid", "registrationId", "environment");
        d.info.addProperty("confirmationStatus", "CONFIRMED");
        d.info.remove("confirmationCode");
        d.registrationId = str(b, "registrationId");
        r.session.udid = udid;
        deviceListAction(a, d, added ? "add" : "update", udid);
        return status(200);
    }

    private Reply updateDeviceSettings(Req r) {
        Device d = r.device(r.group(1));
        merge(d.info, r.object());
        deviceListAction(r.account(), d, "update", r.session.udid);
        return status(200);
    }

    private Reply uploadImage(Req r) {
        Device d = r.device(r.group(1));
        d.picture = part(r.body, r.exchange.getRequestHeaders().getFirst("Content-Type"), "picture");
        need(d.picture != null, 400);
        d.info.addProperty("pictureGuid", UUID.randomUUID().toString());
        d.info.addProperty("pictureRevision", d.info.get("pictureRevision").getAsLong() + 1);
        deviceListAction(r.account(), d, "update", r.session.udid);
        return status(200);
    }

    private Reply deviceImage(Req r) {
        Device d = r.device(r.group(1));
        need(d.picture != null, 404);
        Reply reply = status(200);
        reply.body = d.picture;
        reply.headers.put("Content-Type", "image/png");
        return reply;
    }

    private Reply deleteDevice(Req r) {
        Account a = r.account();
        Device d = r.device(r.group(1));
        a.devices.remove(d);
        for (Iterator<Session> it = byAccess.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.account == a && d.udid.equals(s.udid)) {
                it.remove();
                byRefresh.remove(s.refresh);
            }
        }
        // the removed phone hears of it too, and signs out
        push(d, "DeviceListAction", action("delete"), d.udid);
        deviceListAction(a, d, "delete", d.udid);
        return status(200);
    }

    private static JsonObject action(String action) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        return o;
    }

    /** Tells the family's other devices that a device was added, changed or removed. */
    private void deviceListAction(Account a, Device changed, String action, String senderUdid) {
        for (Device d : a.devices) {
            if (!d.udid.equals(senderUdid)) {
                push(d, "DeviceListAction", action(action), changed.udid);
            }
        }
    }

    // ------------------------------------------------------------ invitations and feature phones

    private Reply createInvitations(Req r) {
        Account a = r.account();
        need(a.hasDeviceSlot(), 602);
        JsonArray accepted = new JsonArray();
        JsonArray rejected = new JsonArray();
        for (JsonElement e : new JsonParser().parse(r.text()).getAsJsonArray()) {
            JsonObject q = e.getAsJsonObject();
            String email = str(q, "email");
            String reason = rejection(a, str(q, "phoneNumber"), email);
            if (reason != null) {
                JsonObject response = new JsonObject();
                response.add("invitationRequest", q);
                response.addProperty("reason", reason);
                rejected.add(response);
            } else {
                Device d = addDevice(a, UUID.randomUUID().toString());
                merge(d.info, q, "id", "name", "email", "platformOrigin", "hasTelephony");
                d.info.addProperty("alias", str(q, "name"));
                d.info.addProperty("confirmationStatus", "WAITING_CONFIRMATION");
                d.info.addProperty("confirmationCode", code());
                d.email = email;
                JsonObject response = invitation(d, a);
                response.add("invitationRequest", q);
                accepted.add(response);
                deviceListAction(a, d, "add", r.session.udid);
            }
        }
        JsonObject result = new JsonObject();
        result.add("accepted", accepted);
        result.add("rejected", rejected);
        return json(result);
    }

    private static String rejection(Account a, String phone, String email) {
        if (email != null && !email.isEmpty()) {
            if (!EMAIL.matcher(email).matches()) {
                return "REJECTED_INVALID_EMAIL";
            }
            for (Device d : a.devices) {
                if (email.equalsIgnoreCase(d.email)) {
                    return "REJECTED_EMAIL_DUPLICATE";
                }
            }
        } else if (phone == null || phone.isEmpty()) {
            return "REJECTED_INVALID_PHONE_NUMBER";
        }
        if (phone != null && !phone.isEmpty()) {
            if (!PHONE.matcher(phone).matches()) {
                return "REJECTED_INVALID_PHONE_NUMBER";
            }
            if (a.device(phone) != null) {
                return "REJECTED_PHONE_NUMBER_DUPLICATE";
            }
        }
        return null;
    }

    /** Sends the invitation code to the invited phone and e-mail address; returns an InvitationResponse. */
    private JsonObject invitation(Device d, Account a) {
        String phone = str(d.info, "phoneNumber");
        String text = a.displayName + " invites you to the family. Install the app and enter the code "
                + str(d.info, "confirmationCode");
        if (phone != null && smsEnabled) {
            send(phone, text);
        }
        if (d.email != null) {
            send(d.email, text);
        }
        JsonObject response = new JsonObject();
        response.addProperty("smsEnabled", phone != null && smsEnabled);
        response.addProperty("emailEnabled", d.email != null);
        response.addProperty("udid", d.udid);
        response.addProperty("invitationCode", str(d.info, "confirmationCode"));
        return response;
    }

    private Reply resendInvitation(Req r) {
        Device d = r.device(r.group(1));
        need(d.isWaiting(), 409);
        JsonObject response = invitation(d, r.account());
        JsonObject request = new JsonObject();
        request.addProperty("name", str(d.info, "alias"));
        request.addProperty("phoneNumber", str(d.info, "phoneNumber"));
        request.addProperty("phoneNumberRegionCode", str(d.info, "phoneNumberRegionCode"));
        request.addProperty("avatar", str(d.info, "avatar"));
        request.addProperty("email", d.email);
        response.add("invitationRequest", request);
        return json(response);
    }

    private Reply validateInvitation(Req r) {
        String code = str(r.object(), "confirmationCode");
        for (Account a : accounts.values()) {
            for (Device d : a.devices) {
                if (d.isWaiting() && code != null && code.equals(str(d.info, "confirmationCode"))) {
                    need(a.hasDeviceSlot(), 602);
                    String udid = r.group(1);
                    detach(udid);
                    d.udid = udid;
                    d.info.addProperty("platform", str(r.object(), "platform"));
                    d.info.addProperty("confirmationStatus", "CONFIRMED");
                    d.info.remove("confirmationCode");
                    deviceListAction(a, d, "update", udid);
                    return tokens(newSession(a, udid));
                }
            }
        }
        throw new Refusal(403);
    }

    private Reply provisionFeaturePhone(Req r) {
        Account a = r.account();
        JsonObject b = r.object();
        String phone = str(b, "phoneNumber");
        need(phone != null && PHONE.matcher(phone).matches(), 412);
        need(a.device(phone) == null, 409);
        need(a.hasDeviceSlot(), 602);
        Device d = addDevice(a, str(b, "udid") != null ? str(b, "udid") : UUID.randomUUID().toString());
        merge(d.info, b, "udid");
        d.info.addProperty("platform", "FeaturePhone");
        d.info.addProperty("hasTelephony", true);
        d.info.addProperty("confirmationStatus", "WAITING_CONFIRMATION");
        d.info.addProperty("confirmationCode", code());
        send(phone, "Your confirmation code: " + str(d.info, "confirmationCode"));
        deviceListAction(a, d, "add", r.session.udid);
        return status(200);
    }

    private Reply confirmFeaturePhone(Req r) {
        Account a = r.account();
        Device d = r.device(r.group(2));
        need(d.isWaiting(), 409);
        if ("resendConfirmationCode".equals(r.group(1))) {
            send(str(d.info, "phoneNumber"), "Your confirmation code: " + str(d.info, "confirmationCode"));
            return status(200);
        }
        need(str(d.info, "confirmationCode").equals(r.form("code")), 403);
        need(a.hasDeviceSlot(), 602);
        d.info.addProperty("confirmationStatus", "CONFIRMED");
        d.info.remove("confirmationCode");
        deviceListAction(a, d, "update", r.session.udid);
        return status(200);
    }

    // ------------------------------------------------------------ notifications, history, pushes

    private Reply postNotification(Req r) {
        Account a = r.account();
        JsonElement posted = new JsonParser().parse(r.text());
        JsonArray list = posted.isJsonArray() ? posted.getAsJsonArray() : new JsonArray();
        if (posted.isJsonObject()) {
            list.add(posted);
        }
        for (JsonElement e : list) {
            JsonObject n = e.getAsJsonObject();
            Device d = r.device(str(n, "udid") != null ? str(n, "udid") : r.session.udid);
            n.addProperty("udid", d.udid);
            if (str(n, "notificationId") == null) {
                n.addProperty("notificationId", UUID.randomUUID().toString());
            }
            if (str(n, "date") == null) {
                n.addProperty("date", now());
            }
            String type = str(n, "type");
            JsonObject data = n.has("data") && n.get("data").isJsonObject() ? n.getAsJsonObject("data") : new JsonObject();
            notifications.put(str(n, "notificationId"), n.toString());
            if ("Status".equals(type)) {
                JsonElement lastEvent = d.status != null ? d.status.get("lastEvent") : null;
                d.status = copy(data);
                if (lastEvent != null && !d.status.has("lastEvent")) {
                    d.status.add("lastEvent", lastEvent);
                }
            } else {
                if (d.status == null) {
                    d.status = new JsonObject();
                }
                JsonElement location = data.get("location");
                if (location != null && !location.isJsonNull()) {
                    d.status.add("location", location);
                }
                d.status.addProperty("date", str(n, "date"));
                if (!"LocationUpdate".equals(type)) {
                    d.status.add("lastEvent", n);
                    a.history.add(n);
                }
            }
            JsonElement doNotify = n.get("doNotify");
            if (doNotify != null && doNotify.getAsBoolean()) {
                for (Device other : a.devices) {
                    if (other != d ? other.flag("receivePushAlerts", true) : other.flag("receiveOwnPushAlerts", false)) {
                        queue(other, n.toString());
                    }
                }
            }
        }
        return status(200);
    }

    private Reply history(Req r) {
        JsonArray events = new JsonArray();
        List<JsonObject> list = new ArrayList<>(r.account().history);
        Collections.reverse(list);
        for (JsonObject n : list) {
            if (r.group(1) == null || r.group(1).equals(str(n, "udid"))) {
                events.add(n);
            }
        }
        JsonObject o = new JsonObject();
        o.add("events", events);
        return json(o);
    }

    /** Sends a notification of this type to one device, as GCM would deliver it. */
    private void push(Device d, String type, JsonObject data, String fromUdid) {
        JsonObject n = new JsonObject();
        n.addProperty("notificationId", UUID.randomUUID().toString());
        n.addProperty("udid", fromUdid);
        n.addProperty("type", type);
        n.addProperty("date", now());
        n.addProperty("doNotify", true);
        n.add("data", data);
        notifications.put(str(n, "notificationId"), n.toString());
        queue(d, n.toString());
    }

    private void queue(Device d, String json) {
        if (d.registrationId != null) {
            pushes.computeIfAbsent(d.registrationId, k -> new ArrayList<>()).add(json);
        }
    }

    private Reply phoneSecurity(Req r) {
        Account a = r.account();
        String command = r.group(1);
        need("locate".equals(command) ? a.plan.locateNowAllowed : a.plan.phoneSecurityAllowed, 602);
        Device d = r.device(r.group(2));
        JsonObject data = new JsonObject();
        if ("lock".equals(command)) {
            data.addProperty("pin", r.form("pin"));
            data.addProperty("message", r.form("message"));
            data.addProperty("phoneNumber", r.form("phoneNumber"));
        }
        push(d, Character.toUpperCase(command.charAt(0)) + command.substring(1), data, r.session.udid);
        return status(200);
    }

    private Reply locationRequest(Req r) {
        Account a = r.account();
        Device d = r.device(r.query("udid"));
        JsonObject b = r.object();
        String origin = str(b, "originUdid");
        switch (r.group(1)) {
            case "create":
                push(d, "LocationRequest", b, origin);
                break;
            case "update":
                // the answering device (originUdid) sends its location to the device that asked (udid)
                Device answering = r.device(origin);
                if (answering.status == null) {
                    answering.status = new JsonObject();
                }
                answering.status.add("location", b.get("location"));
                answering.status.addProperty("date", now());
                push(d, "LocationResponse", b, answering.udid);
                break;
            default:
                // the asked device (udid) did not answer: the rest of the family is told
                for (Device other : a.devices) {
                    if (other != d && !other.udid.equals(r.session.udid)) {
                        push(other, "LocationRequestFailed", b, d.udid);
                    }
                }
        }
        return status(200);
    }

    // ------------------------------------------------------------ safe zones

    private Reply safeZone(Req r) {
        Account a = r.account();
        String id = r.group(1);
        JsonObject zone = id == null ? r.object() : null;
        if (zone != null) {
            id = str(zone, "id");
            if (id == null) {
                zone.addProperty("id", id = UUID.randomUUID().toString());
            }
        }
        int index = -1;
        for (int i = 0; i < a.safeZones.size(); i++) {
            if (id.equals(str(a.safeZones.get(i).getAsJsonObject(), "id"))) {
                index = i;
            }
        }
        if ("PUT".equals(r.exchange.getRequestMethod())) {
            need(index >= 0, 404);
            a.safeZones.set(index, zone);
        } else if (zone == null) {
            need(index >= 0, 404);
            a.safeZones.remove(index);
        } else {
            need(index < 0, 409);
            need(a.safeZones.size() < a.plan.maxSafeZones, 602);
            a.safeZones.add(zone);
        }
        JsonObject data = new JsonObject();
        data.add("safeZones", a.safeZones);
        for (Device d : a.devices) {
            push(d, "SafeZones", data, r.session.udid);
        }
        return status(200);
    }

    // ------------------------------------------------------------ parental controls

    /** Tells the controlled device its lists changed (new revision) or were switched on or off. */
    private void whiteListUpdate(Req r, Device d, String type, long revision, boolean enabled) {
        JsonObject data = new JsonObject();
        data.addProperty("revision", revision);
        data.addProperty("enabled", enabled);
        push(d, type, data, r.session.udid);
    }

    private Device controlled(Req r) {
        need(r.account().plan.parentalControlAllowed, 602);
        return r.device(r.group(1));
    }

    private Reply deleteContact(Req r) {
        Device d = controlled(r);
        need(d.contacts.remove(Long.parseLong(r.group(2))) != null, 404);
        whiteListUpdate(r, d, "WhiteListContactsUpdate", ++d.contactsRevision, d.contactsEnabled);
        return status(200);
    }

    private Reply addContacts(Req r) {
        Device d = controlled(r);
        for (JsonElement e : new JsonParser().parse(r.text()).getAsJsonArray()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId);
            c.addProperty("name", str(e.getAsJsonObject(), "name"));
            c.addProperty("phoneNumber", str(e.getAsJsonObject(), "phoneNumber"));
            d.contacts.put(nextId++, c);
        }
        whiteListUpdate(r, d, "WhiteListContactsUpdate", ++d.contactsRevision, d.contactsEnabled);
        return status(200);
    }

    private Reply setContactsEnabled(Req r) {
        Device d = controlled(r);
        d.contactsEnabled = Boolean.parseBoolean(r.form("enabled"));
        whiteListUpdate(r, d, "WhiteListContactsUpdate", d.contactsRevision, d.contactsEnabled);
        return status(200);
    }

    private Reply updateApps(Req r) {
        Device d = controlled(r);
        switch (r.group(2)) {
            case "status":
                d.appsEnabled = Boolean.parseBoolean(r.form("enabled"));
                whiteListUpdate(r, d, "WhiteListAppsUpdate", d.appsRevision, d.appsEnabled);
                return status(200);
            case "blockmode":
                String mode = r.form("mode");
                need(mode != null && mode.matches("ALLOW_ALL|BLOCK_ALL|BLOCK_ALL_PERIODICALLY|CUSTOM"), 400);
                d.blockMode = mode;
                break;
            default:
                d.blockNewApps = Boolean.parseBoolean(r.form("enabled"));
        }
        whiteListUpdate(r, d, "WhiteListAppsUpdate", ++d.appsRevision, d.appsEnabled);
        return status(200);
    }

    private Reply updatePeriod(Req r) {
        Device d = controlled(r);
        long id = Long.parseLong(r.group(3));
        JsonObject period = null;
        for (JsonElement e : d.periods) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                period = e.getAsJsonObject();
            }
        }
        need(period != null, 404);
        if ("update".equals(r.group(2))) {
            merge(period, r.object(), "id");
        } else if (Boolean.parseBoolean(r.form("enabled"))) {
            d.enabledPeriods.add(id);
        } else {
            d.enabledPeriods.remove(id);
        }
        whiteListUpdate(r, d, "WhiteListAppsUpdate", ++d.appsRevision, d.appsEnabled);
        return status(200);
    }

    /** Apps sync from the controlled device: chunks of ADD/UPDATE/DELETE commands. */
    private Reply syncApps(Req r) {
        Device d = r.device(r.group(1));
        JsonObject b = r.object();
        if (b.get("deletePreviousData").getAsBoolean()) {
            d.apps.clear();
            d.appsSynced = false;
        }
        for (JsonElement e : b.getAsJsonArray("appsCommands")) {
            JsonObject app = e.getAsJsonObject().getAsJsonObject("data");
            String name = str(app, "package");
            JsonObject old = d.apps.get(name);
            if ("DELETE".equals(str(e.getAsJsonObject(), "commandType"))) {
                d.apps.remove(name);
            } else {
                if (old != null && old.has("blockMode")) {
                    app.add("blockMode", old.get("blockMode"));
                } else if (old == null && d.appsSynced && d.blockNewApps) {
                    // installed after the first sync while new installs are blocked
                    app.addProperty("blockMode", "BLOCK");
                }
                d.apps.put(name, app);
            }
        }
        if (b.get("lastChunk").getAsBoolean()) {
            d.appsSynced = true;
            whiteListUpdate(r, d, "WhiteListAppsUpdate", ++d.appsRevision, d.appsEnabled);
        }
        return status(200);
    }

    // ------------------------------------------------------------ HTTP plumbing

    private interface Action {
        Reply run(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Action action;

        Route(String method, Pattern path, boolean auth, Action action) {
            this.method = method;
            this.path = path;
            this.auth = auth;
            this.action = action;
        }
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class Reply {
        final int code;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        Reply(int code) {
            this.code = code;
        }

        Reply json(String json) {
            body = json.getBytes(StandardCharsets.UTF_8);
            headers.put("Content-Type", "application/json; charset=utf-8");
            return this;
        }
    }

    private final class Req {
        final HttpExchange exchange;
        final byte[] body;
        Matcher matcher;
        Session session;
        private Map<String, String> form;

        Req(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
        }

        String group(int i) {
            return matcher.group(i);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject object() {
            return new JsonParser().parse(text()).getAsJsonObject();
        }

        String form(String key) {
            if (form == null) {
                form = decode(text());
            }
            return form.get(key);
        }

        String query(String key) {
            return decode(exchange.getRequestURI().getRawQuery()).get(key);
        }

        Account account() {
            return session.account;
        }

        /** A device of the caller's family (404 otherwise). */
        Device device(String key) {
            Device d = key != null ? account().device(key) : null;
            need(d != null, 404);
            return d;
        }
    }

    private void on(String method, String path, boolean auth, Action action) {
        routes.add(new Route(method, Pattern.compile(path), auth, action));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req r = new Req(exchange, read(exchange.getRequestBody()));
            reply = dispatch(r, exchange.getRequestURI().getPath().substring(1));
        } catch (Refusal e) {
            reply = status(e.code);
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(e instanceof RuntimeException ? 400 : 500);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.code, reply.body != null ? reply.body.length : -1);
        if (reply.body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
        }
        exchange.close();
    }

    private synchronized Reply dispatch(Req r, String path) throws Exception {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (route.method.equals(r.exchange.getRequestMethod()) && m.matches()) {
                r.matcher = m;
                if (route.auth) {
                    r.session = byAccess.get(r.exchange.getRequestHeaders().getFirst("X-phonenear-token"));
                    need(r.session != null && r.session.expires > System.currentTimeMillis(), 401);
                }
                return route.action.run(r);
            }
        }
        return status(404);
    }

    // ------------------------------------------------------------ helpers

    private static void need(boolean condition, int code) {
        if (!condition) {
            throw new Refusal(code);
        }
    }

    private static Reply status(int code) {
        return new Reply(code);
    }

    private static Reply json(JsonElement e) {
        return new Reply(200).json(e.toString());
    }

    private static Reply html(String content) {
        return html("Sign in", content);
    }

    /** A plain page of the web site that the app's settings link to. */
    private static Reply page(String title) {
        return html(title, "<h1>" + title + "</h1><p>The " + title + " of the family-safety service.</p>");
    }

    private static Reply html(String title, String content) {
        Reply reply = new Reply(200);
        reply.body = ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
        reply.headers.put("Content-Type", "text/html; charset=utf-8");
        return reply;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    private static void merge(JsonObject target, JsonObject source, String... skip) {
        List<String> skipped = java.util.Arrays.asList(skip);
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            if (!skipped.contains(e.getKey())) {
                target.add(e.getKey(), e.getValue());
            }
        }
    }

    private void send(String recipient, String text) {
        outbox.computeIfAbsent(recipient, k -> new ArrayList<>()).add(text);
    }

    private String code() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static String token() {
        return UUID.randomUUID().toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> decode(String urlEncoded) {
        Map<String, String> map = new HashMap<>();
        if (urlEncoded != null && !urlEncoded.isEmpty()) {
            for (String pair : urlEncoded.split("&")) {
                int i = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s != null ? s : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The bytes of one part of a multipart/form-data body. */
    private static byte[] part(byte[] body, String contentType, String name) {
        int i = contentType != null ? contentType.indexOf("boundary=") : -1;
        if (i < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(i + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary), next; start >= 0; start = next) {
            next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                return part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }
}
