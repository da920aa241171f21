/*
 * Reports events and user profiles to Mixpanel. The factory returns null when the project token
 * resource is empty. setUserId links events and the people profile to the id, records the push
 * registration token, and then uploads profile properties read from AccountDataManager. clearUser
 * resets the local Mixpanel identity. trackEvent sends only funnel events and page views, each
 * behind its own resource flag.
 */
package com.zalrevo.phonenear.android.familysafety.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlan;
import com.zalrevo.phonenear.android.familysafety.datamodel.User;
import com.zalrevo.phonenear.android.familysafety.gcm.GcmRegistrar;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import logging.core.Logger;

public class MixpanelTracker implements AnalyticsManager.Tracker {
    private final MixpanelAPI mixpanel;
    private final boolean peopleTrackingEnabled;
    private final boolean pageViewsEnabled;
    private final boolean funnelEventsEnabled;

    public MixpanelTracker(Context context, String token) {
        this.mixpanel = MixpanelAPI.getInstance(context, token);
        // All three flags are read once at construction from boolean resources.
        this.peopleTrackingEnabled = context.getResources().getBoolean(R.bool.mix_panel_people_tracking_enabled);
        this.pageViewsEnabled = context.getResources().getBoolean(R.bool.mix_panel_page_views_enabled);
        this.funnelEventsEnabled = context.getResources().getBoolean(R.bool.mix_panel_funnel_events_enabled);
    }

    public static MixpanelTracker create(Context context) {
        final String trackingId = context.getString(R.string.mix_panel_project_token);
        if (TextUtils.isEmpty(trackingId)) {
            Logger.log("mix panel is disabled");
            return null;
        }
        return new MixpanelTracker(context, trackingId);
    }

    @Override
    public void setUserId(String userId) {
        mixpanel.identify(userId);
        // The people profile is identified separately from event tracking, so both calls are
        // needed for events and profile to share the id.
        mixpanel.getPeople().identify(userId);
        // The push id is taken from GcmRegistrar at identify time, so a token obtained later is
        // not sent until setUserId runs again.
        mixpanel.getPeople().setPushRegistrationId(GcmRegistrar.getToken());
        // Runs after the identify calls so the properties land on this user's profile.
        sendUserProperties();
    }

    @Override
    public void clearUser() {
        // reset drops the identity held by the MixpanelAPI instance, so later events are not tied
        // to the signed-out user.
        mixpanel.reset();
    }

    @Override
    public void trackEvent(String event, boolean isPageView, boolean isFunnelEvent) {
        // Funnel takes precedence when both flags are set. With funnel events enabled, a page-view
        // funnel event is tracked once, even if page views are disabled. An event with neither
        // flag set is never sent by this tracker.
        if (isFunnelEvent && isPageView) {
            if (funnelEventsEnabled) {
                mixpanel.track(event);
            }
        } else  if (isFunnelEvent) {
            if (funnelEventsEnabled) {
                mixpanel.track(event);
            }
        } else if (isPageView) {
            if (pageViewsEnabled) {
                mixpanel.track(event);
            }
        }
    }

    private void sendUserProperties() {
        // Everything here, the area count included, is skipped when people tracking is off.
        if (peopleTrackingEnabled) {
            // The user is read again from AccountDataManager, not passed in from setUserId.
            final User user = AccountDataManager.getInstance().getUser();
            if (user != null) {
                mixpanel.getPeople().set("UserId", user.getId());
                mixpanel.getPeople().set("$name", user.getDisplayName());
                mixpanel.getPeople().set("$username", user.getUserName());
                mixpanel.getPeople().set("$email", user.getEmail());
                mixpanel.getPeople().set("RegistrationDate", user.getRegistrationDate());
                mixpanel.getPeople().set("IsTrialInProgress", user.isPricePlanTrialEnabled());
                mixpanel.getPeople().set("IsAccountCancelationPending", user.isAccountPendingCancelation());
                mixpanel.getPeople().set("AccountCancelationRequestDate", user.getAccountStatusChangeDate());
                mixpanel.getPeople().set("IsDowngradePending", user.isPricePlanDowngradePending());
                final PricePlan pricePlan = user.getPricePlanCurrent();
                if (pricePlan != null) {
                    // PricePlan is left unchanged on the profile when the user has no current
                    // plan.
                    mixpanel.getPeople().set("PricePlan", pricePlan.getId());
                }

                // Example: three devices, one of them awaiting confirmation, give
                // NumberOfPendingDevices 1 and NumberOfDevices 2.
                int numberOfDevices = 0;
                int numberOfUnconfirmedDevices = 0;
                for (DeviceInfo deviceInfo : AccountDataManager.getInstance().getDevices()) {
                    if (deviceInfo.isWaitingConfirmation()) {
                        ++numberOfUnconfirmedDevices;
                    } else {
                        ++numberOfDevices;
                    }
                }
                mixpanel.getPeople().set("NumberOfPendingDevices", numberOfUnconfirmedDevices);
                mixpanel.getPeople().set("NumberOfDevices", numberOfDevices);
            }
            // Set even when no user is signed in, as long as people tracking is enabled.
            final int safeZonesCount = AccountDataManager.getInstance().getSafeZones().size();
            mixpanel.getPeople().set("NumberOfAreas", safeZonesCount);
        }
    }
}
