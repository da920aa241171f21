/*
 * Sends a text message from the device: startSendSms queues a SEND_SMS intent with the number and
 * body, and the handler splits the body and sends it through the default SmsManager.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import timber.log.Timber;

public class SmsSendIntentService extends IntentService {

    private static final String ACTION_SEND_SMS = "SEND_SMS";

    private static final String EXTRA_PHONE_NUMBER = "PHONE_NUMBER";
    private static final String EXTRA_BODY = "BODY";

    public SmsSendIntentService() {
        super("SmsSendIntentService");
    }

    public static void startSendSms(final Context context, final String phoneNumber,
            final String body) {
        final Intent intent = new Intent(context, SmsSendIntentService.class);
        intent.setAction(ACTION_SEND_SMS);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        intent.putExtra(EXTRA_BODY, body);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_SEND_SMS.equals(intent.getAction())) {
            String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
            String body = intent.getStringExtra(EXTRA_BODY);
            sendSms(phoneNumber, body);
        }
    }

    private void sendSms(String phoneNumber, String body) {
        try {
            SmsManager sm = SmsManager.getDefault();
            // divideMessage splits the body into parts that each fit one SMS; a short body yields
            // a single part.
            ArrayList<String> parts = sm.divideMessage(body);
            Timber.i("sending sms message - to:%s with %s parts", phoneNumber, parts.size());
            // Null sent and delivery intents mean no result is reported back, so success is never
            // confirmed.
            sm.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
        } catch (Exception exception) {
            Timber.e(exception, "failed to send sms message - to:%s body:%s", phoneNumber, body);
        }
    }
}
