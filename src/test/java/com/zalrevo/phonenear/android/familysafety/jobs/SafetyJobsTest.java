package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.CheckInActivity;
import com.zalrevo.phonenear.android.familysafety.activities.LockFlowActivity;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.phonesecurity.LockActivity;
import com.zalrevo.phonenear.android.familysafety.activities.phonesecurity.RingActivity;
import com.zalrevo.phonenear.android.familysafety.components.CounterImageView;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.intentservices.AccountInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.CheckInIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.LocateNowIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.PanicAlertIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.location.LocationRequestIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.AdminPermissionsManager;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.FamilySafetyServer;

/**
 * Check-in, panic alert, locate, ring/lock/wipe on both phones, the push handlers and location
 * requests, run through the app's own classes against the server stand-in. The family's other
 * phone ("phone-2") is signed in through the server's HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SafetyJobsTest.MadridGeocoder.class)
public class SafetyJobsTest {

    private static final String USER = "kim@family.example";
    private static final String OTHER = "phone-2";
    /**
     * Unclosed JSON location: callers append a timestamp and the closing braces. For example, HERE
     * + "1}" closes the location with timestamp 1, and HERE + "2}}" also closes the enclosing data
     * object.
     */
    private static final String HERE = "{\"latitude\":40.4168,\"longitude\":-3.7038,\"accuracy\":5.0,\"timestamp\":";

    /** The phone's geocoder: every place is in Madrid. */
    @Implements(Geocoder.class)
    public static class MadridGeocoder {
        /**
         * Answers every lookup with one Madrid address whatever the coordinates, so check-in
         * pushes say "Madrid" even though fix() reports latitude 41.3851.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Madrid");
            return Collections.singletonList(address);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test, so each test signs in and adds phones again.
        server = JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopServer(server);
    }

    @Test
    public void checkInReachesTheFamily() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        JobSupport.addPhone(USER, OTHER, "Leo");
        fix(10);

        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.check_in_button);
        // The button enables only once a fix has arrived; a click before that would not start the
        // check-in.
        JobSupport.until(button::isEnabled);
        button.performClick();
        // The click only queues the intent service; running it here makes the server call happen
        // before the assertions.
        JobSupport.runNext(CheckInIntentService.class);
        JobSupport.until(activity::isFinishing);

        assertEquals(app.getString(R.string.check_in_successfully_sent), ShadowToast.getTextOfLatestToast());
        // takePushes empties the queue for the other phone's registration id, so a later call sees
        // only newer pushes.
        String pushes = server.takePushes("gcm-" + OTHER).toString();
        assertTrue(pushes, pushes.contains("\"type\":\"CheckInEvent\"") && pushes.contains("Madrid"));
    }

    @Test
    public void checkInWithARoughFixStaysOpenPastTheLocationTimeout() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        // Accuracy 50 is the rough fix; the check-in test above uses 10.
        fix(50);

        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.check_in_button);
        JobSupport.until(button::isEnabled);
        // Moves the main looper's clock 31 seconds with the rough fix in hand. No timeout dialog
        // may appear, and the button must stay usable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(button.isEnabled());
    }

    @Test
    public void panicAlertCancelledAtOnceSendsNothing() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        // Drops the services queued by sign-in, so the final null check sees only what the panic
        // screen starts.
        drainStartedServices();

        PanicAlertActivity activity = Robolectric.buildActivity(PanicAlertActivity.class).setup().get();
        activity.findViewById(R.id.panic_alert_cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        final CounterImageView counter = (CounterImageView) activity.findViewById(R.id.panic_alert_countdown_image_view);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The counter advances by the real time between its draws, not by looper time. Drawing
        // every 50 ms for 8 seconds of wall clock covers the five-second countdown with room to
        // spare.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            counter.draw(canvas);
        }

        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void panicAlertCountsDownAndAlertsTheFamily() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        JobSupport.addPhone(USER, OTHER, "Leo");
        drainStartedServices();

        PanicAlertActivity activity = Robolectric.buildActivity(PanicAlertActivity.class).setup().get();
        final CounterImageView counter = (CounterImageView) activity.findViewById(R.id.panic_alert_countdown_image_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the counter counts the time between its draws: five seconds
        final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Draws until the finished countdown has started a service.
        JobSupport.until(() -> {
            counter.draw(canvas);
            return shadowOf(app).peekNextStartedService() != null;
        });
        JobSupport.runNext(PanicAlertIntentService.class);
        // Confirming the success dialog is what finishes the activity.
        dialogSaying(R.string.panic_alert_dialog_success).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(activity.isFinishing());
        String pushes = server.takePushes("gcm-" + OTHER).toString();
        assertTrue(pushes, pushes.contains("\"type\":\"PanicAlertEvent\""));
    }

    @Test
    public void ringLockAndWipeOnTheTargetPhone() throws Exception {
        String me = JobSupport.signIn(server, USER, "Kim");
        // Ring, lock and wipe need the premium plan; without it the server refuses.
        server.setPricePlan(USER, "premium");
        String other = JobSupport.addPhone(USER, OTHER, "Leo");
        // Clears this phone's pending pushes (the other phone's arrival), so each later delivery
        // handles only the command just posted.
        JobSupport.deliverPushes(server, me);
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Setting the lock password and wiping both need this app to be an active device admin.
        shadowOf(policy).setActiveAdmin(new ComponentName(app, AdminPermissionsManager.class));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Volume must start below maximum, or the check after the ring would prove nothing.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        assertEquals(200, JobSupport.call(other, "POST", "api/phoneSecurity/ring/" + JobSupport.udid(), ""));
        JobSupport.deliverPushes(server, me);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(RingActivity.class.getName(), ring.getComponent().getClassName());

        // Form-encoded body: "Call+Leo" decodes to the "Call Leo" expected on the lock screen.
        assertEquals(200, JobSupport.call(other, "POST", "api/phoneSecurity/lock/" + JobSupport.udid(),
                "pin=4321&message=Call+Leo&phoneNumber=600111222"));
        JobSupport.deliverPushes(server, me);
        // The push's pin becomes the device password.
        assertEquals("4321", shadowOf(policy).getLastSetPassword());
        Intent lock = shadowOf(app).getNextStartedActivity();
        LockActivity lockScreen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        assertTrue(JobSupport.texts(lockScreen.getWindow().getDecorView()).contains("Call Leo"));

        assertEquals(200, JobSupport.call(other, "POST", "api/phoneSecurity/wipe/" + JobSupport.udid(), ""));
        JobSupport.deliverPushes(server, me);
        // Exactly one wipe for the one wipe push.
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void ringLockAndWipeFromTheAskingPhone() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        server.setPricePlan(USER, "premium");
        JobSupport.addPhone(USER, OTHER, "Leo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, OTHER);

        sheet.findViewById(R.id.phone_security_ring_text_view).performClick();
        untilShown(sheet, R.string.device_detail_ring_success);
        assertTrue(server.takePushes("gcm-" + OTHER).toString().contains("\"type\":\"Ring\""));

        sheet.findViewById(R.id.phone_security_wipe_text_view).performClick();
        // Wipe asks twice: a confirmation popup, then the account password.
        dialogSaying(R.string.device_detail_wipe_popup_content).getActionButton(DialogAction.POSITIVE).performClick();
        enterPassword(JobSupport.PASSWORD);
        untilShown(sheet, R.string.device_detail_wipe_success);
        assertTrue(server.takePushes("gcm-" + OTHER).toString().contains("\"type\":\"Wipe\""));

        sheet.findViewById(R.id.phone_security_lock_text_view).performClick();
        // The lock tap starts LockFlowActivity; startNext builds it from the started intent.
        LockFlowActivity lockFlow = JobSupport.startNext(main, LockFlowActivity.class);
        ((EditText) lockFlow.findViewById(R.id.lock_flow_pin_edit_text)).setText("4321");
        ((EditText) lockFlow.findViewById(R.id.lock_flow_message_edit_text)).setText("Call Kim");
        menu(lockFlow, R.id.menu_lock_flow_continue);
        // Lets the toolbar swap to the confirm menu; menu() asserts that the item exists.
        shadowOf(Looper.getMainLooper()).idle();
        menu(lockFlow, R.id.menu_lock_flow_confirm);
        enterPassword(JobSupport.PASSWORD);
        JobSupport.until(lockFlow::isFinishing);
        assertEquals(app.getString(R.string.lock_flow_lock_request_success), ShadowToast.getTextOfLatestToast());
        String pushes = server.takePushes("gcm-" + OTHER).toString();
        assertTrue(pushes, pushes.contains("\"pin\":\"4321\"") && pushes.contains("Call Kim"));
    }

    @Test
    public void phoneSecurityOffThePlanGetsTheUpgradePopup() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        server.setPricePlan(USER, "premium");
        JobSupport.addPhone(USER, OTHER, "Leo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, OTHER);
        // the plan ended after the account was fetched: the server refuses with 602
        server.setPricePlan(USER, "free");

        // The sheet was built while the plan was premium, so the ring button still sends a
        // request.
        sheet.findViewById(R.id.phone_security_ring_text_view).performClick();
        // The server's refusal shows the upgrade popup and the sheet's ring-failed text.
        dialogSaying(R.string.upgrade_price_plan_popup_phone_security);
        untilShown(sheet, R.string.device_detail_ring_failed);
        assertTrue(server.takePushes("gcm-" + OTHER).isEmpty());
    }

    @Test
    public void wipeNeedsTheAccountPassword() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        server.setPricePlan(USER, "premium");
        JobSupport.addPhone(USER, OTHER, "Leo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, OTHER);

        sheet.findViewById(R.id.phone_security_wipe_text_view).performClick();
        dialogSaying(R.string.device_detail_wipe_popup_content).getActionButton(DialogAction.POSITIVE).performClick();
        enterPassword("wrong1");
        dialogSaying(R.string.password_dialog_password_invalid);
        assertTrue(server.takePushes("gcm-" + OTHER).isEmpty());
    }

    @Test
    public void lockNeedsAPinOfFour() throws Exception {
        JobSupport.signIn(server, USER, "Kim");
        JobSupport.addPhone(USER, OTHER, "Leo");
        Intent intent = new Intent(app, LockFlowActivity.class).putExtra("udid", OTHER);
        LockFlowActivity lockFlow = Robolectric.buildActivity(LockFlowActivity.class, intent).setup().get();

        ((EditText) lockFlow.findViewById(R.id.lock_flow_pin_edit_text)).setText("123");
        // Three digits: the flow must refuse and stay on the pin step.
        menu(lockFlow, R.id.menu_lock_flow_continue);
        dialogSaying(R.string.lock_flow_insert_four_digit_pin);
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm is never offered after a rejected pin.
        assertEquals(null, ((Toolbar) lockFlow.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_lock_flow_confirm));
    }

    @Test
    public void locateNowOnBothPhones() throws Exception {
        String me = JobSupport.signIn(server, USER, "Kim");
        server.setPricePlan(USER, "premium");
        String other = JobSupport.addPhone(USER, OTHER, "Leo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sheet = openSheet(main, OTHER);
        // Empties the service queue, so the wait below sees only the service started by the locate
        // polling.
        drainStartedServices();

        // asking phone: the other phone gets Locate and posts a fresh fix, which the polling sees
        sheet.findViewById(R.id.phone_security_locate_text_view).performClick();
        awaitPush(OTHER, "Locate");
        // The fix is stamped now, so the polling counts it as fresh.
        assertEquals(200, JobSupport.call(other, "POST", "api/postNotification",
                "{\"type\":\"LocationUpdate\",\"data\":{\"location\":" + HERE + System.currentTimeMillis() + "}}}"));
        JobSupport.until(() -> shadowOf(app).peekNextStartedService() != null);
        JobSupport.runNext(AccountInfoIntentService.class);
        // Five seconds of looper time let the polling see the stored fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        untilShown(sheet, R.string.device_detail_locate_success);

        // target phone: a Locate push takes a fresh fix and posts it
        assertEquals(200, JobSupport.call(other, "POST", "api/phoneSecurity/locate/" + JobSupport.udid(), ""));
        JobSupport.deliverPushes(server, me);
        // The target phone's own fix; the account then holds its latitude 41.3851, not the 40.4168
        // that HERE carries.
        fix(8);
        JobSupport.runNext(LocateNowIntentService.class);
        String account = JobSupport.get(other, "api/account");
        assertTrue(account, account.contains("\"latitude\":41.3851"));
    }

    @Test
    public void eachPushReachesItsHandler() throws Exception {
        String me = JobSupport.signIn(server, USER, "Kim");
        String other = JobSupport.addPhone(USER, OTHER, "Leo");

        // DeviceListAction "add": the account is fetched again
        JobSupport.deliverPushes(server, me);
        // The fetched account is what puts the new phone into the device list.
        JobSupport.runNext(AccountInfoIntentService.class);
        assertNotNull(AccountDataManager.getInstance().getDeviceByUdid(OTHER));

        // SafeZones: the area the other phone made becomes this phone's areas
        assertEquals(200, JobSupport.call(other, "POST", "api/safezone",
                "{\"name\":\"School\",\"location\":" + HERE + "1},\"circleRadius\":150.0}"));
        JobSupport.deliverPushes(server, me);
        assertEquals("School", AccountDataManager.getInstance().getSafeZones().get(0).getName());
        // SafeZones without a list: the areas are cleared
        JobSupport.deliverPush(push("SafeZones", "{}"));
        assertTrue(AccountDataManager.getInstance().getSafeZones().isEmpty());

        // events of the other phone: a notification each
        post(other, "SafeZoneEvent", "{\"safeZoneName\":\"School\",\"event\":\"IN\",\"location\":" + HERE + "2}}", null);
        JobSupport.deliverPushes(server, me);
        assertTrue(notificationTexts().toString(), notificationTexts().toString().contains("School"));
        post(other, "PanicAlertEvent", "{\"location\":" + HERE + "3}}", null);
        JobSupport.deliverPushes(server, me);
        // Only the fixed part of the text is compared: the name argument is empty and the rest is
        // trimmed.
        assertTrue(notificationTexts().toString().contains(app.getString(R.string.notification_panic_alert, "").trim()));
        post(other, "CheckInEvent", "{\"address\":\"Madrid\",\"location\":" + HERE + "4}}", null);
        JobSupport.deliverPushes(server, me);
        assertTrue(notificationTexts().toString(), notificationTexts().toString().contains("Madrid"));

        // LightNotification: the full notification is fetched and handled
        post(other, "CheckInEvent", "{\"address\":\"Toledo\",\"location\":" + HERE + "5}}", "n-toledo");
        JobSupport.deliverPush(push("LightNotification", "{\"notificationId\":\"n-toledo\"}"));
        assertTrue(notificationTexts().toString(), notificationTexts().toString().contains("Toledo"));

        // GenericAlert and a type without handler change nothing
        int shown = notificationTexts().size();
        JobSupport.deliverPush(push("GenericAlert", "{}"));
        // A type this phone has no handler for.
        JobSupport.deliverPush(push("Acknowledge", "{}"));
        assertEquals(shown, notificationTexts().size());
    }

    @Test
    public void locationRequestsAreAnsweredBothWays() throws Exception {
        String me = JobSupport.signIn(server, USER, "Kim");
        String other = JobSupport.addPhone(USER, OTHER, "Leo");
        JobSupport.deliverPushes(server, me);
        JobSupport.runNext(AccountInfoIntentService.class);
        // the other phone's status is old: its sheet waits for an answer
        assertEquals(200, JobSupport.call(other, "POST", "api/postNotification",
                "{\"type\":\"Status\",\"data\":{\"date\":\"2020-01-01T00:00:00Z\"}}"));
        // Drops queued services, so each runNext below runs the request just started.
        drainStartedServices();

        // app start asks every other phone
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(LocationRequestIntentService.class);
        assertTrue(awaitPush(OTHER, "LocationRequest").contains("\"originUdid\":\"" + JobSupport.udid() + "\""));
        View sheet = openSheet(main, OTHER);
        // Opening the sheet of a device with an old status asks it again.
        JobSupport.runNext(LocationRequestIntentService.class);
        awaitPush(OTHER, "LocationRequest");
        // The progress bar stays visible until an answer arrives.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.device_detail_state_progress_bar).getVisibility());

        // the answer ends the wait
        assertEquals(200, JobSupport.call(other, "POST", "api/v2/location/request/update?udid=" + JobSupport.udid(),
                "{\"originUdid\":\"" + OTHER + "\",\"location\":" + HERE + System.currentTimeMillis() + "}}"));
        JobSupport.deliverPushes(server, me);
        JobSupport.until(() -> sheet.findViewById(R.id.device_detail_state_progress_bar).getVisibility() == View.GONE);
        // The stored location is the answer's latitude 40.4168, not this phone's fix.
        assertEquals(40.4168, AccountDataManager.getInstance().getDeviceByUdid(OTHER).getLocation().getLatitude(), 1e-6);

        // this phone answers the other phone's request with a fresh fix
        assertEquals(200, JobSupport.call(other, "POST", "api/v2/location/request/create?udid=" + JobSupport.udid(),
                "{\"originUdid\":\"" + OTHER + "\"}"));
        JobSupport.deliverPushes(server, me);
        // The phone answers with its own fix, whose latitude 41.3851 must appear in the response.
        fix(8);
        JobSupport.runNext(LocationRequestIntentService.class);
        assertTrue(awaitPush(OTHER, "LocationResponse").contains("41.3851"));
    }

    @Test
    public void anUnansweredLocationRequestIsReportedAfter30Seconds() throws Exception {
        String me = JobSupport.signIn(server, USER, "Kim");
        server.setPricePlan(USER, "premium");
        String other = JobSupport.addPhone(USER, OTHER, "Leo");
        // A third phone, which receives the failure report.
        String third = JobSupport.addPhone(USER, "phone-3", "Ada");
        JobSupport.deliverPushes(server, me);
        assertEquals(200, JobSupport.call(other, "POST", "api/postNotification",
                "{\"type\":\"Status\",\"data\":{\"date\":\"2020-01-01T00:00:00Z\"}}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(LocationRequestIntentService.class);
        View sheet = openSheet(main, OTHER);
        JobSupport.runNext(LocationRequestIntentService.class);

        // Thirty seconds with no answer to the sheet's request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        dialogSaying(R.string.device_state_location_request_failed, "Leo");
        // The failed request is reported to the family; phone-3's push names OTHER's udid.
        JobSupport.runNext(LocationRequestIntentService.class);
        assertTrue(awaitPush("phone-3", "LocationRequestFailed").contains("\"udid\":\"" + OTHER + "\""));

        // the same report from another phone shows here as a notification
        assertEquals(200, JobSupport.call(third, "POST", "api/v2/location/request/failed?udid=" + OTHER,
                "{\"originUdid\":\"phone-3\"}"));
        JobSupport.deliverPushes(server, me);
        assertTrue(notificationTitles().contains(app.getString(R.string.notification_location_request_failed_title, "Leo")));
    }

    /** Waits for a push of this type to the other phone; returns it. */
    private String awaitPush(String udid, final String type) {
        // takePushes removes what it returns, so every push is kept across polls. Pushes of other
        // types taken here are lost to later calls.
        final List<String> pushes = new ArrayList<>();
        final String registrationId = "gcm-" + udid;
        JobSupport.until(() -> {
            pushes.addAll(server.takePushes(registrationId));
            return pushes.toString().contains("\"type\":\"" + type + "\"");
        });
        for (String push : pushes) {
            if (push.contains("\"type\":\"" + type + "\"")) {
                return push;
            }
        }
        return null;
    }

    /** The other phone posts an event for its family (doNotify), under this notification id if given. */
    private static void post(String token, String type, String data, String notificationId) throws Exception {
        // With an id: {"notificationId":"n-toledo","doNotify":false,...}. Without one:
        // {"doNotify":true,"type":...,"data":...}.
        assertEquals(200, JobSupport.call(token, "POST", "api/postNotification", "{"
                + (notificationId != null ? "\"notificationId\":\"" + notificationId + "\",\"doNotify\":false" : "\"doNotify\":true")
                + ",\"type\":\"" + type + "\",\"data\":" + data + "}"));
    }

    /** A push from the other phone that the server stand-in does not send by itself. */
    private static String push(String type, String data) {
        // The id is the type plus "-1", for example "SafeZones-1". The udid marks the push as
        // coming from the other phone.
        return "{\"notificationId\":\"" + type + "-1\",\"udid\":\"" + OTHER + "\",\"type\":\"" + type
                + "\",\"date\":\"2024-05-01T10:00:00Z\",\"doNotify\":true,\"data\":" + data + "}";
    }

    private List<String> notificationTexts() {
        return notificationExtras(android.app.Notification.EXTRA_TEXT);
    }

    private List<String> notificationTitles() {
        return notificationExtras(android.app.Notification.EXTRA_TITLE);
    }

    private List<String> notificationExtras(String key) {
        List<String> texts = new ArrayList<>();
        // Reads every notification shown so far, so callers check with contains rather than by
        // position.
        for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // A missing extra becomes the text "null" instead of failing.
            texts.add(String.valueOf(n.extras.getCharSequence(key)));
        }
        return texts;
    }

    private void drainStartedServices() {
        // Each call removes one queued intent; the loop ends when the queue is empty.
        while (shadowOf(app).getNextStartedService() != null) {
            // passed over
        }
    }

    /** Opens the map's device sheet for this device as a tap on its avatar does; returns the device card. */
    private View openSheet(MainActivity main, String udid) {
        // Fetches the account first, so the avatar list holds the wanted device.
        JobSupport.runNext(AccountInfoIntentService.class);
        MapFragment map = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                map = (MapFragment) fragment;
            }
        }
        ListView avatars = (ListView) map.getView().findViewById(R.id.map_device_avatars_list_view);
        for (int i = 0; i < avatars.getAdapter().getCount(); i++) {
            if (udid.equals(((DeviceInfo) avatars.getAdapter().getItem(i)).getUdid())) {
                // A click with no view, at position i and id i, as a tap on that avatar.
                avatars.performItemClick(null, i, i);
            }
        }
        // Gives the sheet a second of looper time to fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView sheet = (RecyclerView) map.getView().findViewById(R.id.map_device_detail_recycler_view);
        assertTrue(sheet.getChildCount() > 0);
        return sheet.getChildAt(0);
    }

    private void untilShown(final View view, int text) {
        final String shown = app.getString(text);
        JobSupport.until(() -> JobSupport.texts(view).contains(shown));
    }

    private MaterialDialog dialogSaying(int content, Object... args) {
        final String text = app.getString(content, args);
        // Only the latest dialog counts. It must be a showing MaterialDialog whose content matches
        // exactly; older dialogs are ignored.
        JobSupport.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void enterPassword(String password) {
        MaterialDialog dialog = dialogSaying(R.string.password_dialog_enter_password);
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void menu(android.app.Activity activity, int item) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // False when the toolbar has no such item, so a missing menu step fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
    }

    /**
     * Fixed coordinates, stamped now. Idling delivers the fix to the app's listeners before
     * returning.
     */
    private Location fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.3851);
        location.setLongitude(2.1734);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }
}
