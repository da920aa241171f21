/*
 * Reports a price-plan upgrade feature to the server: enqueueUpgradeInfo sends the feature name as
 * wakeful work, and doWakefulWork pairs it with this device's udid in a PricePlanUpgradeInfo and
 * executes a PricePlanUpgradeInfoRequest.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.requests.PricePlanUpgradeInfoRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeInfo;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import timber.log.Timber;

public class PricePlanUpgradeInfoIntentService extends com.commonsware.cwac.wakeful.WakefulIntentService {

    private static final String TAG = PricePlanUpgradeInfoIntentService.class.getSimpleName();
    private static final String EXTRA_PRICE_PLAN_UPGRADE_FEATURE =
            "EXTRA_PRICE_PLAN_UPGRADE_FEATURE";

    public PricePlanUpgradeInfoIntentService() {
        super(TAG);
    }

    /**
     * A null feature still enqueues wakeful work, which the handler then finishes without any
     * request.
     */
    public static void enqueueUpgradeInfo(final Context context,
            final PricePlanUpgradeFeature pricePlanUpgradeFeature) {
        Intent intent = new Intent(context, PricePlanUpgradeInfoIntentService.class);
        // The feature travels as its toString() text, so the handler reads a String, not the enum.
        // A popup without a feature (the feature-phone code screen) leaves it out: nothing is sent.
        if (pricePlanUpgradeFeature != null) {
            intent.putExtra(EXTRA_PRICE_PLAN_UPGRADE_FEATURE, pricePlanUpgradeFeature.toString());
        }
        com.commonsware.cwac.wakeful.WakefulIntentService.sendWakefulWork(context, intent);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Timber.i("doWakefulWork");
        // Intents without the feature extra do nothing. No session check runs here, unlike the
        // status and safe-zone services.
        if (intent.hasExtra(EXTRA_PRICE_PLAN_UPGRADE_FEATURE)) {
            String feature = (String) intent.getExtras().get(EXTRA_PRICE_PLAN_UPGRADE_FEATURE);
            // The udid is looked up at handling time rather than passed by the caller.
            String udid = DeviceIdentity.getUdid(this);
            sendUpgradeInfo(new PricePlanUpgradeInfo(udid, feature));
        }
    }

    private void sendUpgradeInfo(PricePlanUpgradeInfo info) {
        // The request's result and any error are not examined, and a failed report is not retried.
        PricePlanUpgradeInfoRequest request = new PricePlanUpgradeInfoRequest(this, info);
        request.execute();
    }
}
