package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.JsonParser;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.DebugActivity;
import com.zalrevo.phonenear.android.familysafety.activities.HelpActivity;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.WebViewActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.FeaturePhoneVerifyCodeActivity;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesSuccessActivity;
import com.zalrevo.phonenear.android.familysafety.database.NotificationStore;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.intentservices.AccountInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.GeofencingTransitionsIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.IAPIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.MaestroIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostPersistedNotificationsIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostStatusIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.PricePlanUpgradeInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.RefreshSafeZonesIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.SettingsIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LogoutIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.AdminPermissionsManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanUtils;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import server.FamilySafetyServer;

/**
 * The settings-tab jobs and the background ones this phone runs on its own, each from its start
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        server = JobSupport.startServer();
        JobSupport.signIn(server, USER, "Anna");
    }

    @After
    public void tearDown() {
        JobSupport.stopServer(server);
    }

    @Test
    public void savedAliasReachesTheServer() throws Exception {
        MainActivity main = settingsTab();
        EditText alias = (EditText) main.findViewById(R.id.settings_alias_edit_text);
        // a blank alias is refused on the phone
        alias.setText("  ");
        menu(main, R.id.menu_save);
        assertTrue(shown(R.string.validate_missing_alias));
        assertNull(shadowOf(app).getNextStartedService());

        alias.setText("Anna B");
        menu(main, R.id.menu_save);

        JobSupport.runNext(SettingsIntentService.class);
        assertEquals(app.getString(R.string.settings_successfully_changed), ShadowToast.getTextOfLatestToast());
        JobSupport.runNext(AccountInfoIntentService.class);
        assertEquals("Anna B", AccountDataManager.getInstance().getCurrentDevice().getDisplayName());
    }

    @Test
    public void switchChangeIsSavedOnlyAfterThePassword() throws Exception {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_checkBox_track_this_phone).performClick();
        menu(main, R.id.menu_save);

        password("wrong");
        JobSupport.until(() -> app.getString(R.string.password_dialog_password_invalid).equals(dialog().getContentView().getText().toString()));
        assertNull(shadowOf(app).getNextStartedService());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        password(JobSupport.PASSWORD);
        JobSupport.until(() -> shadowOf(app).peekNextStartedService() != null);

        JobSupport.runNext(SettingsIntentService.class);
        JobSupport.runNext(AccountInfoIntentService.class);
        assertFalse(AccountDataManager.getInstance().getCurrentDevice().isTrackPositionEnabled());
    }

    @Test
    public void logoutEndsTheSessionAndOpensWelcome() throws Exception {
        MainActivity main = settingsTab();
        String token = SessionManager.getInstance().getToken();
        main.findViewById(R.id.settings_logout_button).performClick();
        password(JobSupport.PASSWORD);
        JobSupport.until(() -> !SessionManager.getInstance().isSessionValid());

        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(app.getString(R.string.WelcomeActivity), welcome.getComponent().getClassName());
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        JobSupport.runNext(LogoutIntentService.class);
        HttpURLConnection account = (HttpURLConnection) new URL(app.getString(R.string.MAIN_URL) + "api/account").openConnection();
        account.setRequestProperty("X-phonenear-token", token);
        assertEquals(401, account.getResponseCode());
    }

    @Test
    public void aboutShowsVersionAndDeviceId() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_about_button).performClick();
        View about = dialog().getCustomView();
        assertTrue(((TextView) about.findViewById(R.id.versionTextView)).getText().toString()
                .startsWith(app.getString(R.string.about_version) + " " + DeviceIdentity.getAppVersionName(app)));
        assertEquals(DeviceIdentity.getDeviceId(app), ((TextView) about.findViewById(R.id.deviceID)).getText().toString());
    }

    @Test
    public void termsPrivacyAndFaqsOpenTheirServedPages() throws Exception {
        MainActivity main = settingsTab();
        int[][] pages = {{R.id.settings_terms_conditions_button, R.string.TERMS_CONDITIONS_URL},
                {R.id.settings_privacy_policy_button, R.string.PRIVACY_POLICY_URL}, {R.id.settings_faqs_button, R.string.FAQS_URL}};
        for (int[] page : pages) {
            main.findViewById(page[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            String url = loadedUrl(intent);
            assertEquals(app.getString(page[1]), url);
            assertEquals(200, JobSupport.call(null, "GET", url, null));
            assertTrue(url, JobSupport.get(null, url).contains("<title>" + intent.getStringExtra("TITLE") + "</title>"));
        }
    }

    // ------------------------------------------------------------ purchases and price plan

    @Test
    public void purchaseScreenWithoutStoreBuysNothing() throws Exception {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_premium_button).performClick();
        InAppPurchasesActivity store = JobSupport.startNext(main, InAppPurchasesActivity.class);
        JobSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.in_app_purchases_error_loading_own_purchases), dialog().getContentView().getText().toString());
        assertFalse(store.findViewById(R.id.in_app_purchases_subscribe_button).isEnabled());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.isFinishing());
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(intent.toString(), intent.getComponent() != null
                    && IAPIntentService.class.getName().equals(intent.getComponent().getClassName()));
        }
    }

    @Test
    public void serverRefusesAnUnpaidSubscription() throws Exception {
        InAppPurchasesActivity store = Robolectric.buildActivity(InAppPurchasesActivity.class).setup().get();
        // a purchase as the store would report it, but never paid
        store.onProductPurchased("premium_yearly", new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"o-1\",\"productId\":\"premium_yearly\",\"purchaseToken\":\"t-1\",\"purchaseTime\":1}", "sig")));
        JobSupport.runNext(IAPIntentService.class);
        JobSupport.until(() -> shown(R.string.in_app_purchases_error_validating));
        assertNull(shadowOf(store).getNextStartedActivity());
        assertTrue(SessionManager.getInstance().isSessionValid());
        assertTrue(PricePlanUtils.isFreePlan());
    }

    @Test
    public void fullPlanAnswersTheFeaturePhoneCodeWithTheUpgradePopup() throws Exception {
        assertEquals(200, JobSupport.call(SessionManager.getInstance().getToken(), "POST", "api/featurePhone/provision",
                "{\"udid\":\"fp-1\",\"alias\":\"Grandpa\",\"avatar\":\"man\",\"phoneNumber\":\"2015550123\"}"));
        String code = server.outbox("2015550123").get(0).replaceAll("\\D", "");
        // the free plan's last slot is taken before the code is entered
        JobSupport.addPhone(USER, "phone-2", "Ben");
        FeaturePhoneVerifyCodeActivity verify = Robolectric.buildActivity(FeaturePhoneVerifyCodeActivity.class,
                new Intent(app, FeaturePhoneVerifyCodeActivity.class).putExtra("PHONE_NUMBER", "2015550123")
                        .putExtra("AVATAR_TYPE", AvatarType.man)).setup().get();
        ((EditText) verify.findViewById(R.id.txtVerificationCode)).setText(code);
        menu(verify, R.id.menu_add_featurephone_confirm_code_ok);
        JobSupport.until(() -> shown(R.string.upgrade_price_plan_popup_add_feature_phone));
        assertFalse(verify.isFinishing());
    }

    @Test
    public void freePlanBannerAndGateLeadToThePurchaseScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        View banner = main.findViewById(R.id.map_price_plan_bottom_container);
        assertTrue(banner.isShown());
        lastStarted();
        main.findViewById(R.id.price_plan_bottom_text_container).performClick();
        assertEquals(InAppPurchasesActivity.class.getName(), lastStarted().getComponent().getClassName());

        // locate is not in the free plan: the sheet's button offers the upgrade instead
        sheet(main).findViewById(R.id.phone_security_locate_text_view).performClick();
        assertTrue(shown(R.string.upgrade_price_plan_popup_locate_now));
        JobSupport.runNext(PricePlanUpgradeInfoIntentService.class);
        assertTrue(upgradeReported());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // the purchase screen opens over its parent, the main screen
        assertEquals(new HashSet<>(Arrays.asList(MainActivity.class.getName(), InAppPurchasesActivity.class.getName())),
                new HashSet<>(startedActivities()));

        // premium: the purchase entries lead to the plan-bought screen
        server.setPricePlan(USER, "premium");
        AccountDataManager.getInstance().requestRefresh();
        JobSupport.runNext(AccountInfoIntentService.class);
        assertEquals(InAppPurchasesSuccessActivity.class.getName(), InAppPurchasesActivity.createIntent(app).getComponent().getClassName());
    }

    // ------------------------------------------------------------ help, logs, debug

    @Test
    public void helpOpensSupportScreensAndRating() {
        MainActivity main = settingsTab();
        main.findViewById(R.id.settings_help_button).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        help.findViewById(R.id.help_knowledge_base_button).performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.help_contact_us_button).performClick();
        assertEquals(ContactZendeskActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.help_my_tickets_button).performClick();
        assertEquals(RequestActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.help_rate_the_app_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(help).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendLogsMailsTheLogFiles() throws Exception {
        MainActivity main = settingsTab();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        MenuItem sendLogs = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("Send Logs".equals(menu.getItem(i).getTitle())) {
                sendLogs = menu.getItem(i);
            }
        }
        ((MenuBuilder) menu).performItemAction(sendLogs, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.toString(), files.size() > 0 && new File(files.get(0).getPath()).length() > 0);
    }

    @Test
    public void debugSettingsApplyAtOnce() {
        JobSupport.runNext(MaestroIntentService.class);
        // opened from outside the app, as a debug shortcut or adb would
        Intent outside = new Intent().setClassName(app.getPackageName(), DebugActivity.class.getName());
        assertTrue(app.getPackageManager().resolveActivity(outside, 0).activityInfo.exported);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, outside).setup().get();
        drain();
        fix(40.4, -3.7, 10, 0);
        assertEquals(PostStatusIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // background location off: later fixes are not posted
        ((CheckBoxPreference) debug.findPreference("X-phonenear-background-location-updates-enabled")).setChecked(false);
        fix(40.41, -3.7, 10, 20);
        assertNull(shadowOf(app).getNextStartedService());

        ((CheckBoxPreference) debug.findPreference("X-phonenear-limbo-safezone-event-enabled")).setChecked(false);
        JobSupport.runNext(RefreshSafeZonesIntentService.class);
        assertFalse(LocationPreferences.isLimboSafeZoneEventEnabled());

        DevicePreferences.getPreferences().edit().putInt("X-phonenear-post-status-interval", 5).commit();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.interval);
    }

    // ------------------------------------------------------------ health checks, service notification

    @Test
    public void healthChecksAskForDeviceAdminAfterTheWellDoneDialog() {
        LocationPreferences.setShowWellDoneDialog(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationPreferences.isShowWellDoneDialog());
        assertEquals(app.getString(R.string.service_dialog_admin_permissions_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent admin = lastStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(ADMIN, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // admin granted, Wi-Fi off: back on the screen the checks go on to the Wi-Fi warning
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(ADMIN);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.service_dialog_wifi_turned_off_title), dialog().getTitleView().getText().toString());

        // the warning dismissed, a phone with its mobile data off gets the next warning
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+34600000001");
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.service_dialog_options_3g_off_title), dialog().getTitleView().getText().toString());
    }

    @Test
    public void serviceNotificationFollowsTheAdminRights() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(ADMIN));
        shadowOf(Looper.getMainLooper()).idle();
        Notification alert = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notification_service_admin_off), shadowOf(alert).getContentText());
        assertTrue((alert.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(alert.contentIntent).getSavedIntent().getAction());

        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(ADMIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.notification_service_running), shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        // without a session nothing is shown
        SessionManager.getInstance().setToken(null);
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(ADMIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    // ------------------------------------------------------------ background status posts

    @Test
    public void syncAlarmPostsStatusWithAFreshFix() throws Exception {
        JobSupport.runNext(MaestroIntentService.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(30 * 60 * 1000L, alarm.interval);
        drain();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // no recent fix yet: the post waits for a fresh one
        JobSupport.runNext(PostStatusIntentService.class);
        fix(40.41, -3.71, 12, 0);
        runAll(PostStatusIntentService.class);
        assertEquals(40.41, statusLatitude(), 1e-9);

        // within the interval neither a new background fix nor the alarm posts again
        fix(40.42, -3.72, 12, 20);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runAll(PostStatusIntentService.class);
        assertEquals(40.41, statusLatitude(), 1e-9);
    }

    // ------------------------------------------------------------ geofence area events

    @Test
    public void enteringAnAreaReachesTheFamilyAsAnAreaEvent() throws Exception {
        JobSupport.addPhone(USER, "phone-2", "Ben");
        inHomeArea();
        String pushes = pushesToBen();
        assertTrue(pushes, pushes.contains("\"type\":\"SafeZoneEvent\"") && pushes.contains("\"event\":\"IN\""));
    }

    @Test
    public void leavingAnAreaWaitsInLimboUntilItsAlarm() throws Exception {
        inHomeArea();
        JobSupport.addPhone(USER, "phone-2", "Ben");
        // out and back in before the limbo time: nothing is sent
        fix(40.43, -3.70, 10, 0);
        JobSupport.runNext(GeofencingTransitionsIntentService.class);
        fix(40.4168, -3.7038, 10, 0);
        JobSupport.runNext(GeofencingTransitionsIntentService.class);
        assertNull(LocationPreferences.getLimboSafeZoneEvent());
        // out for good: sent when the limbo alarm fires
        fix(40.43, -3.70, 10, 0);
        JobSupport.runNext(GeofencingTransitionsIntentService.class);
        assertEquals("", pushesToBen());
        ShadowAlarmManager.ScheduledAlarm limbo = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        limbo.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        JobSupport.runNext(PostPersistedNotificationsIntentService.class);
        String pushes = pushesToBen();
        assertTrue(pushes, pushes.contains("\"event\":\"OUT\""));
    }

    // ------------------------------------------------------------ helpers

    private static final String USER = "anna@family.example";
    private static final ComponentName ADMIN = new ComponentName("com.zalrevo.phonenear.android.familysafety", AdminPermissionsManager.class.getName());

    private void drain() {
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    private void runAll(Class<?> type) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        assertFalse(type.getSimpleName() + " was not started", started.isEmpty());
        for (Intent intent : started) {
            JobSupport.runService(intent);
        }
    }

    private List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private Intent lastStarted() {
        Intent last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = intent;
        }
        return last;
    }

    private boolean shown(int content) {
        String text = app.getString(content);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing() && ((MaterialDialog) dialog).getContentView() != null
                    && text.equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** This phone's card in the map's device sheet, opened as a tap on its avatar does. */
    private View sheet(MainActivity main) {
        ListView avatars = (ListView) main.findViewById(R.id.map_device_avatars_list_view);
        avatars.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((RecyclerView) main.findViewById(R.id.map_device_detail_recycler_view)).getChildAt(0);
    }

    /** A fix the phone's LocationManager reports, taken minutesLater from now. */
    private Location fix(double latitude, double longitude, float accuracy, int minutesLater) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() + minutesLater * 60000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + minutesLater * 60000000000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    private double statusLatitude() throws Exception {
        String account = JobSupport.get(SessionManager.getInstance().getToken(), "api/account");
        return new JsonParser().parse(account).getAsJsonObject().getAsJsonArray("devices").get(0).getAsJsonObject()
                .getAsJsonObject("status").getAsJsonObject("location").get("latitude").getAsDouble();
    }

    /** A Home area from the family; this phone gets it with its account and is found inside it. */
    private void inHomeArea() throws Exception {
        assertEquals(200, JobSupport.call(SessionManager.getInstance().getToken(), "POST", "api/safezone",
                "{\"id\":\"z1\",\"name\":\"Home\",\"location\":{\"latitude\":40.4168,\"longitude\":-3.7038},\"circleRadius\":150}"));
        AccountDataManager.getInstance().requestRefresh();
        JobSupport.runNext(AccountInfoIntentService.class);
        JobSupport.runNext(RefreshSafeZonesIntentService.class);
        fix(40.4170, -3.7040, 10, 0);
        JobSupport.runNext(GeofencingTransitionsIntentService.class);
        // still inside after the limbo time: DWELL sends the IN
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationPreferences.getLimboSafeZoneTime()));
        JobSupport.runNext(GeofencingTransitionsIntentService.class);
        JobSupport.runNext(PostPersistedNotificationsIntentService.class);
        assertEquals(0, NotificationStore.countNotifications());
    }

    /** Whether the server answered an upgrade-popup report (the app's HTTP log shows it). */
    private static boolean upgradeReported() {
        return ShadowLog.getLogsForTag("OkHttp").stream().anyMatch(
                log -> log.msg.startsWith("<-- 200") && log.msg.contains("api/subscription/upgradePopup"));
    }

    private String pushesToBen() {
        return String.join("\n", server.takePushes("gcm-phone-2"));
    }

    private MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // the health-check dialogs of onResume are not part of these jobs
        ShadowDialog.reset();
        drain();
        return main;
    }

    private static void menu(Activity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void password(String password) {
        dialog().getInputEditText().setText(password);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Intent intent) {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
