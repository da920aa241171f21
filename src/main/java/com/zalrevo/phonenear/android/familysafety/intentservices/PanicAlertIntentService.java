/*
 * Sends a panic alert to the server on the IntentService worker thread. start queues an intent
 * with the PANIC_ALERT action. onHandleIntent runs a PanicAlertRequest and, depending on its error
 * state, posts a PANIC_ALERT-tagged TextStatusResult or ErrorResult on the default EventBus. It
 * also records a matching analytics event.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.PanicAlertRequest;

import de.greenrobot.event.EventBus;

public class PanicAlertIntentService extends IntentService {

    public PanicAlertIntentService() {
        super("PanicAlertIntentService");
    }

    public static void start(Context context) {
        // prepare intent
        Intent intent = new Intent(context, PanicAlertIntentService.class);
        // The action string is also the tag of both result events, so it must match the checks and
        // posts below.
        intent.setAction("PANIC_ALERT");
        // start intent
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("PANIC_ALERT".equals(action)) {
            // The request takes only the context; no alert details travel in the intent.
            PanicAlertRequest request = new PanicAlertRequest(this);
            request.execute();
            // Exactly one notify method runs per finished request, so a subscriber waiting on
            // PANIC_ALERT gets one result for each alert sent.
            if (request.hasError()) {
                notifyError(request.getError());
            } else {
                notifySuccess();
            }
        }
    }

    private void notifySuccess() {
        EventBus.getDefault().post(new TextStatusResult("PANIC_ALERT"));
        AnalyticsManager.getInstance().trackEvent("PanicAlertSuccess");
    }

    private void notifyError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult("PANIC_ALERT", errorType));
        AnalyticsManager.getInstance().trackEvent("PanicAlertError");
    }
}
