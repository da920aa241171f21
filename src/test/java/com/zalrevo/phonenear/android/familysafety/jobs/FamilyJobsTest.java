package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mypopsy.widget.FloatingSearchView;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.AreaManagementActivity;
import com.zalrevo.phonenear.android.familysafety.activities.FamilyHistoryActivity;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.FeaturePhoneVerifyCodeActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteContactActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.AreaNameAdapter;
import com.zalrevo.phonenear.android.familysafety.adapters.DeviceInfoAdapter;
import com.zalrevo.phonenear.android.familysafety.intentservices.AccountInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.SmsSendIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.map.MapManager;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.AreaFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.FamilyFragment;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.MapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import server.FamilySafetyServer;

/**
 * The family jobs from their screens: the map with its device sheet, the family list, areas,
 * invitations (smartphone, feature phone, pending ones) and the family history.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    private static final String USER = "ana@family.example";
    private static final String PHONE = "2015550123";

    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        server = JobSupport.startServer();
    }

    @After
    public void tearDown() {
        JobSupport.stopServer(server);
    }

    @Test
    public void mapShowsDevicesAreasAndTheSheetWithTheDeviceHistory() throws Exception {
        locate();
        JobSupport.signIn(server, USER, "Ana");
        String ben = JobSupport.addPhone(USER, "phone-2", "Ben");
        post(ben, "Status", "{\"location\":{\"latitude\":40.42,\"longitude\":-3.70,\"accuracy\":20}}", 0);
        post(token(), "CheckInEvent", "{\"address\":\"Sol\"}", 0);
        assertEquals(200, JobSupport.call(token(), "POST", "api/safezone",
                "{\"id\":\"z1\",\"name\":\"Home\",\"location\":{\"latitude\":40.4168,\"longitude\":-3.7038},\"circleRadius\":150}"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        MapFragment map = fragment(main, MapFragment.class);
        MapManager manager = ReflectionHelpers.getField(map, "mapManager");
        assertEquals(2, ReflectionHelpers.<Map<?, ?>>getField(manager, "deviceMarkers").size());
        assertEquals(1, ReflectionHelpers.<Map<?, ?>>getField(manager, "safeZoneMarkers").size());

        ListView avatars = (ListView) map.getView().findViewById(R.id.map_device_avatars_list_view);
        avatars.performItemClick(avatars.getChildAt(0), 0, 0);
        final RecyclerView sheet = (RecyclerView) map.getView().findViewById(R.id.map_device_detail_recycler_view);
        JobSupport.until(() -> sheet.getAdapter() != null && sheet.getAdapter().getItemCount() == 3);
        assertEquals(JobSupport.udid(), ((DeviceInfoAdapter) sheet.getAdapter()).getDeviceInfo().getUdid());
    }

    @Test
    public void familyListRefreshesTheAccountOnSwipe() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        FamilyFragment family = fragment(main, FamilyFragment.class);
        ListView list = (ListView) family.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount() - 1);

        JobSupport.addPhone(USER, "phone-2", "Ben");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) family.getView().findViewById(R.id.list_swipe_refresh_layout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        JobSupport.runNext(AccountInfoIntentService.class);
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void areaIsCreatedEditedAndDeleted() throws Exception {
        locate();
        String gcm = JobSupport.signIn(server, USER, "Ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AreaFragment areas = fragment(main, AreaFragment.class);
        ReflectionHelpers.<android.view.View>getField(areas, "footerView").findViewById(R.id.cell_area_add_button).performClick();

        AreaManagementActivity create = JobSupport.startNext(main, AreaManagementActivity.class);
        ((FloatingSearchView) create.findViewById(R.id.area_management_name_search_view)).setText("School");
        // typed with its capital, the name is still suggested
        assertEquals(1, ReflectionHelpers.<AreaNameAdapter>getField(create, "searchSuggestionAdapter").getItemCount());
        clickMenu(create, R.id.menu_area_save);
        JobSupport.until(create::isFinishing);
        JobSupport.deliverPushes(server, gcm);
        final ListView list = (ListView) areas.getView().findViewById(R.id.list);
        JobSupport.until(() -> list.getAdapter().getCount() == 2);
        String id = AccountDataManager.getInstance().getSafeZones().get(0).getId();

        list.performItemClick(list.getChildAt(0), 0, 0);
        AreaManagementActivity editor = JobSupport.startNext(main, AreaManagementActivity.class);
        ((FloatingSearchView) editor.findViewById(R.id.area_management_name_search_view)).setText("College");
        clickMenu(editor, R.id.menu_area_save);
        JobSupport.until(editor::isFinishing);
        assertTrue(JobSupport.get(token(), "api/account").contains("\"name\":\"College\""));

        server.setPricePlan(USER, "premium");
        JobSupport.locate(41.39, 2.17); // a second area, away from the first
        clickShown(ReflectionHelpers.getField(areas, "footerView"), R.id.cell_area_add_button);
        AreaManagementActivity second = JobSupport.startNext(main, AreaManagementActivity.class);
        ((FloatingSearchView) second.findViewById(R.id.area_management_name_search_view)).setText("Work");
        clickMenu(second, R.id.menu_area_save);
        JobSupport.until(second::isFinishing);

        AreaManagementActivity remover = Robolectric.buildActivity(AreaManagementActivity.class, editor.getIntent()).setup().get();
        remover.findViewById(R.id.area_management_fab_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        JobSupport.until(remover::isFinishing);
        String account = JobSupport.get(token(), "api/account");
        assertTrue(account.contains("\"name\":\"Work\"") && !account.contains("College"));
        assertNull(AccountDataManager.getInstance().getSafeZoneById(id));
    }

    @Test
    public void secondAreaOnTheFreePlanOpensTheUpgradePopup() throws Exception {
        locate();
        JobSupport.signIn(server, USER, "Ana");
        assertEquals(200, JobSupport.call(token(), "POST", "api/safezone",
                "{\"id\":\"z1\",\"name\":\"Home\",\"location\":{\"latitude\":10,\"longitude\":10},\"circleRadius\":150}"));
        AreaManagementActivity create = Robolectric.buildActivity(AreaManagementActivity.class).setup().get();
        ((FloatingSearchView) create.findViewById(R.id.area_management_name_search_view)).setText("School");
        clickMenu(create, R.id.menu_area_save);
        JobSupport.until(() -> shows(R.string.upgrade_price_plan_popup_add_safe_zone));
        assertTrue(!create.isFinishing());
    }

    @Test
    public void smartphoneInvitationIsSentAndThePhoneTextsTheCode() throws Exception {
        JobSupport.emptyAddressBook();
        server.setSmsEnabled(false);
        JobSupport.signIn(server, USER, "Ana");
        server.setPricePlan(USER, "premium");
        JobSupport.call(token(), "POST", "api/invite/create", "[{\"id\":\"i1\",\"name\":\"Carla\",\"phoneNumber\":\"2015550188\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        FamilyFragment family = fragment(main, FamilyFragment.class);
        // the second invitation, through the add button of the list's footer
        clickShown(ReflectionHelpers.getField(family, "footerView"), R.id.cell_family_device_add_button);
        InviteContactActivity contacts = JobSupport.startNext(main, InviteContactActivity.class);
        contacts.findViewById(R.id.invite_contact_add_manually_button).performClick();

        InviteActivity invite = JobSupport.startNext(contacts, InviteActivity.class);
        ((EditText) invite.findViewById(R.id.view_invite_alias_edit_text)).setText("Ben");
        ((EditText) invite.findViewById(R.id.view_phone_number_phone_number_edit_text)).setText(PHONE);
        clickMenu(invite, R.id.menu_invite_send);
        JobSupport.until(() -> shows(R.string.invite_response_success));
        String code = JobSupport.get(token(), "api/account").replaceAll("(?s).*\"confirmationCode\":\"([^\"]+)\".*", "$1");
        // a phone with a SIM: Robolectric's default SmsManager would ask a missing SMS service for it
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        JobSupport.runNext(SmsSendIntentService.class);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(PHONE, sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains(code));
    }

    @Test
    public void invitationOfANumberAlreadyInTheFamilyIsRejected() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        JobSupport.call(token(), "POST", "api/invite/create", "[{\"id\":\"i1\",\"name\":\"Ben\",\"phoneNumber\":\"" + PHONE + "\"}]");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ((EditText) invite.findViewById(R.id.view_invite_alias_edit_text)).setText("Benjamin");
        ((EditText) invite.findViewById(R.id.view_phone_number_phone_number_edit_text)).setText(PHONE);
        clickMenu(invite, R.id.menu_invite_send);
        JobSupport.until(() -> shows(R.string.invite_rejected_phone_number_duplicate));
    }

    @Test
    public void featurePhoneIsAddedWithTheCodeItWasSent() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(R.id.add_new_phone_featurephone_button).performClick();
        ((EditText) invite.findViewById(R.id.view_invite_alias_edit_text)).setText("Grandpa");
        ((EditText) invite.findViewById(R.id.view_phone_number_phone_number_edit_text)).setText(PHONE);
        clickMenu(invite, R.id.menu_invite_send);
        FeaturePhoneVerifyCodeActivity verify = JobSupport.startNext(invite, FeaturePhoneVerifyCodeActivity.class);
        String sms = server.outbox(PHONE).get(0);
        ((EditText) verify.findViewById(R.id.txtVerificationCode)).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        clickMenu(verify, R.id.menu_add_featurephone_confirm_code_ok);
        JobSupport.until(verify::isFinishing);
        assertTrue(JobSupport.get(token(), "api/account").contains("\"confirmationStatus\":\"CONFIRMED\""));
    }

    @Test
    public void pendingFeaturePhoneRefusesAWrongCode() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        assertEquals(200, JobSupport.call(token(), "POST", "api/featurePhone/provision",
                "{\"udid\":\"fp-1\",\"alias\":\"Grandpa\",\"avatar\":\"man\",\"phoneNumber\":\"" + PHONE + "\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        ListView list = (ListView) fragment(main, FamilyFragment.class).getView().findViewById(R.id.list);
        int pending = 1; // the list is sorted by name: Ana, then Grandpa
        list.performItemClick(list.getChildAt(pending), pending, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.invitation_code_resend_button).performClick();

        FeaturePhoneVerifyCodeActivity verify = JobSupport.startNext(main, FeaturePhoneVerifyCodeActivity.class);
        ((EditText) verify.findViewById(R.id.txtVerificationCode)).setText("000000x");
        clickMenu(verify, R.id.menu_add_featurephone_confirm_code_ok);
        JobSupport.until(() -> shows(R.string.error_invalid_verification_code));
        assertTrue(!verify.isFinishing());
    }

    @Test
    public void pendingInvitationIsResentThenRemoved() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        JobSupport.call(token(), "POST", "api/invite/create", "[{\"id\":\"i1\",\"name\":\"Ben\",\"phoneNumber\":\"" + PHONE + "\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobSupport.runNext(AccountInfoIntentService.class);
        ListView list = (ListView) fragment(main, FamilyFragment.class).getView().findViewById(R.id.list);
        int pending = 1; // the list is sorted by name: Ana, then Ben

        list.performItemClick(list.getChildAt(pending), pending, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.invitation_code_resend_button).performClick();
        JobSupport.until(() -> app.getString(R.string.invitation_popup_resend_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.outbox(PHONE).size());

        list.performItemClick(list.getChildAt(pending), pending, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.invitation_code_remove_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        JobSupport.until(() -> AccountDataManager.getInstance().getDevices().size() == 1);
        assertTrue(!JobSupport.get(token(), "api/account").contains("Ben"));
    }

    @Test
    public void familyHistoryKeepsAlertsCheckInsAndAreaEventsGroupedByDay() throws Exception {
        JobSupport.signIn(server, USER, "Ana");
        post(token(), "CheckInEvent", "{\"address\":\"Sol\"}", 0);
        post(token(), "GenericAlert", "{}", 0);
        post(token(), "PanicAlertEvent", "{}", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        clickMenu(main, R.id.menu_family_activity);

        FamilyHistoryActivity history = JobSupport.startNext(main, FamilyHistoryActivity.class);
        final RecyclerView events = (RecyclerView) history.findViewById(R.id.family_history_recycler_view);
        JobSupport.until(() -> events.getAdapter() != null);
        assertEquals(4, events.getAdapter().getItemCount());
    }

    private static String token() {
        return SessionManager.getInstance().getToken();
    }

    /** Posts a notification of this type as the phone with this token would, dated daysAgo. */
    private static void post(String token, String type, String data, int daysAgo) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        assertEquals(200, JobSupport.call(token, "POST", "api/postNotification",
                "{\"type\":\"" + type + "\",\"date\":\"" + date + "\",\"doNotify\":false,\"data\":" + data + "}"));
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private void locate() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static void clickShown(android.view.View parent, int id) {
        assertTrue(parent.findViewById(id).isShown());
        parent.findViewById(id).performClick();
    }

    private static void clickMenu(Activity activity, int itemId) {
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(int message) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && JobSupport.dialogTexts().contains(app.getString(message));
    }
}
