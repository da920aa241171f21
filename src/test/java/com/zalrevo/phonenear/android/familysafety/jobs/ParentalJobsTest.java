package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.applock.PeriodChecker;
import com.zalrevo.phonenear.android.familysafety.applock.TimeSync;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols.ParentalControlsManagementActivity;
import com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols.ParentalControlsWhitListContactsActivity;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.intentservices.AccountInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.MaestroIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.CallNotifyIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.ParentalControlIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.services.AppLockService;
import com.zalrevo.phonenear.android.familysafety.services.CallBlockService;
import com.zalrevo.phonenear.android.familysafety.services.LockViewService;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.ParentalControlsFragment;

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
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import server.FamilySafetyServer;

/**
 * Parental controls: this phone's user sets the apps, periods and allowed callers of a child's
 * phone (signed in through the server's HTTP API); in the last two tests this phone is the child's
 * and enforces what the parent's phone set.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalJobsTest {

    private static final String USER = "eva@family.example";
    private static final String MUM = "+34600000001";

    /** The phone's telecom service, counting the calls it ends. */
    @Implements(TelecomManager.class)
    public static class EndingTelecom extends ShadowTelecomManager {
        /**
         * Counts every endCall made while this shadow is active. Only the test that reads it
         * resets it.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            // Returning true reports the call as ended.
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which is stopped in tearDown.
        server = JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopServer(server);
    }

    @Test
    public void parentSetsBlockedAppsAndPeriodsOfTheChildPhone() throws Exception {
        JobSupport.signIn(server, USER, "Eva");
        server.setPricePlan(USER, "premium");
        String child = JobSupport.addPhone(USER, "phone-2", "Leo");
        ParentalControlsFragment tab = parentalTab();
        ListView devices = (ListView) tab.getView().findViewById(R.id.list);
        // The search starts at row 1, so row 0 is never taken as phone-2.
        JobSupport.until(() -> devices.getCount() == 3);
        int position = 1;
        while (!"phone-2".equals(((DeviceInfo) devices.getItemAtPosition(position)).getUdid())) {
            position++;
        }
        devices.performItemClick(null, position, 0);
        ParentalControlsManagementActivity screen = JobSupport.startNext(tab.getActivity(), ParentalControlsManagementActivity.class);
        // Waits until phone-2's app whitelist is loaded into the manager before the first click.
        JobSupport.until(() -> WhiteListManager.getInstance().getApps("phone-2") != null);

        click(screen, R.id.apps_control_item);
        click(screen, R.id.parental_controls_manage_apps_restriction_switch);
        enterPassword(JobSupport.PASSWORD);
        // Reads with the child's token, so it checks what the child's phone would fetch.
        JobSupport.until(() -> list(child, "phone-2", "apps").contains("\"enabled\":true"));
        click(screen, R.id.parental_controls_manage_apps_block_apps_container);
        click(screen, R.id.parental_controls_block_mode_block_periodically_container);
        RecyclerView periods = (RecyclerView) screen.findViewById(R.id.parental_controls_block_periodically_recycler_view);
        // The adapter count alone is not enough: rows must also be laid out, or
        // findViewHolderForAdapterPosition returns null.
        JobSupport.until(() -> periods.getAdapter().getItemCount() == 6 && periods.getChildCount() == 6);
        periods.findViewHolderForAdapterPosition(1).itemView.performClick();
        JobSupport.until(() -> list(child, "phone-2", "apps").contains("\"enabledPeriods\":[{\"id\":"));
        // the saved change rebinds the list: its rows are back after a layout pass
        JobSupport.until(() -> periods.findViewHolderForAdapterPosition(1) != null);
        // at least one period has to stay selected
        periods.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The refusal shows up as the first dialog text, and the period stays selected.
        assertEquals(app.getString(R.string.parental_controls_period_dialog_empty_period_selection),
                JobSupport.dialogTexts().get(0));
        periods.findViewHolderForAdapterPosition(4).itemView.performClick();
        JobSupport.until(() -> screen.findViewById(R.id.period_time_saturday_item) != null);
        click(screen, R.id.period_time_saturday_item);
        screen.onBackPressed();

        // Matches "saturday" saved directly after "friday" in the days list.
        JobSupport.until(() -> list(child, "phone-2", "apps").contains("\"friday\",\"saturday\"]"));
        String apps = list(child, "phone-2", "apps");
        assertTrue(apps, apps.contains("\"blockMode\":\"BLOCK_ALL_PERIODICALLY\""));
        // Takes the push queued for phone-2's registration.
        assertTrue(server.takePushes("gcm-phone-2").toString().contains("WhiteListAppsUpdate"));
    }

    @Test
    public void freePlanLocksTheTabAndTheServerRefusesChanges() throws Exception {
        JobSupport.signIn(server, USER, "Eva");
        JobSupport.addPhone(USER, "phone-3", "Leo");
        ParentalControlsFragment tab = parentalTab();
        // On the free plan the device list is hidden and only the premium button leads on.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.parental_controls_list_container).getVisibility());
        tab.getView().findViewById(R.id.premium_button).performClick();
        assertEquals(InAppPurchasesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the controls screen opened by its intent: the server refuses the change with 602
        ParentalControlsManagementActivity screen = Robolectric.buildActivity(ParentalControlsManagementActivity.class,
                new Intent(app, ParentalControlsManagementActivity.class).putExtra("EXTRA_DEVICE_UDID", "phone-3")).setup().get();
        JobSupport.until(() -> WhiteListManager.getInstance().getApps("phone-3") != null);
        click(screen, R.id.apps_control_item);
        CompoundButton restriction = (CompoundButton) screen.findViewById(R.id.parental_controls_manage_apps_restriction_switch);
        restriction.performClick();
        // A wrong password first: its error dialog has to be dismissed before the prompt can be
        // answered again.
        enterPassword("wrong");
        JobSupport.until(() -> JobSupport.dialogTexts().contains(app.getString(R.string.password_dialog_password_invalid)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        enterPassword(JobSupport.PASSWORD);
        JobSupport.until(() -> JobSupport.dialogTexts().contains(app.getString(R.string.error_subscription_feature_not_allowed)));
        // The switch stays off once the server refuses the change.
        assertFalse(restriction.isChecked());
    }

    @Test
    public void parentAllowsOnlyChosenContactsToCallTheChild() throws Exception {
        JobSupport.addressBook("Mum", MUM);
        JobSupport.signIn(server, USER, "Eva");
        server.setPricePlan(USER, "premium");
        String child = JobSupport.addPhone(USER, "phone-4", "Leo");
        // Refreshes the account, then runs the service that the refresh starts, before the screen
        // opens.
        AccountDataManager.getInstance().requestRefresh();
        JobSupport.runNext(AccountInfoIntentService.class);
        ParentalControlsManagementActivity screen = Robolectric.buildActivity(ParentalControlsManagementActivity.class,
                new Intent(app, ParentalControlsManagementActivity.class).putExtra("EXTRA_DEVICE_UDID", "phone-4")).setup().get();
        JobSupport.until(() -> WhiteListManager.getInstance().getContacts("phone-4") != null);

        click(screen, R.id.calls_control_item);
        click(screen, R.id.parental_controls_manage_calls_restriction_switch);
        enterPassword(JobSupport.PASSWORD);
        JobSupport.until(() -> list(child, "phone-4", "contacts").contains("\"enabled\":true"));
        click(screen, R.id.parental_controls_manage_calls_add_contact_button);
        ParentalControlsWhitListContactsActivity picker = JobSupport.startNext(screen, ParentalControlsWhitListContactsActivity.class);
        click(picker, R.id.parental_controls_contacts_add_button);
        // Pressing add with nothing selected is refused at once, even before the address book has
        // loaded.
        assertEquals(app.getString(R.string.parental_controls_contacts_no_contacts_selected), JobSupport.dialogTexts().get(0));
        JobSupport.until(() -> JobSupport.texts(picker.findViewById(R.id.fragment_container)).contains(MUM));
        RecyclerView book = (RecyclerView) picker.findViewById(R.id.contacts_list_recycler_view);
        // Row 0 is Mum, the only entry in the address book.
        book.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(picker, R.id.parental_controls_contacts_add_button);
        // The picker closes as soon as a contact has been added.
        assertTrue(picker.isFinishing());

        JobSupport.until(() -> list(child, "phone-4", "contacts").contains(MUM));
        RecyclerView allowed = (RecyclerView) screen.findViewById(R.id.parental_controls_manage_calls_contacts_recycler_view);
        JobSupport.until(() -> allowed.getChildCount() == 1);
        ((SwipeLayout) allowed.getChildAt(0)).getSurfaceView().performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        JobSupport.until(() -> !list(child, "phone-4", "contacts").contains(MUM));
        assertTrue(server.takePushes("gcm-phone-4").toString().contains("WhiteListContactsUpdate"));
    }

    @Test
    public void childPhoneCoversAnAppDuringABlockedPeriod() throws Exception {
        String me = JobSupport.signIn(server, USER, "Leo");
        server.setPricePlan(USER, "premium");
        String parent = JobSupport.addPhone(USER, "phone-5", "Eva");
        installGame();
        JobSupport.runNext(MaestroIntentService.class);
        JobSupport.runNext(ParentalControlIntentService.class);

        // The parent's token acts on this phone's own udid.
        String pc = "api/v2/parentalcontrol/devices/" + JobSupport.udid() + "/apps/whitelist/";
        // The id of the second period in the list, which the later calls change.
        long night = new JsonParser().parse(JobSupport.get(parent, pc + "list")).getAsJsonObject()
                .getAsJsonArray("periods").get(1).getAsJsonObject().get("id").getAsLong();
        assertEquals(200, JobSupport.call(parent, "POST", pc + "status/update", "enabled=true"));
        assertEquals(200, JobSupport.call(parent, "POST", pc + "blockmode/update", "mode=BLOCK_ALL_PERIODICALLY"));
        assertEquals(200, JobSupport.call(parent, "POST", pc + "blocktime/periods/status/" + night, "enabled=true"));
        // the whole of tomorrow is blocked: the game stays usable today
        assertEquals(200, JobSupport.call(parent, "POST", pc + "blocktime/periods/update/" + night, wholeDay(1)));
        JobSupport.deliverPushes(server, me);
        JobSupport.runNext(ParentalControlIntentService.class);
        JobSupport.runNext(AppLockService.class);
        // No service is started, so nothing covers the game while only tomorrow is blocked.
        assertNull(shadowOf(app).getNextStartedService());

        assertEquals(200, JobSupport.call(parent, "POST", pc + "blocktime/periods/update/" + night, wholeDay(0)));
        JobSupport.deliverPushes(server, me);
        JobSupport.runNext(ParentalControlIntentService.class);
        JobSupport.runNext(AppLockService.class);
        JobSupport.runNext(LockViewService.class);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // Exactly one overlay view covers the game.
        assertEquals(1, windows.getViews().size());
    }

    @Test
    @Config(shadows = EndingTelecom.class)
    public void childPhoneEndsCallsFromNumbersNotAllowed() throws Exception {
        // The counter is static and stays in place across tests in the same JVM, so it is reset
        // before any call rings.
        EndingTelecom.ended = 0;
        String me = JobSupport.signIn(server, USER, "Leo");
        server.setPricePlan(USER, "premium");
        String parent = JobSupport.addPhone(USER, "phone-6", "Eva");
        JobSupport.runNext(MaestroIntentService.class);
        JobSupport.runNext(CallBlockService.class);

        String pc = "api/v2/parentalcontrol/devices/" + JobSupport.udid() + "/contacts/whitelist/";
        assertEquals(200, JobSupport.call(parent, "POST", pc + "add/bulk", "[{\"name\":\"Mum\",\"phoneNumber\":\"" + MUM + "\"}]"));
        assertEquals(200, JobSupport.call(parent, "POST", pc + "status/update", "enabled=true"));
        JobSupport.deliverPushes(server, me);
        JobSupport.runNext(ParentalControlIntentService.class);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, MUM);
        // Neither the whitelisted number nor "112" may be ended; both ring before the count is
        // checked.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "112");
        assertEquals(0, EndingTelecom.ended);
        // A number outside the whitelist is ended exactly once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+34600000009");
        assertEquals(1, EndingTelecom.ended);
        // The notify service posts one notification for the ended call.
        JobSupport.runNext(CallNotifyIntentService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void timeZoneBroadcastWithTheZoneUnchangedLeavesTheAppLockClock() throws Exception {
        // The default zone is global to the JVM, so it is kept here and restored in finally, even
        // when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            JobSupport.signIn(server, USER, "Leo");
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            // Allows up to 1000 ms of drift, because the two clocks are read one after the other.
            assertEquals(TimeSync.getCurrentTimeMillis(), new PeriodChecker(app).getAdjustedTime(), 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aPeriodBegunYesterdayBlocksInAWeekThatBeganToday() {
        // The locale and zone are global to the JVM and are restored in finally.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // noon here, in a week that begins today
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // The weekday is formatted only after the zone above is set, so "today" is the local day
        // at noon there. "EEE" in the US locale gives, for example, "Fri", which becomes the fw
        // value "fri" and makes the week begin today. Worked example for the zone: at 09:xx UTC
        // the zone is GMT+3, so local time is 12:xx; the UTC hours 0 to 23 map to GMT+12 down to
        // GMT-11.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + new SimpleDateFormat("EEE", Locale.US).format(new Date()).toLowerCase(Locale.US)));
        try {
            // String.replace changes both "00:00" strings, so the period runs from 13:00 yesterday
            // to 13:00 today. At noon today that is inside the period, even though the period
            // started before the week that begins today.
            WhiteListPeriod sinceYesterday = new Gson().fromJson(wholeDay(-1).replace("00:00", "13:00"), WhiteListPeriod.class);
            assertTrue(new PeriodChecker(app).isInPeriod(sinceYesterday));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    /** A period body covering the whole of the day that is days from today. */
    private static String wholeDay(int days) {
        // The long literal makes the product a long. For days = 1 the offset is +86,400,000 ms.
        // The day name comes from the default zone, so that zone has to be set before this is
        // called.
        String day = new SimpleDateFormat("EEEE", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
        // A start equal to the end, both at 00:00, is the form these tests use for a period that
        // covers the whole day.
        return "{\"name\":\"Night\",\"days\":[\"" + day.toLowerCase(Locale.US) + "\"],\"startTime\":\"00:00\",\"endTime\":\"00:00\"}";
    }

    /** The whitelist (apps or contacts) of the child's phone as the child reads it. */
    private static String list(String token, String udid, String list) {
        try {
            return JobSupport.get(token, "api/v2/parentalcontrol/devices/" + udid + "/" + list + "/whitelist/list");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Opens MainActivity, loads the account, and moves to page 2. Idling lets the pager attach its
     * fragments. Throws if no parental controls fragment is attached.
     */
    private ParentalControlsFragment parentalTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ParentalControlsFragment) {
                return (ParentalControlsFragment) fragment;
            }
        }
        throw new AssertionError("no parental controls tab");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the password into the password prompt and confirms it. */
    private static void enterPassword(String password) {
        // Precondition: the password prompt is the most recent dialog.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getInputEditText().setText(password);
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game with a launcher icon, in front for the last few seconds, with usage access granted. */
    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = "com.game";
        game.applicationInfo.name = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.game";
        launcher.activityInfo.name = "com.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        long now = System.currentTimeMillis();
        // The game's usage runs from 5 s ago to 60 s ahead, last used now, so it counts as the app
        // in front.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.game")
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());
        // Grants this app usage access under its own uid, so it can read the stats above.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }
}
