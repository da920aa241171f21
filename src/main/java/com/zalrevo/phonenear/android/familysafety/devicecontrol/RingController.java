/*
 * Sends an AccountDeleteRequest for one device's udid and reports the outcome to every registered
 * callback. startRing reports progress 50 before sending. On success each callback gets 100 and
 * then onRingSuccess. Session expiry shows the price plan upgrade popup for the RING feature
 * before reporting failure, and other errors report failure only. Each outcome also records its
 * own analytics event.
 */
package com.zalrevo.phonenear.android.familysafety.devicecontrol;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.g.account.AccountDeleteRequest;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class RingController {

    public interface Callback {

        void onRingSuccess();

        void onRingProgress(int progress);

        void onRingFailed();
    }

    private DeviceInfo device;
    private final Context context;

    /**
     * addCallback creates this list on first use, so each notify loop checks it for null; a
     * callback added twice is notified twice.
     */
    private List<Callback> callbacks;

    public RingController(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.device = deviceInfo;
    }

    public void addCallback(Callback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        callbacks.add(callback);
    }

    public void startRing() {
        Logger.debug("startRing");

        if (callbacks != null) {
            for (Callback callback : callbacks) {
                // Progress stays fixed at 50 while the single request is outstanding, because it
                // has no intermediate steps.
                callback.onRingProgress(50);
            }
        }

        // Each call sends its own request, and its listener notifies the callbacks independently
        // of any earlier call.
        doRingRequest();
    }

    private void doRingRequest() {
        Logger.debug("doRingRequest");

        new AccountDeleteRequest(context, device.getUdid(), new AccountDeleteRequest.AccountDeleteListener() {
            @Override
            public void onSuccess() {
                Logger.debug("doRingRequest: SUCCESS");

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        // Each callback receives 100 and then onRingSuccess before the next
                        // callback is called, so the progress always precedes the result.
                        callback.onRingProgress(100);
                        callback.onRingSuccess();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("RingSuccess");
            }

            @Override
            public void onSessionExpired() {
                Logger.warn("doRingRequest: FEATURE_NOW_ALLOWED");

                // The popup appears before the callbacks hear onRingFailed, and the failure path
                // sends no progress 100.
                PricePlanUpgradePopup.show(context, R.string.upgrade_price_plan_popup_phone_security, PricePlanUpgradeFeature.RING);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onRingFailed();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("RingFeatureErrorFeatureLocked");
            }

            @Override
            public void onError(ErrorType errorType) {
                Logger.warn("doRingRequest: %s", errorType);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onRingFailed();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("RingError");
            }
        }).execute(null);
    }

}
