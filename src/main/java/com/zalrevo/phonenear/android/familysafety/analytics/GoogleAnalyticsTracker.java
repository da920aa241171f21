/*
 * Sends events and screen views to Google Analytics through one tracker built for the tracking id
 * read from resources. The factory returns null when that id is empty, and AnalyticsManager then
 * skips this tracker. Three boolean resources separately gate funnel events, page views and plain
 * events. trackEvent picks which hits to send from the two flags it receives. Event hits use the
 * event name as the action and take their category from a fixed table of names that is built on
 * first use; for screen views the name becomes the screen name.
 */
package com.zalrevo.phonenear.android.familysafety.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalrevo.phonenear.android.familysafety.R;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

public class GoogleAnalyticsTracker implements AnalyticsManager.Tracker {
    private final Tracker tracker;

    /**
     * The three flags are read once in the constructor, so a change to the resources affects only
     * trackers built afterwards.
     */
    private final boolean funnelEventsEnabled;
    private final boolean pageViewsEnabled;
    private final boolean eventsEnabled;

    /**
     * Null until the first category lookup, then filled and kept for the life of this object.
     */
    private Map<String, String> eventCategories;

    public GoogleAnalyticsTracker(Context context, String trackingId) {
        // newTracker gives a tracker bound to this tracking id, and every hit from this class goes
        // through it.
        this.tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);

        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);
        // With automatic activity tracking off, screen views are sent only when trackEvent is
        // called with isPageView set.
        tracker.enableAutoActivityTracking(false);

        this.funnelEventsEnabled = context.getResources().getBoolean(R.bool.google_analytics_funnel_events_enabled);
        this.pageViewsEnabled = context.getResources().getBoolean(R.bool.google_analytics_page_views_enabled);
        this.eventsEnabled = context.getResources().getBoolean(R.bool.google_analytics_events_enabled);
    }

    public static GoogleAnalyticsTracker create(Context context) {
        final String trackingId = context.getString(R.string.google_analytics_tracker_id);
        // TextUtils.isEmpty is true for both null and "", so a blank resource turns this tracker
        // off.
        if (TextUtils.isEmpty(trackingId)) {
            Logger.log("google analytics is disabled");
            return null;
        }
        return new GoogleAnalyticsTracker(context, trackingId);
    }

    @Override
    public void setUserId(String userId) {
        // "&uid" is the Google Analytics user ID field; once set on the tracker, it is attached to
        // later hits.
        tracker.set("&uid", userId);
    }

    @Override
    public void clearUser() {
        // Setting the field to null removes the user ID, so later hits are not tied to the
        // previous user.
        tracker.set("&uid", null);
    }

    @Override
    public void trackEvent(String event, boolean isPageView, boolean isFunnelEvent) {
        // When both flags are set, up to two hits go out, each behind its own flag. With funnel
        // events and page views enabled, "SignInView" first sends an event with category "Account"
        // and action "SignInView", then a screen view named "SignInView".
        if (isFunnelEvent && isPageView) {
            if (funnelEventsEnabled) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getEventCategory(event))
                        .setAction(event)
                        .build());
            }
            if (pageViewsEnabled) {
                // setScreenName stores the name on the tracker, so the screen view hit built on
                // the next line picks it up.
                tracker.setScreenName(event);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

            }
        } else if (isFunnelEvent) {
            // Funnel-only events ignore pageViewsEnabled and are sent as event hits.
            if (funnelEventsEnabled) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getEventCategory(event))
                        .setAction(event)
                        .build());
            }
        } else if (isPageView) {
            if (pageViewsEnabled) {
                // Same screen-view path as the combined case, but with no event hit.
                tracker.setScreenName(event);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } else if (eventsEnabled) {
            // Reached only when neither flag is set. eventsEnabled gates these plain events, which
            // are built the same way as funnel events.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getEventCategory(event))
                    .setAction(event)
                    .build());
        }

    }

    private String getEventCategory(String eventName) {
        // Returns null for any name missing from the table, and setCategory then receives that
        // null.
        return getEventCategories().get(eventName);
    }

    private Map<String, String> getEventCategories() {
        // Filled on the first call and reused afterwards. The category strings group event names
        // by feature area.
        if (eventCategories == null) {
            eventCategories = new HashMap<String, String>();

            // The welcome screen view is the only name under "Homepage".
            eventCategories.put("WelcomeView", "Homepage");

            // "Account" covers the welcome, registration, code confirmation and resend, sign-in,
            // logout and invitation steps. For example, "AccountRegisterConfirmCodeResendError"
            // reports as Account.
            eventCategories.put("WelcomeContinueSuccess", "Account");
            eventCategories.put("WelcomeContinueError", "Account");

            eventCategories.put("AccountRegisterView", "Account");
            eventCategories.put("AccountRegisterSuccess", "Account");
            eventCategories.put("Logout", "Account");
            eventCategories.put("AccountRegisterError", "Account");

            eventCategories.put("AccountRegisterSendCodeView", "Account");
            eventCategories.put("AccountRegisterSendCodeSuccess", "Account");
            eventCategories.put("AccountRegisterSendCodeError", "Account");

            eventCategories.put("AccountRegisterConfirmCodeView", "Account");
            eventCategories.put("AccountRegisterConfirmCodeSuccess", "Account");
            eventCategories.put("AccountRegisterConfirmCodeError", "Account");
            eventCategories.put("AccountRegisterConfirmCodeResendSuccess", "Account");
            eventCategories.put("AccountRegisterConfirmCodeResendError", "Account");

            eventCategories.put("SignInView", "Account");
            eventCategories.put("SignInSuccess", "Account");
            eventCategories.put("SignInError", "Account");
            eventCategories.put("Logout", "Account");

            eventCategories.put("InvitationCodeView", "Account");
            eventCategories.put("InvitationCodeSuccess", "Account");
            eventCategories.put("InvitationCodeError", "Account");
            
            // The first-run steps for adding members and a home area also report under "Account",
            // not under "Devices" or "Areas".
            eventCategories.put("FirstRunAddMemberIntroView", "Account");
            eventCategories.put("FirstRunAddMemberIntroSkip", "Account");
            eventCategories.put("FirstRunAddMemberIntroContinue", "Account");
            eventCategories.put("FirstRunAddMemberContactsView", "Account");
            eventCategories.put("FirstRunAddMemberContactsSkip", "Account");
            eventCategories.put("FirstRunAddMemberContactsInvite", "Account");
            eventCategories.put("FirstRunCreateAreaIntroView", "Account");
            eventCategories.put("FirstRunCreateAreaIntroSkip", "Account");
            eventCategories.put("FirstRunCreateAreaIntroContinue", "Account");
            eventCategories.put("FirstRunCreateAreaAddHomeView", "Account");
            eventCategories.put("FirstRunCreateAreaAddHomeSkip", "Account");
            eventCategories.put("FirstRunCreateAreaAddHomeSave", "Account");
            
            // Map screen interactions, including the trial-end and premium warning clicks, fall
            // under "Map".
            eventCategories.put("MapView", "Map");
            eventCategories.put("MapDeviceMarkerClick", "Map");
            eventCategories.put("MapDeviceListClick", "Map");
            eventCategories.put("MapWarningTrialEndClick", "Map");
            eventCategories.put("MapWarningGoPremiumClick", "Map");

            // Device registration, list, detail, invitation and settings names all share
            // "Devices", including "DeviceSettingsOpenPricePlans".
            eventCategories.put("DeviceRegisterView", "Devices");
            eventCategories.put("DeviceRegisterSuccess", "Devices");
            eventCategories.put("DeviceRegisterError", "Devices");
            eventCategories.put("DeviceRegisterErrorFeatureLocked", "Devices");

            eventCategories.put("DeviceListView", "Devices");

            eventCategories.put("DeviceDetailView", "Devices");

            eventCategories.put("InviteContactsListView", "Devices");
            eventCategories.put("InviteContactsListPickContact", "Devices");
            eventCategories.put("InviteContactsListEnterManually", "Devices");
            eventCategories.put("InviteSmartphoneSuccess", "Devices");
            eventCategories.put("InviteSmartphoneError", "Devices");

            eventCategories.put("DeviceSettingsView", "Devices");
            eventCategories.put("DeviceDeleteSuccess", "Devices");
            eventCategories.put("DeviceDeleteError", "Devices");
            eventCategories.put("DeviceSettingsOpenPricePlans", "Devices");

            // The remote actions locate, lock, ring and wipe report as "PhoneSecurity". Each has
            // Success, Error and a feature-locked variant, and the ringing and locked screens join
            // them.
            eventCategories.put("LocateNowSuccess", "PhoneSecurity");
            eventCategories.put("LocateNowError", "PhoneSecurity");
            eventCategories.put("LocateNowErrorFeatureLocked", "PhoneSecurity");

            eventCategories.put("LockSetupView", "PhoneSecurity");
            eventCategories.put("LockConfirmationView", "PhoneSecurity");
            eventCategories.put("LockSuccess", "PhoneSecurity");
            eventCategories.put("LockError", "PhoneSecurity");
            eventCategories.put("LockFeatureErrorFeatureLocked", "PhoneSecurity");

            eventCategories.put("RingSuccess", "PhoneSecurity");
            eventCategories.put("RingError", "PhoneSecurity");
            eventCategories.put("RingFeatureErrorFeatureLocked", "PhoneSecurity");

            eventCategories.put("WipeSuccess", "PhoneSecurity");
            eventCategories.put("WipeError", "PhoneSecurity");
            eventCategories.put("WipeFeatureErrorFeatureLocked", "PhoneSecurity");

            eventCategories.put("DeviceRingingView", "PhoneSecurity");
            eventCategories.put("DeviceLockedView", "PhoneSecurity");

            // Names starting with "Safezone" or "Safezones" report under "Areas", so the category
            // does not match the name prefix.
            eventCategories.put("SafezonesListView", "Areas");

            eventCategories.put("SafezoneDetailView", "Areas");

            eventCategories.put("SafezoneAddSuccess", "Areas");
            eventCategories.put("SafezoneAddError", "Areas");
            eventCategories.put("SafezoneAddErrorFeatureLocked", "Areas");
            eventCategories.put("SafezoneEditSuccess", "Areas");
            eventCategories.put("SafezoneEditError", "Areas");
            eventCategories.put("SafezoneDeleteSuccess", "Areas");
            eventCategories.put("SafezoneDeleteError", "Areas");

            // "History" holds a single name.
            eventCategories.put("HistoryAccountView", "History");

            // "General" collects app start, panic alert, check-in, and the help, terms, privacy
            // and FAQ screens.
            eventCategories.put("AppStart", "General");
            eventCategories.put("AppSignedInUxStart", "General");
            eventCategories.put("PanicAlertView", "General");
            eventCategories.put("PanicAlertCancel", "General");
            eventCategories.put("PanicAlertSuccess", "General");
            eventCategories.put("PanicAlertError", "General");
            eventCategories.put("PanicAlertSilentSubmit", "General");
            eventCategories.put("CheckInView", "General");
            eventCategories.put("CheckInCancel", "General");
            eventCategories.put("CheckInSuccess", "General");
            eventCategories.put("CheckInError", "General");
            eventCategories.put("HelpCenterView", "General");
            eventCategories.put("TermsOfServiceView", "General");
            eventCategories.put("PrivacyPolicyView", "General");
            eventCategories.put("FaqsView", "General");
            
            // Every name here starts with "ParentalControls" and maps to the category of the same
            // name, whether it is a view or a Success or Error result.
            eventCategories.put("ParentalControlsFeatureLockedView", "ParentalControls");
            eventCategories.put("ParentalControlsDeviceListView", "ParentalControls");
            eventCategories.put("ParentalControlsDeviceStatusView", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlView", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlEnableSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlEnableError", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlDisableSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlDisableError", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlAddContactView", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlAddContactSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlAddContactError", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlDeleteContactSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsCallsControlDeleteContactError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlView", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlEnableSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlEnableError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlDisableSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlDisableError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlAllowAppsInstallSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlAllowAppsInstallError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlBlockAppsInstallSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlBlockAppsInstallError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageView", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageAlwaysSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageAlwaysError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageNeverSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageNeverError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageCustomSuccess", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlSetUsageCustomError", "ParentalControls");
            eventCategories.put("ParentalControlsAppsControlCustomScheduleView", "ParentalControls");
            eventCategories.put("ParentalControlsAppBlockedView", "ParentalControls");
            
            // Price plan names map to "PricePlans", while premium-related clicks on other screens
            // keep the categories set above.
            eventCategories.put("PricePlansPremiumAlreadySubscribedView", "PricePlans");
            eventCategories.put("PricePlansPremiumPageView", "PricePlans");
            eventCategories.put("PricePlansPremiumGoInApps", "PricePlans");
            eventCategories.put("PricePlansPremiumInAppSuccess", "PricePlans");
            eventCategories.put("PricePlansPremiumInAppError", "PricePlans");
        }

        // The same map instance is returned on each call, so lookups after the first do no
        // building.
        return eventCategories;
    }
}
