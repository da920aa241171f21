/*
 * Shows an upgrade prompt for a price plan feature and reports which feature triggered it. The
 * shorter overloads show the upgrade button by default and pass no dismiss listener. The dismiss
 * button is always present. The upgrade path exists only when in-app purchases are enabled, and it
 * logs an analytics event before opening the purchase screen.
 */
package com.zalrevo.phonenear.android.familysafety.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.intentservices.PricePlanUpgradeInfoIntentService;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

public class PricePlanUpgradePopup {

    public static void show(Context context, int message, PricePlanUpgradeFeature feature) {
        show(context, message, feature, true, null);
    }

    public static void show(Context context, int message, PricePlanUpgradeFeature feature, boolean showUpgradeButton) {
        show(context, message, feature, showUpgradeButton, null);
    }

    public static void show(final Context context, int message, PricePlanUpgradeFeature feature, boolean showUpgradeButton, DialogInterface.OnDismissListener dismissListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.upgrade_price_plan_popup_title)
                .content(message)
                .negativeText(R.string.dismiss)
                .dismissListener(dismissListener);

        // With in-app purchases off, neither the upgrade text nor its handler is set, so the
        // dialog offers only dismiss.
        if (FeatureFlags.isInAppPurchasesEnabled(context)) {
            if (showUpgradeButton) {
                builder.positiveText(R.string.upgrade_price_plan_popup_upgrade_button);
            }
            // The handler is registered whether or not showUpgradeButton added the upgrade button
            // text above.
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumGoInApps", false, true);
                    // The back stack is built from the purchase activity's declared parents, so
                    // pressing back leaves the purchase screen into its parent instead of leaving
                    // the app.
                    TaskStackBuilder.create(context)
                            .addNextIntentWithParentStack(InAppPurchasesActivity.createIntent(context))
                            .startActivities();
                }
            });
        }

        // Queued before the dialog appears and whatever the feature flag says, so upgrade info is
        // sent for every popup shown, whichever button the user then picks.
        PricePlanUpgradeInfoIntentService.enqueueUpgradeInfo(context, feature);

        builder.show();
    }

}
