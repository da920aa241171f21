/*
 * Sends an AccountLookupRequest for one device's udid and reports the outcome to every registered
 * callback. startWipe reports progress 50 before sending. On success each callback gets 100 and
 * then onWipeSuccess. Session expiry shows the price plan upgrade popup for the WIPE feature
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
import com.zalrevo.phonenear.android.familysafety.g.account.AccountLookupRequest;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class WipeController {

    public interface Callback {

        void onWipeSuccess();

        void onWipeProgress(int progress);

        void onWipeFailed();
    }

    private DeviceInfo device;
    private final Context context;

    /**
     * addCallback creates this list on first use, so each notify loop checks it for null; a
     * callback added twice is notified twice.
     */
    private List<Callback> callbacks;

    public WipeController(Context context, DeviceInfo deviceInfo) {
        this.context = context;
        this.device = deviceInfo;
    }

    public void addCallback(Callback callback) {
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }

        callbacks.add(callback);
    }

    public void startWipe() {
        Logger.debug("startWipe");

        if (callbacks != null) {
            for (Callback callback : callbacks) {
                // Progress stays fixed at 50 while the single request is outstanding, because it
                // has no intermediate steps.
                callback.onWipeProgress(50);
            }
        }

        // Each call sends its own request, and its listener notifies the callbacks independently
        // of any earlier call.
        doWipeRequest();
    }

    private void doWipeRequest() {
        Logger.debug("doWipeRequest");

        new AccountLookupRequest(context, device.getUdid(), new AccountLookupRequest.AccountLookupListener() {
            @Override
            public void onSuccess() {
                Logger.debug("doWipeRequest: SUCCESS");

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        // Each callback receives 100 and then onWipeSuccess before the next
                        // callback is called, so the progress always precedes the result.
                        callback.onWipeProgress(100);
                        callback.onWipeSuccess();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("WipeSuccess");
            }

            @Override
            public void onSessionExpired() {
                Logger.warn("doWipeRequest: FEATURE_NOW_ALLOWED");

                // The popup uses the same string resource as the RingController popup but passes
                // the WIPE feature, and it appears before the callbacks hear onWipeFailed.
                PricePlanUpgradePopup.show(context, R.string.upgrade_price_plan_popup_phone_security, PricePlanUpgradeFeature.WIPE);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onWipeFailed();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("WipeFeatureErrorFeatureLocked");
            }

            @Override
            public void onError(ErrorType errorType) {
                Logger.warn("doWipeRequest: %s", errorType);

                if (callbacks != null) {
                    for (Callback callback : callbacks) {
                        callback.onWipeFailed();
                    }
                }

                AnalyticsManager.getInstance().trackEvent("WipeError");
            }
        }).execute(null);
    }

}
