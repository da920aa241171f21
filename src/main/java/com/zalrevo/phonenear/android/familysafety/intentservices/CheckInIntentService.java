/*
 * Carries a check-in from a caller to the server. start packs the action, the address string and a
 * Parcelable Location into an intent. onHandleIntent unpacks them on the worker thread and runs a
 * CheckInRequest. The request's error state, not a return value, decides which notify method runs,
 * and each of them posts a CHECK_IN-tagged event on the default EventBus and records a matching
 * analytics event.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.CheckInRequest;

import de.greenrobot.event.EventBus;

/**
 * Sends a check-in with an address and location on a background thread, then posts the result and
 * records an analytics event.
 */
public class CheckInIntentService extends IntentService {

    public CheckInIntentService() {
        super("CheckInIntentService");
    }

    public static void start(Context context, String address, Location location) {
        // build intent
        Intent intent = new Intent(context, CheckInIntentService.class);
        intent.setAction("CHECK_IN");
        // The address travels under the key "ADDRESS"; onHandleIntent reads the same key, so both
        // must change together.
        intent.putExtra("ADDRESS", address);
        // The Location is stored as a Parcelable extra and read back with getParcelableExtra under
        // the same key, so the two keys must match as well.
        intent.putExtra("LOCATION", location);

        // execute intent
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("CHECK_IN".equals(action)) {
            // Either extra can be null if the intent was built without start; the values are
            // handed to CheckInRequest unchecked.
            String address = intent.getStringExtra("ADDRESS");
            Location location = intent.getParcelableExtra("LOCATION");
            CheckInRequest request = new CheckInRequest(this, location, address);
            request.execute();
            // Exactly one notify method runs for each request that finishes, so a subscriber
            // waiting on CHECK_IN gets one bus event for it, together with one analytics event.
            if (request.hasError()) {
                notifyError(request.getError());
            } else {
                notifySuccess();
            }
        }
    }

    private void notifySuccess() {
        EventBus.getDefault().post(new TextStatusResult("CHECK_IN"));
        AnalyticsManager.getInstance().trackEvent("CheckInSuccess");
    }

    private void notifyError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult("CHECK_IN", errorType));
        AnalyticsManager.getInstance().trackEvent("CheckInError");
    }
}
