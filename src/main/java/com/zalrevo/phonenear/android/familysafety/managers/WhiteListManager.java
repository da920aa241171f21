/*
 * Keeps per-device copies of the app whitelist and the contact whitelist, keyed by device udid,
 * and keeps them in step with the server and with the matching DeviceInfo in AccountDataManager.
 * The fetch methods fill the cache from a request; the setters change the cached object first,
 * publish it, then send a request and, on failure, put back the old value and post an ErrorResult.
 * Each cache change is followed by storeApps or storeContacts, which also updates the device's
 * ParentalControl and posts a REFRESH_APPS or REFRESH_CONTACTS event. Setters do nothing until a
 * fetch has filled the cache for that udid.
 */
package com.zalrevo.phonenear.android.familysafety.managers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceBlockMode;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.EnabledPeriod;
import com.zalrevo.phonenear.android.familysafety.datamodel.ParentalControl;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SetBlockModeRequest;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SetBooleanRequest;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SetFlagRequest;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SetLongBooleanRequest;
import com.zalrevo.phonenear.android.familysafety.devicesettings.SetWhiteListPeriodRequest;
import com.zalrevo.phonenear.android.familysafety.devicesettings.WhiteListAppsRequest;
import com.zalrevo.phonenear.android.familysafety.whitelist.contacts.SetBooleanContactsRequest;
import com.zalrevo.phonenear.android.familysafety.whitelist.contacts.SetTimestampRequest;
import com.zalrevo.phonenear.android.familysafety.whitelist.contacts.SetWhiteListContactsRequest;
import com.zalrevo.phonenear.android.familysafety.whitelist.contacts.WhiteListContactsRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class WhiteListManager {
    /**
     * LinkedHashMap keeps udids in insertion order; no code here removes entries, so a device
     * stays cached for the life of the instance.
     */
    private final Map<String, WhiteListApps> whiteListApps = new LinkedHashMap<>();
    private final Map<String, WhiteListContacts> whiteListContacts = new LinkedHashMap<>();
    /**
     * Given to every request this class creates, so setContext should run before any fetch or
     * setter.
     */
    private Context context;

    public static WhiteListManager getInstance() {
        return WhiteListManagerHolder.INSTANCE;
    }


    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Null until apps have been stored for this udid by a successful fetchApps.
     */
    public WhiteListApps getApps(final String udid) {
        return whiteListApps.get(udid);
    }

    private void storeApps(final String udid, final WhiteListApps apps) {
        // When a setter calls this, apps is the object it just read from the map; the put matters
        // for the fetch path, where a new object replaces the old one.
        whiteListApps.put(udid, apps);

        // The ParentalControl on the account's DeviceInfo is updated too so code reading account
        // data sees the same whitelist; with no such device or no parental controls, only the
        // cache changes.
        final DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(udid);
        if (deviceInfo != null) {
            final ParentalControl parentalControl = deviceInfo.getParentalControls();
            if (parentalControl != null) {
                parentalControl.update(apps);
            }
        }

        // Posted on every store, rollbacks included, so REFRESH_APPS listeners hear about both the
        // optimistic change and its undo.
        EventBus.getDefault().post(new TextStatusResult("REFRESH_APPS"));
    }

    public void fetchApps(final String udid) {
        // On error the cache is left as it was, so a previously fetched whitelist stays in place.
        new WhiteListAppsRequest(context, udid, new WhiteListAppsRequest.Callback() {
            @Override
            public void onSuccess(final WhiteListApps whiteListApps) {
                storeApps(udid, whiteListApps);
            }

            @Override
            public void onError(final ErrorType errorType) {
                // ErrorResult carries the same REFRESH_APPS tag the success path posts as
                // TextStatusResult, so listeners tell the outcome by event type.
                EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
            }
        }).submit(this);
    }

    /**
     * Optimistic toggle: with a cached value of false and enabled true, the cache reads true at
     * once, and an error puts false back.
     */
    public void setAppsEnabled(final String udid, final boolean enabled) {
        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            // Saved so the onError callback can undo the optimistic change.
            final boolean previousEnabled = apps.isEnabled();

            apps.setEnabled(enabled);
            storeApps(udid, apps);

            // The callbacks capture apps by reference, so a rollback edits the object that was
            // cached when this call was made.
            new SetBooleanRequest(context, udid, enabled, new SetBooleanRequest.Callback() {
                @Override
                public void onSuccess() {
                    // The event name follows the requested value: true logs the Enable event,
                    // false the Disable one.
                    if (enabled) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlEnableSuccess");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlDisableSuccess");
                    }
                }

                @Override
                public void onError(final ErrorType errorType) {
                    if (enabled) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlEnableError");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlDisableError");
                    }

                    // Restoring and storing again posts REFRESH_APPS before the ErrorResult below,
                    // so listeners see the reverted state first.
                    apps.setEnabled(previousEnabled);
                    storeApps(udid, apps);

                    EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
                }
            }).submit(this);
        }
    }

    public void setBlockInstallNewApps(final String udid, final boolean blockInstallNewApps) {
        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            final boolean previousBlockInstall = apps.isBlockInstallNewApps();

            apps.setBlockInstallNewApps(blockInstallNewApps);
            storeApps(udid, apps);

            // Same optimistic steps as setAppsEnabled, with Block or Allow event names chosen by
            // the new flag.
            new SetFlagRequest(context, udid, blockInstallNewApps, new SetFlagRequest.Callback() {
                @Override
                public void onSuccess() {
                    if (blockInstallNewApps) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlBlockAppsInstallSuccess");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlAllowAppsInstallSuccess");
                    }
                }

                @Override
                public void onError(final ErrorType errorType) {
                    if (blockInstallNewApps) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlBlockAppsInstallError");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlAllowAppsInstallError");
                    }

                    apps.setBlockInstallNewApps(previousBlockInstall);
                    storeApps(udid, apps);

                    EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
                }
            }).submit(this);
        }
    }

    /**
     * Switches app usage mode with the same change, send and undo steps as the other setters.
     */
    public void setAppsBlockMode(final String udid, final DeviceBlockMode blockMode) {
        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            final DeviceBlockMode previousBlockMode = apps.getBlockMode();

            apps.setBlockMode(blockMode);
            storeApps(udid, apps);

            new SetBlockModeRequest(context, udid, blockMode, new SetBlockModeRequest.Callback() {
                @Override
                public void onSuccess() {
                    // Only ALLOW_ALL, BLOCK_ALL and CUSTOM log an event; any other value, or null,
                    // logs nothing though the request is still sent.
                    if (DeviceBlockMode.ALLOW_ALL.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageAlwaysSuccess");
                    }
                    else if (DeviceBlockMode.BLOCK_ALL.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageNeverSuccess");
                    }
                    else if (DeviceBlockMode.CUSTOM.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageCustomSuccess");
                    }
                }

                @Override
                public void onError(final ErrorType errorType) {
                    if (DeviceBlockMode.ALLOW_ALL.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageAlwaysError");
                    }
                    else if (DeviceBlockMode.BLOCK_ALL.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageNeverError");
                    }
                    else if (DeviceBlockMode.CUSTOM.equals(blockMode)) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsAppsControlSetUsageCustomError");
                    }

                    apps.setBlockMode(previousBlockMode);
                    storeApps(udid, apps);

                    // Posted after the rollback store, so the error arrives once the old mode is
                    // back in the cache.
                    EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
                }
            }).submit(this);
        }
    }

    public void setEnabledPeriod(final String udid, final long periodId, final boolean enable) {
        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            // Copied into a new list before any change, so the rollback keeps the old contents
            // even if getEnabledPeriods hands back the list that apps stores.
            final List<EnabledPeriod> previousEnabledPeriods = new ArrayList<>(apps.getEnabledPeriods());

            final List<EnabledPeriod> updatedEnabledPeriods = apps.getEnabledPeriods();
            // Disabling removes the first period with a matching id; if none matches the list is
            // unchanged but the request is still sent.
            if (!enable) {
                EnabledPeriod periodToRemove = null;
                for (final EnabledPeriod enabledPeriod : updatedEnabledPeriods) {
                    if (enabledPeriod.getId() == periodId) {
                        periodToRemove = enabledPeriod;
                        break;
                    }
                }
                if (periodToRemove != null) {
                    updatedEnabledPeriods.remove(periodToRemove);
                }
            }
            else {
                // Enabling appends without looking for an existing entry, so enabling id 7 twice
                // leaves two periods with id 7.
                updatedEnabledPeriods.add(new EnabledPeriod(periodId));
            }

            apps.setEnabledPeriods(updatedEnabledPeriods);
            storeApps(udid, apps);

            // Success needs no further work because the cache already holds the new list.
            new SetLongBooleanRequest(context, udid, periodId, enable, new SetLongBooleanRequest.Callback() {
                @Override
                public void onSuccess() {
                    // nothing here
                }

                @Override
                public void onError(final ErrorType errorType) {
                    // Setting the copy back replaces the whole list, undoing either an add or a
                    // remove.
                    apps.setEnabledPeriods(previousEnabledPeriods);
                    storeApps(udid, apps);

                    EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
                }
            }).submit(this);
        }
    }

    /**
     * Replaces the cached period with the same id by updatedPeriod, then sends it; failure swaps
     * them back.
     */
    public void updatePeriod(final String udid, final WhiteListPeriod updatedPeriod) {
        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            // May return null when no period has this id. The null is then passed to remove, and
            // on failure nothing is added back to the list.
            final WhiteListPeriod previousPeriod = getPeriod(udid, updatedPeriod.getId());

            // List.add appends, so the updated period moves to the end of the list.
            apps.getPeriods().remove(previousPeriod);
            apps.getPeriods().add(updatedPeriod);
            storeApps(udid, apps);

            new SetWhiteListPeriodRequest(context, udid, updatedPeriod, new SetWhiteListPeriodRequest.Callback() {
                @Override
                public void onSuccess() {
                    // nothing here
                }

                @Override
                public void onError(final ErrorType errorType) {
                    // Removal goes by the object passed in; the previous period is appended, so it
                    // returns at the end rather than its old position.
                    apps.getPeriods().remove(updatedPeriod);
                    if (previousPeriod != null) {
                        apps.getPeriods().add(previousPeriod);
                    }
                    storeApps(udid, apps);

                    EventBus.getDefault().post(new ErrorResult("REFRESH_APPS", errorType));
                }
            }).submit(this);
        }
    }

    /**
     * Linear scan returning the first period with this id; null when the udid has no cached apps
     * or no id matches.
     */
    public WhiteListPeriod getPeriod(final String udid, final long periodId) {
        WhiteListPeriod whiteListPeriod = null;

        final WhiteListApps apps = getApps(udid);
        if (apps != null) {
            for (final WhiteListPeriod period : apps.getPeriods()) {
                if (period.getId() == periodId) {
                    whiteListPeriod = period;
                    break;
                }
            }
        }

        return whiteListPeriod;
    }

    public WhiteListContacts getContacts(final String udid) {
        // Null until contacts have been stored for this udid by a successful fetchContacts.
        return whiteListContacts.get(udid);
    }

    /**
     * Same steps as storeApps for contacts, posting REFRESH_CONTACTS instead.
     */
    private void storeContacts(final String udid, final WhiteListContacts contacts) {
        whiteListContacts.put(udid, contacts);

        final DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(udid);
        if (deviceInfo != null) {
            final ParentalControl parentalControl = deviceInfo.getParentalControls();
            if (parentalControl != null) {
                parentalControl.update(contacts);
            }
        }

        EventBus.getDefault().post(new TextStatusResult("REFRESH_CONTACTS"));
    }

    public void fetchContacts(final String udid) {
        // As in fetchApps, a failure posts a REFRESH_CONTACTS ErrorResult and leaves the cached
        // contacts untouched.
        new WhiteListContactsRequest(context, udid, new WhiteListContactsRequest.Callback() {
            @Override
            public void onSuccess(final WhiteListContacts whiteListContacts) {
                storeContacts(udid, whiteListContacts);
            }

            @Override
            public void onError(final ErrorType errorType) {
                EventBus.getDefault().post(new ErrorResult("REFRESH_CONTACTS", errorType));
            }
        }).submit(this);
    }

    /**
     * Same optimistic steps and rollback as setAppsEnabled, with Calls event names.
     */
    public void setContactsEnabled(final String udid, final boolean enabled) {
        final WhiteListContacts contacts = getContacts(udid);
        if (contacts != null) {
            final boolean previousEnabled = contacts.isEnabled();

            contacts.setEnabled(enabled);
            storeContacts(udid, contacts);

            new SetBooleanContactsRequest(context, udid, enabled, new SetBooleanContactsRequest.Callback() {
                @Override
                public void onSuccess() {
                    if (enabled) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsCallsControlEnableSuccess");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsCallsControlDisableSuccess");
                    }
                }

                @Override
                public void onError(final ErrorType errorType) {
                    if (enabled) {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsCallsControlEnableError");
                    }
                    else {
                        AnalyticsManager.getInstance()
                                .trackEvent("ParentalControlsCallsControlDisableError");
                    }

                    // Restores the flag read before the change and publishes it again.
                    contacts.setEnabled(previousEnabled);
                    storeContacts(udid, contacts);

                    EventBus.getDefault().post(new ErrorResult("REFRESH_CONTACTS", errorType));
                }
            }).submit(this);
        }
    }

    /**
     * Unlike the other setters, nothing changes locally before the request; the parameter named
     * whiteListContacts is the list to send and shadows the cache field. The cached contacts only
     * gate the call: with none cached for the udid, nothing is sent.
     */
    public void addContacts(final String udid, final List<WhiteListContact> whiteListContacts) {
        final WhiteListContacts contacts = getContacts(udid);

        if (contacts != null) {
            new SetWhiteListContactsRequest(
                    context, udid, whiteListContacts, new SetWhiteListContactsRequest.Callback() {
                @Override
                public void onSuccess() {
                    AnalyticsManager.getInstance()
                            .trackEvent("ParentalControlsCallsControlAddContactSuccess");

                    // The new contacts reach the cache only through this refetch, which calls
                    // storeContacts on success.
                    WhiteListManager.getInstance().fetchContacts(udid);
                }

                @Override
                public void onError(final ErrorType errorType) {
                    AnalyticsManager.getInstance()
                            .trackEvent("ParentalControlsCallsControlAddContactError");

                    // No local change was made, so failure only logs and posts the error.
                    EventBus.getDefault().post(new ErrorResult("REFRESH_CONTACTS", errorType));
                }
            }).submit(this);
        }
    }

    /**
     * Same scan as getPeriod, over the cached contacts by id.
     */
    public WhiteListContact getContact(final String udid, final long contactId) {
        WhiteListContact whiteListContact = null;

        final WhiteListContacts contacts = getContacts(udid);
        if (contacts != null) {
            for (final WhiteListContact contact : contacts.getContacts()) {
                if (contact.getId() == contactId) {
                    whiteListContact = contact;
                    break;
                }
            }
        }

        return whiteListContact;
    }

    /**
     * Nothing happens when there are no cached contacts or no contact has this id.
     */
    public void deleteContact(final String udid, final long contactId) {
        final WhiteListContacts contacts = getContacts(udid);
        if (contacts != null) {
            // Looked up first so the same object can be re-added on failure.
            final WhiteListContact whiteListContact = getContact(udid, contactId);
            if (whiteListContact != null) {
                // Removed locally before the request is sent; remove finds the very object
                // getContact returned.
                contacts.getContacts().remove(whiteListContact);
                storeContacts(udid, contacts);

                // The request sent for this deletion is SetTimestampRequest with the contact id;
                // its outcome logs the DeleteContact events.
                new SetTimestampRequest(context, udid, contactId, new SetTimestampRequest.Callback() {
                    @Override
                    public void onSuccess() {
                        AnalyticsManager.getInstance()
                                .trackEvent(
                                        "ParentalControlsCallsControlDeleteContactSuccess");
                    }

                    @Override
                    public void onError(final ErrorType errorType) {
                        AnalyticsManager.getInstance()
                                .trackEvent(
                                        "ParentalControlsCallsControlDeleteContactError");

                        // On failure the contact is appended back, so it returns at the end of the
                        // list rather than its old index.
                        contacts.getContacts().add(whiteListContact);
                        storeContacts(udid, contacts);

                        EventBus.getDefault().post(new ErrorResult("REFRESH_CONTACTS", errorType));
                    }
                }).submit(this);
            }
        }
    }

// ============== INNER CLASS ===============================================================================


    private static class WhiteListManagerHolder {
        /**
         * Holder idiom, as in SessionManager: created once, on the first getInstance call.
         */
        public static final WhiteListManager INSTANCE = new WhiteListManager();
    }

}
