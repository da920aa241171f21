/*
 * Syncs the local app whitelist with a server update by comparing revisions. A different revision
 * starts a full app refresh through ParentalControlIntentService. An equal revision only compares
 * the enabled flag; a changed flag is saved and AppLockService is reloaded.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.parentalcontrols;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListAppsUpdate;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.ParentalControlIntentService;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.services.AppLockService;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import logging.core.Logger;

public class WhiteListAppsUpdateHandler implements INotificationHandler {

    private static final String TAG = WhiteListAppsUpdateHandler.class.getSimpleName();

    @Override
    public void handleNotification(Context context, Notification<?> notification) {

        WhiteListAppsUpdate data = new Notification<WhiteListAppsUpdate>(notification).getData();
        if (data != null) {

            long currentAppRevision = WhitelistPreferences.getWhitelistAppsRevision();
            long newAppRevision = data.getRevision();

            Logger.verbose("currentAppRevision:%d | newAppRevision:%d", currentAppRevision, newAppRevision);
            // Any difference triggers a refresh, not just a higher number: a local revision of 7
            // against an incoming 5 still refreshes. In that branch the incoming enabled flag is
            // not written here.
            if (currentAppRevision != newAppRevision) {

                ParentalControlIntentService.startRefreshApps(context);

            } else {

                boolean currentAppStatus = WhitelistPreferences.isWhitelistAppsEnabled();
                boolean newAppStatus = data.isEnabled();

                Logger.verbose("currentAppStatus:%b | newAppStatus:%b", currentAppStatus, newAppStatus);
                // Example: both revisions are 7, the stored flag is false and the incoming one is
                // true. The flag is saved as true and AppLockService reloads. When both flags are
                // true nothing happens.
                if (currentAppStatus != newAppStatus) {
                    WhitelistPreferences.setWhitelistAppsEnabled(newAppStatus);
                    AppLockService.reload(context);
                }
            }
        }
    }
}
