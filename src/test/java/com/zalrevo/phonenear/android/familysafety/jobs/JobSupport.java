package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.gcm.PhoneNearGcmListenerService;
import com.zalrevo.phonenear.android.familysafety.intentservices.RegisterIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LoginIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.FamilySafetyServer;

/**
 * Shared setup of the job tests: the server stand-in at the app's MAIN_URL, started services run
 * as the system would, and a fresh install signed in through the app's own login and device
 * registration services.
 */
public class JobSupport {

    public static final int PORT = 8089;
    /**
     * Every account made by these helpers shares this password. addPhone sends it unencoded, so it
     * has to stay free of characters that form encoding would change.
     */
    public static final String PASSWORD = "secret1";

    /**
     * Gives the phone an ANDROID_ID (the app's udid) and starts the server stand-in on 8089,
     * waiting (up to 10 min) while another test run on this machine holds the port.
     */
    public static FamilySafetyServer startServer() throws IOException {
        // Runs before the ANDROID_ID check so that nothing cached by the previous test reaches
        // this one.
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Set only when absent, so an ANDROID_ID a test put in place beforehand is kept.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        }
        // The deadline is 600000 ms (10 min). The loop has no condition and ends only by returning
        // or throwing.
        for (long end = System.currentTimeMillis() + 600000; ; ) {
            try {
                return new FamilySafetyServer(PORT).start();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    // Once the deadline passes, the last BindException is rethrown, so the failure
                    // still names the port clash.
                    throw e;
                }
                try {
                    // 200 ms between attempts is about 3000 attempts before the deadline.
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    // Wrapped because the method declares only IOException.
                    throw new IOException(interrupted);
                }
            }
        }
    }

    /**
     * Each test is a fresh install, but the JVM keeps the statics of the tests before: drops the
     * cached preferences and the account in memory.
     */
    private static void freshProcess() {
        try {
            // Fields are found by name. Renaming them in DevicePreferences or AccountDataManager
            // fails here as an AssertionError, not at compile time.
            java.lang.reflect.Field prefs = DevicePreferences.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            // This is a static field, so the receiver is null.
            prefs.set(null, null);
            AccountDataManager accounts = AccountDataManager.getInstance();
            // Maps are cleared in place, so other holders of the same map see it empty too. Every
            // other field is set to null.
            for (String name : new String[]{"currentUser", "devicesByUdid", "safeZonesById"}) {
                java.lang.reflect.Field field = AccountDataManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // A null field is not a Map, so it falls through to being set to null again.
                if (field.get(accounts) instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) field.get(accounts)).clear();
                } else {
                    field.set(accounts, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure means these field names no longer match, and it surfaces as a
            // test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Stops the server; also drops the app's default EventBus, which outlives the test's
     * Application (the next test's Application.onCreate registers its subscribers again).
     */
    public static void stopServer(FamilySafetyServer server) {
        if (server != null) {
            server.stop();
        }
        // Also cleared on the way out, so state from this test is gone even for a test that never
        // calls startServer.
        freshProcess();
        // Found by the field name "defaultInstance", so this breaks if EventBus stops using that
        // name.
        org.robolectric.util.ReflectionHelpers.setStaticField(de.greenrobot.event.EventBus.class, "defaultInstance", null);
    }

    /**
     * This is the udid the app sends, as set by startServer unless the test set one itself.
     */
    public static String udid() {
        Application app = RuntimeEnvironment.getApplication();
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Fills in the server's sign-in page at OAUTH_LOGIN_URL as the login WebView would and
     * returns the URL it redirects to (carrying code and state).
     */
    public static String oauthRedirect(String userName, String password) throws IOException {
        String loginUrl = RuntimeEnvironment.getApplication().getString(R.string.OAUTH_LOGIN_URL);
        HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
        String html;
        // The "\\A" delimiter makes the whole stream one token. next() throws on an empty page.
        try (Scanner scanner = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            html = scanner.next();
        }
        // The action attribute must come before the state input. Without DOTALL, "." does not
        // cross line breaks, so both must sit on one line of the page.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"state\" value=\"([^\"]*)\"").matcher(html);
        // The whole page is the failure message, so a failed match shows what the server returned.
        assertTrue(html, form.find());
        // The action is resolved against the login URL, so a relative action such as
        // "/oauth/login" works.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(loginUrl), form.group(1)).openConnection();
        // Redirects are not followed, because the Location header is the result this method
        // returns.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        String body = "state=" + URLEncoder.encode(form.group(2), "UTF-8")
                + "&username=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Anything but a redirect fails here, including a sign-in page shown again with 200.
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** Runs a started service with its intent as the system would (IntentService: onHandleIntent). */
    public static void runService(Intent intent) {
        try {
            // Works only for explicit intents, since getComponent() must name a Service subclass.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // create() runs onCreate. The service is never destroyed here.
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                // onHandleIntent is protected, so it is looked up on IntentService. invoke still
                // dispatches to the subclass override, and runs it on the test thread rather than
                // a worker thread.
                java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Flags 0 and start id 1, as for a first start.
                service.onStartCommand(intent, 0, 1);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The service's own exception is unwrapped as the cause, so the test sees it rather
            // than the reflection wrapper.
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Results the service posted to the main thread reach activities and receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started service of this class (services started before it are passed over); returns its intent. */
    public static Intent runNext(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService consumes the queue. Intents passed over here are gone for later
        // runNext calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // implicit intents (a bind to another app's service) are passed over too
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                runService(intent);
                return intent;
            }
        }
        // Reached once the queue is empty.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * A fresh install signed in: the account is created on the server, its OAuth code from the
     * sign-in page goes through LoginIntentService, then this device is registered with alias
     * through RegisterIntentService. Returns this device's GCM registration id (for takePushes).
     */
    public static String signIn(FamilySafetyServer server, String userName, String alias) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        server.createUser(userName, alias, PASSWORD);
        Uri redirect = Uri.parse(oauthRedirect(userName, PASSWORD));
        // Code and state go straight from the redirect to the service, as the login WebView would
        // hand them over.
        LoginIntentService.startOAuthLogin(app, redirect.getQueryParameter("code"), redirect.getQueryParameter("state"));
        runNext(LoginIntentService.class);
        // Uses the "woman" avatar.
        RegisterIntentService.startRegistrationRequest(app, alias, "woman", null, null, null);
        runNext(RegisterIntentService.class);
        // The session only counts as valid once the device registration has run.
        assertTrue(SessionManager.getInstance().isSessionValid());
        String registrationId = com.zalrevo.phonenear.android.familysafety.gcm.GcmRegistrar.getToken();
        // takePushes matches pushes on this id, so it must not be null.
        assertNotNull(registrationId);
        return registrationId;
    }

    /**
     * Another phone of the family, signed in and registered through the server's HTTP API under
     * this udid, with a fresh status; its pushes wait under registration id "gcm-" + udid. Returns
     * its access token.
     */
    public static String addPhone(String userName, String udid, String alias) throws IOException {
        // The udid in the login ties the token to that phone.
        HttpURLConnection login = http(null, "POST", "api/auth/login", "username=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + PASSWORD + "&udid=" + udid);
        // The token comes back in a response header, not the body.
        String token = login.getHeaderField("X-phonenear-token");
        assertNotNull(token);
        // The JSON is built by concatenation, so udid and alias must not contain quotes or
        // backslashes.
        assertEquals(200, call(token, "POST", "api/registerDevice", "{\"udid\":\"" + udid + "\",\"registrationId\":\"gcm-"
                + udid + "\",\"alias\":\"" + alias + "\",\"avatar\":\"boy\",\"platform\":\"Android\",\"productVersion\":\"3.5.0\"}"));
        // A status with battery 80, dated now through the app's DateUtils2.
        assertEquals(200, call(token, "POST", "api/postNotification", "{\"type\":\"Status\",\"data\":{\"batteryLevel\":80,\"date\":\""
                + com.zalrevo.phonenear.android.familysafety.util.DateUtils2.formatDate(new java.util.Date()) + "\"}}"));
        return token;
    }

    /** A call of another phone (form or JSON body, or null) to the server stand-in; returns the HTTP status. */
    public static int call(String token, String method, String path, String body) throws IOException {
        return http(token, method, path, body).getResponseCode();
    }

    /** GET of another phone; returns the body. */
    public static String get(String token, String path) throws IOException {
        // An empty body gives "" instead of an exception.
        try (Scanner scanner = new Scanner(http(token, "GET", path, null).getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static HttpURLConnection http(String token, String method, String path, String body) throws IOException {
        URL url = new URL(new URL(RuntimeEnvironment.getApplication().getString(R.string.MAIN_URL)), path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("X-phonenear-token", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // The type is picked by the first character: "{" or "[" means JSON, anything else is a
            // form.
            connection.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Forces the request out and the response in, so callers that only read headers see a
        // finished exchange.
        connection.getResponseCode();
        return connection;
    }

    /** Hands each push waiting on the server for this registration id to deliverPush; returns the pushes. */
    public static List<String> deliverPushes(FamilySafetyServer server, String registrationId) {
        // Pushes are delivered in the order the server returns them.
        List<String> pushes = server.takePushes(registrationId);
        for (String push : pushes) {
            deliverPush(push);
        }
        return pushes;
    }

    /**
     * Hands a push (its "data": Notification JSON) to GcmReceiver as the push service does, and
     * runs the listener service it starts until that stops itself.
     */
    public static void deliverPush(String push) {
        Application app = RuntimeEnvironment.getApplication();
        // Addressed by package and package category, as the push service does. The Notification
        // JSON travels in the "data" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("data", push));
        // Delivers the broadcast so GcmReceiver can start the listener.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        // Services started ahead of the listener are consumed and dropped.
        while (intent != null && !PhoneNearGcmListenerService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertNotNull("GcmReceiver started no listener", intent);
        final Service service = Robolectric.buildService(PhoneNearGcmListenerService.class, intent).create().get();
        // The listener is started as a plain Service. It finishes asynchronously and calls
        // stopSelf, which is what the wait below watches for.
        service.onStartCommand(intent, 0, 1);
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    /** Runs the main looper until the condition holds (answers of the server come on other threads); fails after 30 s (test runs share a loaded machine). */
    public static void until(BooleanSupplier condition) {
        // The deadline is 30000 ms. A condition already true returns without idling the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // 20 ms per poll is about 1500 polls before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling after each sleep runs callbacks that other threads posted to the main looper,
            // which is usually what makes the condition true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Creates the activity that from started next (waiting for it), checking it is of type. */
    public static <T extends Activity> T startNext(final Activity from, Class<T> type) throws Exception {
        // peek leaves the intent in the queue for the get below.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts the view shows (an empty field shows its hint in brackets), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        addTexts(view, texts);
        return texts;
    }

    private static void addTexts(View view, List<String> texts) {
        // A view that is hidden or has a hidden ancestor drops out along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // EditText is checked first because it is also a TextView. An empty field adds "[hint]",
        // for example "[Name]", and a field with no hint adds "[null]".
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            texts.add("[" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth first, in child index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** An empty address book (Robolectric has no contacts provider: its queries would give null). */
    public static void emptyAddressBook() {
        // The no-argument call installs a provider with no contacts, so queries return empty
        // cursors.
        addressBook();
    }

    /** An address book of these contacts, given as name, phone number pairs (ids 1, 2, ...). */
    public static void addressBook(String... namesAndNumbers) {
        // Static and read by every provider instance, so it is set before the provider is created.
        EmptyProvider.contacts = namesAndNumbers;
        Robolectric.setupContentProvider(EmptyProvider.class, android.provider.ContactsContract.AUTHORITY);
    }

    public static class EmptyProvider extends android.content.ContentProvider {
        static String[] contacts = {};

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A null projection gives a cursor with only "_id".
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns != null ? columns : new String[] {"_id"});
            String path = uri.getPath();
            for (int i = 0; i < contacts.length; i += 2) {
                // The pair at index i gets id i/2+1: i=0 is "1", i=2 is "2".
                String id = String.valueOf(i / 2 + 1);
                boolean phones = path.startsWith("/data/phones");
                // && binds tighter than ||. Every /contacts query returns all contacts.
                // /data/phones returns only the contact whose id equals args[0], and nothing when
                // args is null. The where text is ignored.
                if (path.startsWith("/contacts") || phones && args != null && id.equals(args[0])) {
                    Object[] row = new Object[cursor.getColumnCount()];
                    for (int c = 0; c < row.length; c++) {
                        String column = cursor.getColumnName(c);
                        // The number (data1) is filled only on the phones path. Columns with
                        // unknown names get null.
                        row[c] = column.equals("_id") ? id : column.equals("display_name") ? contacts[i]
                                : column.equals("data1") && phones ? contacts[i + 1] : null;
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    /** Puts the phone at this place: a fresh GPS fix on Robolectric's LocationManager. */
    public static void locate(double latitude, double longitude) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // 10 m accuracy and the current time, so the fix reads as accurate and recent.
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The texts of the dialog shown last. */
    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The whole decor view is read, so title, message and button texts all count.
        return texts(dialog.getWindow().getDecorView());
    }
}
