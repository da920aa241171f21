package com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.devicesettings.FetchWhiteListApps;
import com.zalrevo.phonenear.android.familysafety.services.AppLockService;
import com.zalrevo.phonenear.android.familysafety.sync.AppSync;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.whitelist.contacts.FetchWhiteListContacts;

/**
 * Keeps this phone's parental controls in step with the server: the installed apps are synced up,
 * the blocked apps and the allowed numbers are fetched down. A failed fetch keeps what is stored.
 */
public class ParentalControlIntentService extends IntentService {

    private static final String ACTION_START = "START";
    private static final String ACTION_REFRESH_APPS = "REFRESH_APPS";
    private static final String ACTION_REFRESH_CONTACTS = "REFRESH_CONTACTS";

    public ParentalControlIntentService() {
        super("ParentalControlIntentService");
    }

    /**
     * Syncs the installed apps and fetches both lists.
     */
    public static void start(Context context) {
        start(context, ACTION_START);
    }

    public static void startRefreshApps(Context context) {
        start(context, ACTION_REFRESH_APPS);
    }

    public static void startRefreshContacts(Context context) {
        start(context, ACTION_REFRESH_CONTACTS);
    }

    private static void start(Context context, String action) {
        Intent intent = new Intent(context, ParentalControlIntentService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String udid = DeviceIdentity.getUdid(this);
        String action = intent.getAction();
        // START runs every step; each refresh action runs only its own step.
        boolean start = ACTION_START.equals(action);
        if (start) {
            // Only START uploads the installed apps; the refresh actions skip this upload.
            new AppSync(this, udid).sync();
        }
        if (start || ACTION_REFRESH_APPS.equals(action)) {
            refreshApps(udid);
        }
        if (start || ACTION_REFRESH_CONTACTS.equals(action)) {
            refreshContacts(udid);
        }
    }

    private void refreshApps(String udid) {
        WhiteListApps apps = (WhiteListApps) new FetchWhiteListApps(this, udid).execute();
        // A null result means the fetch failed, and the stored list, revision and flag stay as
        // they were.
        if (apps != null) {
            WhitelistPreferences.setBlockedApps(apps);
            // The list, revision and flag are written together so that all three come from the
            // same fetch.
            WhitelistPreferences.setWhitelistAppsRevision(apps.getRevision());
            WhitelistPreferences.setWhitelistAppsEnabled(apps.isEnabled());
            // The reload comes after the new values are stored, so AppLockService reads the
            // updated list.
            AppLockService.reload(this);
        }
    }

    private void refreshContacts(String udid) {
        WhiteListContacts contacts = (WhiteListContacts) new FetchWhiteListContacts(this, udid).execute();
        if (contacts != null) {
            // Unlike the apps, nothing is reloaded after the contacts are stored.
            WhitelistPreferences.setAllowedNumberList(contacts.getNumbers());
            WhitelistPreferences.setWhitelistContactsRevision(contacts.getRevision());
            WhitelistPreferences.setWhitelistContactsEnabled(contacts.isEnabled());
        }
    }
}
