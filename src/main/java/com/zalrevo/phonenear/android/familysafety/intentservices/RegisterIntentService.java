/*
 * Registers this device with the server and completes login. startRegistrationRequest packs the
 * profile fields and an optional photo Uri into a REGISTER intent, and onHandleIntent unpacks them
 * on the worker thread. register then runs its steps in order: GCM token, registration request,
 * photo upload, status post, account-info fetch, and finally local login state. Each outcome is
 * announced on the default EventBus under the REGISTER_DEVICE tag, as a TextStatusResult on
 * success or an ErrorResult carrying an ErrorType.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.applock.TimeSync;
import com.zalrevo.phonenear.android.familysafety.requests.device.AccountInfoRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.RegistrationRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.StatusRequest;
import com.zalrevo.phonenear.android.familysafety.requests.device.UploadImageRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Registration;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.gcm.GcmRegistrar;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.ui2.ContactsLoaders;

import de.greenrobot.event.EventBus;

public class RegisterIntentService extends IntentService {

    private static final String ACTION_REGISTER = "REGISTER";

    /**
     * One tag on both success and error events, so a single subscriber can match either.
     */
    private static final String EVENT_REGISTER_DEVICE = "REGISTER_DEVICE";

    private static final String EXTRA_ALIAS = "ALIAS";
    private static final String EXTRA_AVATAR = "AVATAR";
    private static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    private static final String EXTRA_PHONE_NUMBER_REGION_CODE = "PHONE_NUMBER_REGION_CODE";
    private static final String EXTRA_PHOTO = "PHOTO";

    public RegisterIntentService() {
        super("RegisterIntentService");
    }

    public static void startRegistration(final Context context, final DeviceInfo info) {
        // Sends the avatar as its enum constant name and never includes a photo.
        startRegistrationRequest(context, info.getDisplayName(), info.getAvatar().name(),
                info.getPhoneNumberRegionCode(), info.getPhoneNumber(), null);
    }

    public static void startRegistrationRequest(final Context context, final String alias,
            final String avatar, final String phoneNumberRegionCode, final String phoneNumber,
            final Uri photo) {
        final Intent intent = new Intent(context, RegisterIntentService.class);
        intent.setAction(ACTION_REGISTER);
        intent.putExtra(EXTRA_ALIAS, alias);
        intent.putExtra(EXTRA_AVATAR, avatar);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_PHONE_NUMBER_REGION_CODE, phoneNumberRegionCode);
        intent.putExtra(EXTRA_PHOTO, photo);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can pass a null intent when the system restarts the service; such calls do
        // nothing.
        if (intent == null) {
            return;
        }
        // Intents with any other action are ignored.
        if (ACTION_REGISTER.equals(intent.getAction())) {
            String alias = intent.getStringExtra(EXTRA_ALIAS);
            String avatar = intent.getStringExtra(EXTRA_AVATAR);
            String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
            String phoneNumberRegionCode = intent.getStringExtra(EXTRA_PHONE_NUMBER_REGION_CODE);
            Uri photo = intent.getParcelableExtra(EXTRA_PHOTO);
            register(alias, avatar, phoneNumberRegionCode, phoneNumber, photo);
        }
    }

    private void register(final String alias, final String avatar,
            final String phoneNumberRegionCode, final String phoneNumber, final Uri photo) {
        // Without a push token registration is not attempted, and the UI gets a GCM_ERROR event.
        String gcmToken = GcmRegistrar.register(this);
        if (gcmToken == null) {
            notifyRegistrationError(ErrorType.GCM_ERROR);
            return;
        }
        Registration registration =
                new Registration(this, alias, avatar, phoneNumberRegionCode, phoneNumber, gcmToken);
        RegistrationRequest registrationRequest = new RegistrationRequest(this, registration);
        registrationRequest.execute();
        // Only this request's failure is reported; the follow-up steps below are not checked and
        // cannot turn the result into an error.
        if (registrationRequest.hasError()) {
            notifyRegistrationError(registrationRequest.getError());
        } else {
            uploadPhoto(registration.getUdid(), photo);
            // Built without a status body, unlike the status requests in the other services.
            StatusRequest statusRequest = new StatusRequest(this);
            statusRequest.execute();
            AccountInfoRequest accountInfoRequest = new AccountInfoRequest(this);
            // execute returns an untyped result that is cast to AccountInfo; a null result leaves
            // the stored account data as it was.
            AccountInfo accountInfo = (AccountInfo) accountInfoRequest.execute();
            if (accountInfo != null) {
                AccountDataManager accountDataManager = AccountDataManager.getInstance();
                accountDataManager.saveAccountInfo(accountInfo);
            }
            // Local login state is written before MaestroIntentService starts and before the
            // success event is posted.
            DevicePreferences.setLoginCompleted(true);
            TimeSync.resetTimeOffsets();
            MaestroIntentService.start(this);
            notifyRegistrationSuccess();
        }
    }

    private void uploadPhoto(String udid, Uri photo) {
        // A null photo, or bytes that fail to load, skip the upload silently; the upload's own
        // error is also ignored.
        if (photo != null) {
            byte[] imageBytes = ContactsLoaders.loadPhoto(this, photo);
            if (imageBytes != null) {
                UploadImageRequest uploadImageRequest =
                        new UploadImageRequest(this, udid, imageBytes);
                uploadImageRequest.execute();
            }
        }
    }

    private void notifyRegistrationSuccess() {
        EventBus.getDefault().post(new TextStatusResult(EVENT_REGISTER_DEVICE));
        // Runs after the success event has been posted.
        AnalyticsManager.getInstance().refreshSessionState();
    }

    private void notifyRegistrationError(ErrorType type) {
        // No analytics call here, unlike the success path.
        EventBus.getDefault().post(new ErrorResult(EVENT_REGISTER_DEVICE, type));
    }
}
