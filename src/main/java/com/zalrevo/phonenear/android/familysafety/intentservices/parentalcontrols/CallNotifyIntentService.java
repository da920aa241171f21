package com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.notification.CallBlockedNotification;

/**
 * Tells the user that a call was blocked, one notification per number.
 */
public class CallNotifyIntentService extends IntentService {

    private static final String ACTION_CALL_BLOCKED = "CALL_BLOCKED";
    private static final String EXTRA_NUMBER = "NUMBER";

    public CallNotifyIntentService() {
        super("CallNotifyIntentService");
    }

    public static void notifyIncomingCallBlocked(Context context, String number) {
        Intent intent = new Intent(context, CallNotifyIntentService.class);
        intent.setAction(ACTION_CALL_BLOCKED);
        intent.putExtra(EXTRA_NUMBER, number);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_CALL_BLOCKED.equals(intent.getAction())) {
            String number = intent.getStringExtra(EXTRA_NUMBER);
            new CallBlockedNotification(this, number, number).show();
        }
    }
}
