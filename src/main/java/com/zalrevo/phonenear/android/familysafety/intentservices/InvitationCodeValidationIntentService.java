/*
 * Validates an invitation code and signs the device in with the result. Callers send an intent
 * whose action is FLAG_CODE_VALIDATION and whose FLAG_INVITATION_CODE extra holds the code.
 * onHandleIntent pairs the code with the device's Android ID in an InvitationCodeTask. On success
 * the returned tokens are stored in SessionManager and the DeviceCheckEvent is then posted on the
 * default EventBus; on failure an ErrorResult tagged with FLAG_CODE_VALIDATION is posted.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.events.DeviceCheckEvent;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.invitation.InvitationCodeTask;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import de.greenrobot.event.EventBus;

public class InvitationCodeValidationIntentService extends IntentService {

    public static final String FLAG_INVITATION_CODE = "INVITATION_CODE";
    /**
     * Also used as the tag on ErrorResult, so subscribers can match errors with the same constant
     * that callers use as the action.
     */
    public static final String FLAG_CODE_VALIDATION = "INVITATION_CODE_VALIDATION";

    public InvitationCodeValidationIntentService() {
        super("InvitationCodeValidationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (FLAG_CODE_VALIDATION.equals(action)) {
            String invitationCode = intent.getStringExtra(FLAG_INVITATION_CODE);
            // The Android ID goes to the server alongside the code, which ties the validation to
            // this device.
            String udid = DeviceIdentity.getAndroidId(this);

            InvitationCodeTask task = new InvitationCodeTask(this, udid, invitationCode);
            // The cast assumes the task returns a DeviceCheckEvent; its tokens are read only when
            // the task reports no error.
            DeviceCheckEvent event = (DeviceCheckEvent) task.execute();

            if (task.hasError()) {
                handleError(task.getError());
            } else {
                handleResult(invitationCode, event);
            }
        }
    }

    private void handleResult(String code, DeviceCheckEvent event) {
        // Tokens are stored before the event is posted, so subscribers reacting to it find the
        // session already holding them. The code parameter is not used.
        SessionManager.getInstance().setToken(event.token);
        SessionManager.getInstance().setRefreshToken(event.refreshToken);
        EventBus.getDefault().post(event);
    }

    private void handleError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult(FLAG_CODE_VALIDATION, errorType));
    }
}
