/*
 * Runs a locate sequence for one device. startLocate sends an AccountCheckRequest for the device's
 * udid, and success starts polling on a Handler every five seconds, with an AccountDataManager
 * refresh requested at each scheduling. Each poll compares the device's current location with the
 * newest one seen and decides to finish with success, finish with failure, report an interim
 * update or keep polling, for up to 12 attempts. Every registered callback hears progress, updates
 * and the final result, and stopLocate cancels a pending poll. The Handler binds to the Looper of
 * the thread that first schedules an attempt.
 */
package com.zalrevo.phonenear.android.familysafety.devicecontrol;

import android.content.Context;
import android.os.Handler;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DevicePlatform;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.g.account.AccountCheckRequest;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocateController {

    public interface Callback {

        void onLocateFailed(DeviceInfo deviceInfo);

        void onLocateProgress(DeviceInfo deviceInfo, int progress);

        void onLocateSuccess(DeviceInfo deviceInfo, Location location);

        void onLocationUpdated(DeviceInfo deviceInfo, Location location);
    }

    /**
     * With 12 attempts spaced 5000 ms apart, a run that never succeeds early lasts about a minute
     * of polling.
     */
    private static final int MAX_LOCATE_DEVICE_ATTEMPTS = 12;

    private static final int POLL_INTERVAL_MS = 5000;

    /**
     * A non-feature-phone fix whose accuracy value is at or below 20 is precise enough to end the
     * run at once.
     */
    private static final int LOCATION_THRESHOLD_METERS = 20;

    /**
     * SUCCESS and FAILED end the run, UPDATED sends an interim fix to callbacks, and NOT_UPDATED
     * only keeps polling.
     */
    private enum LocateStatus {SUCCESS, FAILED, UPDATED, NOT_UPDATED}

    private final Context context;

    /**
     * addCallback creates this list on first use, so every notify loop checks it for null; adding
     * the same callback twice makes it hear each event twice.
     */
    private List<Callback> callbacks;

    /**
     * attempts counts scheduled polls, locationUpdated records whether any newer fix arrived
     * during this run, and lastLocation holds the newest fix seen, compared by timestamp.
     */
    private int attempts;
    private boolean locationUpdated;
    private Location lastLocation;
    private Handler handler;
    private Runnable retryRunnable;
    private DeviceInfo device;

    public LocateController(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.device = deviceInfo;
    }

    public void addCallback(Callback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        callbacks.add(callback);
    }

    public void startLocate() {
        Logger.debug("startLocate");

        // Seeding with the device's current location means that only a fix with a later timestamp
        // counts as new.
        lastLocation = device.getLocation();

        locationUpdated = false;
        attempts = 0;

        doLocateRequest();
    }

    public void stopLocate() {
        Logger.debug("stopLocate");

        // Removing the pending runnable keeps pollLocation from firing after a stop. Nulling both
        // fields makes the next scheduleAttempt create a fresh Handler and runnable.
        if (handler != null && retryRunnable != null) {
            handler.removeCallbacks(retryRunnable);
        }

        handler = null;
        retryRunnable = null;
    }

    private void doLocateRequest() {
        Logger.debug("doLocateRequest");

        // Only onSuccess starts polling. Session expiry and errors each notify onLocateFailed once
        // and schedule nothing.
        new AccountCheckRequest(context, device.getUdid(), new AccountCheckRequest.AccountCheckListener() {

            @Override
            public void onSuccess() {
                Logger.debug("doLocateRequest: SUCCESS");

                scheduleAttempt();

                AnalyticsManager.getInstance().trackEvent("LocateNowSuccess");
            }

            @Override
            public void onSessionExpired() {
                Logger.warn("doLocateRequest: FEATURE_NOT_ALLOWED");

                // Session expiry is handled as a locked feature: the upgrade popup is shown before
                // the callbacks hear the failure.
                PricePlanUpgradePopup.show(context, R.string.upgrade_price_plan_popup_locate_now, PricePlanUpgradeFeature.LOCATE_NOW);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onLocateFailed(device);
                    }
                }

                AnalyticsManager.getInstance().trackEvent("LocateNowErrorFeatureLocked");
            }

            @Override
            public void onError(ErrorType errorType) {
                Logger.warn("doLocateRequest: %s", errorType);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onLocateFailed(device);
                    }
                }

                AnalyticsManager.getInstance().trackEvent("LocateNowError");
            }
        }).execute(null);
    }

    private void scheduleAttempt() {
        // Incrementing before reporting makes the first progress value non-zero.
        attempts++;

        Logger.debug("newAttempt: %d/%d", attempts, MAX_LOCATE_DEVICE_ATTEMPTS);

        if (callbacks != null) {
            // Each attempt advances the progress by 100 / (MAX_LOCATE_DEVICE_ATTEMPTS + 1) percent
            int progress = (int) (attempts * (100.0f / (MAX_LOCATE_DEVICE_ATTEMPTS + 1)));

            for (Callback callback : callbacks) {
                callback.onLocateProgress(device, progress);
            }
        }

        if (handler == null) {
            handler = new Handler();
        }

        if (retryRunnable == null) {
            retryRunnable = new Runnable() {

                @Override
                public void run() {
                    LocateController.this.pollLocation();
                }
            };
        }

        // The same runnable is posted once per attempt, and each run calls pollLocation, which may
        // schedule the next attempt.
        handler.postDelayed(retryRunnable, POLL_INTERVAL_MS);

        // The refresh is only requested here, and the poll five seconds later reads whatever
        // AccountDataManager holds by then without waiting for this refresh.
        AccountDataManager.getInstance().requestRefresh();
    }

    private boolean updateLocation(Location location) {
        boolean locationHasBeenUpdated = false;

        if (location != null) {
            // Only a strictly later timestamp counts, so the same fix read on two polls is counted
            // once. An accepted fix also sets locationUpdated for the end-of-run decision.
            if (lastLocation == null || lastLocation.getTimestamp() < location.getTimestamp()) {
                lastLocation = location;
                locationUpdated = true;

                locationHasBeenUpdated = true;
            }
        }

        return locationHasBeenUpdated;
    }

    private boolean isAccurate(Location location) {
        boolean accurate = false;

        if (location != null) {
            int locationThreshold = LOCATION_THRESHOLD_METERS;

            Logger.debug("locationThreshold: %d >= %f", locationThreshold, location.getAccuracy());

            // A smaller accuracy value is better: 15 and 20 pass, 25 fails.
            accurate = locationThreshold >= location.getAccuracy();
        }

        return accurate;
    }

    private LocateStatus checkLocationStatus(final Location location) {
        if (location != null) {
            // Captured before updateLocation overwrites lastLocation, so the accuracy comparison
            // below is made against the previous fix.
            final Location previousLocation = lastLocation;
            boolean locationHasBeenUpdated = updateLocation(location);

            Logger.debug("locationHasBeenUpdated: %s", locationHasBeenUpdated);

            // Feature phones skip the accuracy checks: a newer fix succeeds at once, and a poll
            // without one fails the whole run instead of retrying.
            if (DevicePlatform.FeaturePhone.equals(device.getDevicePlatform())) {
                return locationHasBeenUpdated ? LocateStatus.SUCCESS : LocateStatus.FAILED;
            }

            if (locationHasBeenUpdated) {
                if (isAccurate(location)) {
                    return LocateStatus.SUCCESS;
                }

                // A newer but imprecise fix is reported when it is no worse than the previous one,
                // e.g. 50 after 80. A fix of 120 after 80 is still stored as lastLocation but
                // returns NOT_UPDATED.
                if (previousLocation == null || location.getAccuracy() <= previousLocation.getAccuracy()) {
                    Logger.debug("updated");

                    return LocateStatus.UPDATED;
                }

                Logger.debug("notUpdated");

                return LocateStatus.NOT_UPDATED;
            }
        } else {
            Logger.warn("checkLocationStatus: location is null");
        }

        Logger.debug("notupdated");

        return LocateStatus.NOT_UPDATED;
    }

    private void pollLocation() {
        // If the device is not found, the poll notifies no one and schedules nothing, so the run
        // ends without a result callback.
        DeviceInfo updatedDeviceInfo = AccountDataManager.getInstance().getDeviceByUdid(device.getUdid());

        if (updatedDeviceInfo != null) {
            device = updatedDeviceInfo;

            final Location location = device.getLocation();
            final LocateStatus locateStatus = checkLocationStatus(location);

            Logger.debug("locateStatus: %s", locateStatus);

            if (locateStatus == LocateStatus.FAILED) {
                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onLocateFailed(device);
                    }
                }

                stopLocate();
            } else if (locateStatus == LocateStatus.SUCCESS) {
                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onLocateSuccess(device, location);
                    }
                }

                stopLocate();
            } else {
                if (locateStatus == LocateStatus.UPDATED) {
                    if (callbacks != null) {
                        for (Callback callback : callbacks) {
                            callback.onLocationUpdated(device, location);
                        }
                    }
                }

                // After the twelfth attempt, the outcome depends on whether any newer fix arrived
                // during the run: success with the current location if one did, failure otherwise.
                if (attempts < MAX_LOCATE_DEVICE_ATTEMPTS) {
                    scheduleAttempt();
                } else {
                    Logger.info("max attempts reached - location was updated:%s", locationUpdated);

                    if (locationUpdated) {
                        if (callbacks != null) {
                            for (Callback callback : callbacks) {
                                callback.onLocateSuccess(device, location);
                            }
                        }
                    } else {
                        if (callbacks != null) {
                            for (Callback callback : callbacks) {
                                callback.onLocateFailed(device);
                            }
                        }
                    }

                    stopLocate();
                }
            }
        }
    }

}
