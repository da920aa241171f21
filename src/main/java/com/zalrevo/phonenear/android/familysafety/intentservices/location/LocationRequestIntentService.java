package com.zalrevo.phonenear.android.familysafety.intentservices.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationRequestFailed;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationResponse;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.requests.location.LocationFailureReportTask;
import com.zalrevo.phonenear.android.familysafety.requests.location.LocationResponseTask;
import com.zalrevo.phonenear.android.familysafety.requests.location.LocationUpdateTask;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * On-demand locations between family phones: asks other phones for a fresh fix, reports one that
 * did not answer, and sends this phone's fix to the phones that asked for it.
 */
public class LocationRequestIntentService extends IntentService {

    private static final String ACTION_REQUEST = "LOCATION_REQUEST";
    private static final String ACTION_REQUEST_FAILED = "LOCATION_REQUEST_FAILED";
    private static final String ACTION_RESPONSE = "LOCATION_RESPONSE";

    private static final String EXTRA_UDID = "UDID";
    private static final String EXTRA_LOCATION = "LOCATION";

    public LocationRequestIntentService() {
        super("LocationRequestIntentService");
    }

    /**
     * Asks every other phone of the family.
     */
    public static void startLocationRequest(Context context) {
        // A null udid makes onHandleIntent ask every other device in the account.
        startLocationRequestForDevice(context, null);
    }

    public static void startLocationRequestForDevice(Context context, String udid) {
        start(context, new Intent(context, LocationRequestIntentService.class)
                .setAction(ACTION_REQUEST).putExtra(EXTRA_UDID, udid));
    }

    public static void startLocationRequestFailed(Context context, String udid) {
        start(context, new Intent(context, LocationRequestIntentService.class)
                .setAction(ACTION_REQUEST_FAILED).putExtra(EXTRA_UDID, udid));
    }

    /**
     * Location is Parcelable, so it travels in the intent as it is.
     */
    public static void startLocationResponse(Context context, Location location) {
        start(context, new Intent(context, LocationRequestIntentService.class)
                .setAction(ACTION_RESPONSE).putExtra(EXTRA_LOCATION, location));
    }

    /**
     * Every entry point starts the service through this one method.
     */
    private static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // This is stamped as originUdid on each outgoing message, so the receiver knows which
        // phone to answer.
        String myUdid = DeviceIdentity.getUdid(this);
        String udid = intent.getStringExtra(EXTRA_UDID);
        String action = intent.getAction();
        if (ACTION_REQUEST.equals(action)) {
            LocationRequest request = new LocationRequest();
            request.setOriginUdid(myUdid);
            // One request object is reused for every target. With no devices stored, the loop
            // sends nothing.
            for (String target : udid != null ? singleton(udid) : otherDevices(myUdid)) {
                new LocationUpdateTask(this, target, request).execute();
            }
        } else if (ACTION_REQUEST_FAILED.equals(action)) {
            LocationRequestFailed failed = new LocationRequestFailed();
            failed.setOriginUdid(myUdid);
            // The report goes to the device named by udid, the one that did not answer.
            new LocationFailureReportTask(this, udid, failed).execute();
        } else if (ACTION_RESPONSE.equals(action)) {
            LocationResponse response = new LocationResponse();
            response.setOriginUdid(myUdid);
            response.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location(
                    (Location) intent.getParcelableExtra(EXTRA_LOCATION)));
            // Taken before sending, so a request that arrives meanwhile waits for the next fix.
            List<String> askers = new ArrayList<>(LocationPreferences.getLocationRequestUdids());
            // The list is cleared right after the copy. An asker whose send fails is not kept for
            // another try.
            LocationPreferences.clearLocationRequestUdids();
            for (String asker : askers) {
                new LocationResponseTask(this, asker, response).execute();
            }
        }
    }

    /**
     * This is a one-element list, so a single target goes through the same loop as many targets.
     */
    private static List<String> singleton(String udid) {
        List<String> udids = new ArrayList<>();
        udids.add(udid);
        return udids;
    }

    private static List<String> otherDevices(String myUdid) {
        List<String> udids = new ArrayList<>();
        List<DeviceInfo> devices = AccountDataManager.getInstance().getDevices();
        // With no stored devices the result is an empty list, so the request reaches no one.
        if (devices != null) {
            for (DeviceInfo device : devices) {
                // This phone is left out by matching udids, so it does not ask itself.
                if (!device.getUdid().equals(myUdid)) {
                    udids.add(device.getUdid());
                }
            }
        }
        return udids;
    }
}
