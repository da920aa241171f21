package com.zalrevo.phonenear.android.familysafety.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.AvatarsActivity;
import com.zalrevo.phonenear.android.familysafety.activities.ImageCropActivity;
import com.zalrevo.phonenear.android.familysafety.activities.MainActivity;
import com.zalrevo.phonenear.android.familysafety.activities.RegisterDeviceActivity;
import com.zalrevo.phonenear.android.familysafety.activities.WelcomeActivity;
import com.zalrevo.phonenear.android.familysafety.activities.auth.LoginOAuthActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunCreateAreaActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunCreateAreaInfoActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunInviteContactsActivity;
import com.zalrevo.phonenear.android.familysafety.activities.firstrun.FirstRunInviteInfoActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteConfirmCodeActivity;
import com.zalrevo.phonenear.android.familysafety.activities.registeruser.RegisterUserActivity;
import com.zalrevo.phonenear.android.familysafety.activities.registeruser.RegisterUserAskNumberActivity;
import com.zalrevo.phonenear.android.familysafety.activities.registeruser.RegisterUserConfirmNumberActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.AvatarType;
import com.zalrevo.phonenear.android.familysafety.intentservices.RegisterIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.authentication.LoginIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import server.FamilySafetyServer;

/**
 * Onboarding of a fresh install, from the welcome screen: username check, OAuth login, user
 * registration with phone confirmation, joining by invitation code, registering this device and
 * the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    /**
     * An e-mail username, which the welcome screen passes on as typed apart from trimming.
     */
    private static final String USER = "anna@family.example";

    private final Application app = RuntimeEnvironment.getApplication();
    private FamilySafetyServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and a reset of the app's static state.
        server = JobSupport.startServer();
    }

    @After
    public void tearDown() {
        // Runs even after a failure, so the port is free for the next test.
        JobSupport.stopServer(server);
    }

    private WelcomeActivity welcomeWith(String username) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Continue stays disabled until a username is typed.
        assertFalse(welcome.findViewById(R.id.welcome_continue_button).isEnabled());
        ((EditText) welcome.findViewById(R.id.welcome_username_edit_text)).setText(username);
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        return welcome;
    }

    @Test
    public void welcomeSendsKnownUsernameToLogin() throws Exception {
        server.createUser(USER, "Anna", JobSupport.PASSWORD);

        // The spaces around the name check trimming. Login must receive USER without them.
        LoginOAuthActivity login = JobSupport.startNext(welcomeWith(" " + USER + " "), LoginOAuthActivity.class);

        assertEquals(USER, login.getIntent().getStringExtra("username"));
    }

    @Test
    public void phoneNumberTypedAsShownSignsIn() throws Exception {
        // The account is stored as digits only. The test passes only if the welcome screen turns
        // "+34 612 34 56 78" into a username the server signs in, since oauthRedirect asserts the
        // redirect.
        server.createUser("34612345678", "Anna", JobSupport.PASSWORD);

        LoginOAuthActivity login = JobSupport.startNext(welcomeWith("+34 612 34 56 78"), LoginOAuthActivity.class);

        String redirect = JobSupport.oauthRedirect(login.getIntent().getStringExtra("username"), JobSupport.PASSWORD);
        assertNotNull(Uri.parse(redirect).getQueryParameter("code"));
    }

    @Test
    public void welcomeSendsUnknownUsernameToRegistration() throws Exception {
        RegisterUserActivity register = JobSupport.startNext(welcomeWith("+12025550123"), RegisterUserActivity.class);

        // An unknown number reaches registration exactly as typed, plus sign included.
        assertEquals("+12025550123", register.getIntent().getStringExtra("username"));
    }

    @Test
    public void oauthLoginOfNewDeviceOpensDeviceRegistration() throws Exception {
        server.createUser(USER, "Anna", JobSupport.PASSWORD);
        LoginOAuthActivity login = Robolectric.buildActivity(LoginOAuthActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.login_oauth_webview);
        // The WebView starts on the sign-in page.
        assertEquals(login.getString(R.string.OAUTH_LOGIN_URL), shadowOf(webView).getLastLoadedUrl());

        String redirect = JobSupport.oauthRedirect(USER, JobSupport.PASSWORD);
        // true means the app takes over the redirect instead of loading it, and starts the login
        // service.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        JobSupport.runNext(LoginIntentService.class);

        JobSupport.startNext(login, RegisterDeviceActivity.class);
        // The login screen closes, so back does not return to it.
        assertTrue(login.isFinishing());
        // Signed in but no device registered yet, which is why registration opens.
        assertNull(AccountDataManager.getInstance().getCurrentDevice());
    }

    @Test
    public void oauthLoginWithRejectedCodeShowsErrorInsteadOfThePage() throws Exception {
        LoginOAuthActivity login = Robolectric.buildActivity(LoginOAuthActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.login_oauth_webview);

        // "stale" is a code the server never issued. The host and port are those of PORT.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8089/oauth/done?code=stale&state=s");
        JobSupport.runNext(LoginIntentService.class);

        assertTrue(JobSupport.dialogTexts().contains(login.getString(R.string.error_forbidden)));
        // The page is hidden behind the error.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // No token is kept after a rejected code.
        assertNull(SessionManager.getInstance().getToken());
    }

    @Test
    public void oauthLoginOfRegisteredDeviceRegistersAgainAndOpensMain() throws Exception {
        JobSupport.signIn(server, USER, "Anna");
        SessionManager.getInstance().setToken(null); // signed out; the family still has this phone
        LoginOAuthActivity login = Robolectric.buildActivity(LoginOAuthActivity.class).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.login_oauth_webview);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, JobSupport.oauthRedirect(USER, JobSupport.PASSWORD));
        JobSupport.runNext(LoginIntentService.class);
        // Device registration runs again by itself, with no registration screen.
        JobSupport.runNext(RegisterIntentService.class);

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().isSessionValid());
    }

    @Test
    public void registrationConfirmsPhoneNumberWithCodeFromServer() throws Exception {
        RegisterUserActivity register = JobSupport.startNext(welcomeWith("+12025550123"), RegisterUserActivity.class);
        ((EditText) register.findViewById(R.id.register_user_name_edit_text)).setText("The Smiths");
        ((EditText) register.findViewById(R.id.register_user_password_edit_text)).setText(JobSupport.PASSWORD);
        register.findViewById(R.id.register_user_continue_button).performClick();

        RegisterUserAskNumberActivity ask = JobSupport.startNext(register, RegisterUserAskNumberActivity.class);
        ((EditText) ask.findViewById(R.id.view_phone_number_phone_number_edit_text)).setText("2025550123");
        ask.findViewById(R.id.register_user_ask_number_continue_button).performClick();

        RegisterUserConfirmNumberActivity confirm = JobSupport.startNext(ask, RegisterUserConfirmNumberActivity.class);
        // The outbox is looked up by the number as it was sent. The code is the text after the
        // SMS's last space.
        String sms = server.outbox("2025550123").get(0);
        EditText code = (EditText) confirm.findViewById(R.id.register_user_confirm_number_code_edit_text);
        // A wrong code goes first, and its error has to show before the real code is tried.
        code.setText("0");
        confirm.findViewById(R.id.register_user_confirm_number_continue_button).performClick();
        // Waited for, because the check's answer arrives on another thread.
        JobSupport.until(() -> JobSupport.dialogTexts().contains(
                confirm.getString(R.string.register_confirm_number_error_invalid_confirmation_code)));
        code.setText(sms.substring(sms.lastIndexOf(' ') + 1));
        confirm.findViewById(R.id.register_user_confirm_number_continue_button).performClick();

        JobSupport.startNext(confirm, RegisterDeviceActivity.class);
        // A token is held, but the device is not registered yet.
        assertTrue(SessionManager.getInstance().hasToken());
    }

    @Test
    public void invitationCodeFromAnotherMemberJoinsTheFamily() throws Exception {
        server.createUser("dad@family.example", "Dad", JobSupport.PASSWORD);
        // Dad's phone is registered first, so his token can create the invitation.
        String dad = JobSupport.addPhone("dad@family.example", "dads-phone", "Dad");
        // The body starts with "[", so it is sent as JSON.
        JobSupport.call(dad, "POST", "api/invite/create", "[{\"id\":\"i1\",\"name\":\"Ben\","
                + "\"phoneNumber\":\"+12025550177\",\"avatar\":\"boy\",\"platformOrigin\":\"Android\"}]");
        String sms = server.outbox("+12025550177").get(0);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_code_button).performClick();
        InviteConfirmCodeActivity invite = JobSupport.startNext(welcome, InviteConfirmCodeActivity.class);
        EditText code = (EditText) invite.findViewById(R.id.invitation_code_validation_edit_text);

        // A wrong code goes first. Checking a code runs through the login service.
        code.setText("0000");
        invite.findViewById(R.id.invitation_code_validation_button).performClick();
        JobSupport.runNext(LoginIntentService.class);
        assertTrue(JobSupport.dialogTexts().contains(invite.getString(R.string.invitation_code_validation_wrong_code)));

        code.setText(sms.substring(sms.lastIndexOf(' ') + 1));
        invite.findViewById(R.id.invitation_code_validation_button).performClick();
        JobSupport.runNext(LoginIntentService.class);
        // The phone is registered right after the code, with no device screen in between.
        JobSupport.runNext(RegisterIntentService.class);

        assertEquals(MainActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        // The device takes the name given in the invitation.
        assertEquals("Ben", AccountDataManager.getInstance().getCurrentDevice().getDisplayName());
        assertTrue(SessionManager.getInstance().isSessionValid());
    }

    private static void typeAlias(Activity register, String alias) {
        ((EditText) register.findViewById(R.id.register_device_alias_edit_text)).setText(alias);
    }

    /** Taps the carousel's next button and runs the display frames its page scroll animates in. */
    private static void nextAvatar(Activity register) {
        register.findViewById(R.id.register_device_avatar_carousel_next).performClick();
        // 60 frames of 16 ms is about 960 ms of animation. computeScroll advances the pager's
        // scroller each frame, since nothing is drawn.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            register.findViewById(R.id.register_device_avatar_carousel_viewpager).computeScroll();
        }
    }

    /** This phone logged in (no device registered yet) on the device registration screen. */
    private RegisterDeviceActivity registerDeviceScreen() throws Exception {
        server.createUser(USER, "Anna", JobSupport.PASSWORD);
        Uri redirect = Uri.parse(JobSupport.oauthRedirect(USER, JobSupport.PASSWORD));
        LoginIntentService.startOAuthLogin(app, redirect.getQueryParameter("code"), redirect.getQueryParameter("state"));
        JobSupport.runNext(LoginIntentService.class);
        return Robolectric.buildActivity(RegisterDeviceActivity.class).setup().get();
    }

    @Test
    public void registerDeviceWithAliasAndAvatarStartsFirstRun() throws Exception {
        RegisterDeviceActivity register = registerDeviceScreen();
        // With no alias, the alias error comes before any avatar check.
        register.findViewById(R.id.register_device_continue_button).performClick();
        assertTrue(JobSupport.dialogTexts().contains(register.getString(R.string.validate_missing_alias)));
        typeAlias(register, "Anna");
        register.findViewById(R.id.register_device_continue_button).performClick();
        assertTrue(JobSupport.dialogTexts().contains(register.getString(R.string.validate_missing_avatar)));

        nextAvatar(register);
        nextAvatar(register); // past girl, the first avatar after the photo page
        register.findViewById(R.id.register_device_continue_button).performClick();
        JobSupport.runNext(RegisterIntentService.class);

        JobSupport.startNext(register, FirstRunInviteInfoActivity.class);
        assertEquals("Anna", AccountDataManager.getInstance().getCurrentDevice().getDisplayName());
        // Two steps past the photo page land on woman.
        assertEquals(AvatarType.woman, AccountDataManager.getInstance().getCurrentDevice().getAvatar());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registerDeviceWithCroppedPhotoUploadsIt() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 300×200 PNG in the cache dir, handed to the app as a file: URI the way a gallery
            // result would be.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RegisterDeviceActivity register = registerDeviceScreen();
        typeAlias(register, "Anna");
        ViewGroup carousel = (ViewGroup) register.findViewById(R.id.register_device_avatar_carousel_viewpager);
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // The first child with a click listener is taken as the photo page.
            if (carousel.getChildAt(i).hasOnClickListeners()) {
                carousel.getChildAt(i).performClick();
                break;
            }
        }
        Intent gallery = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery's result is delivered by hand.
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropIntent = shadowOf(register).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        // Done stays disabled until the picked image is loaded.
        JobSupport.until(() -> crop.findViewById(R.id.image_crop_done_button).isEnabled());
        crop.findViewById(R.id.image_crop_done_button).performClick();
        JobSupport.until(crop::isFinishing);
        // The crop result goes back to the registration screen by hand.
        shadowOf(register).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        register.findViewById(R.id.register_device_continue_button).performClick();
        JobSupport.runNext(RegisterIntentService.class);

        JobSupport.startNext(register, FirstRunInviteInfoActivity.class);
        assertEquals(200, JobSupport.call(SessionManager.getInstance().getToken(), "GET", "api/device/image/" + JobSupport.udid(), null));
        // The first upload gives picture revision 1.
        assertEquals(1, AccountDataManager.getInstance().getCurrentDevice().getPictureRevision());
    }

    @Test
    public void avatarsScreenGivesTheChosenAvatarBackToThePicker() throws Exception {
        Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ImageView avatar = (ImageView) invite.findViewById(R.id.view_invite_avatar_image_view);
        avatar.performClick();
        ListView sources = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the source list is the entry that opens AvatarsActivity.
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);

        Intent pick = shadowOf(invite).getNextStartedActivityForResult().intent;
        Activity avatars = Robolectric.buildActivity(AvatarsActivity.class, pick).setup().get();
        avatars.findViewById(R.id.old_woman).performClick();
        assertTrue(avatars.isFinishing());
        shadowOf(invite).receiveResult(pick, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());

        // Compared by drawable resource id.
        assertEquals(DeviceViewUtils.getAvatarIcon(AvatarType.oldwoman, true),
                shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registerDeviceBeyondThePlansDeviceLimitShowsUpgradePopup() throws Exception {
        server.createUser(USER, "Anna", JobSupport.PASSWORD);
        JobSupport.addPhone(USER, "phone-a", "A");
        // With two phones already on the account, this registration meets the plan's device limit.
        JobSupport.addPhone(USER, "phone-b", "B");
        RegisterDeviceActivity register = registerDeviceScreen();
        typeAlias(register, "Anna");
        // One step chooses an avatar, so only the limit can stop the registration.
        nextAvatar(register);
        register.findViewById(R.id.register_device_continue_button).performClick();
        JobSupport.runNext(RegisterIntentService.class);

        assertTrue(JobSupport.dialogTexts().contains(register.getString(R.string.error_device_limit_reached)));
        // No next screen opens.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void firstRunInvitesAContactAndSavesTheFirstArea() throws Exception {
        JobSupport.signIn(server, USER, "Anna");
        // Ben gets contact id 1.
        JobSupport.addressBook("Ben", "+12025550177");
        // A fix so the area screen has a position to center on.
        JobSupport.locate(40.4168, -3.7038);
        FirstRunInviteInfoActivity info = Robolectric.buildActivity(FirstRunInviteInfoActivity.class).setup().get();
        info.findViewById(R.id.invite_family_continue_button).performClick();
        FirstRunInviteContactsActivity contacts = JobSupport.startNext(info, FirstRunInviteContactsActivity.class);
        ViewGroup list = (ViewGroup) contacts.findViewById(R.id.contacts_list_recycler_view);
        // Waited for, because contacts load off the main thread.
        JobSupport.until(() -> JobSupport.texts(list).contains("+12025550177"));
        // Row 0 is Ben, the only contact.
        list.getChildAt(0).performClick();
        contacts.findViewById(R.id.first_run_invite_contacts_invite_button).performClick();

        FirstRunCreateAreaInfoActivity areaInfo = JobSupport.startNext(contacts, FirstRunCreateAreaInfoActivity.class);
        // Exactly one invitation SMS goes to Ben.
        assertEquals(1, server.outbox("2025550177").size());
        areaInfo.findViewById(R.id.create_areas_continue_button).performClick();
        FirstRunCreateAreaActivity area = JobSupport.startNext(areaInfo, FirstRunCreateAreaActivity.class);
        area.findViewById(R.id.save_first_area_button).performClick();

        JobSupport.until(() -> shadowOf(area).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        // The area is saved under the example name the screen suggests.
        assertTrue(JobSupport.get(SessionManager.getInstance().getToken(), "api/account")
                .contains("\"name\":\"" + area.getString(R.string.area_management_area_name_example1) + "\""));
    }
}
