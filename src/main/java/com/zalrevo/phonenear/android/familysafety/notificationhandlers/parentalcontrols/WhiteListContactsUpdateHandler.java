/*
 * Syncs the local contacts whitelist with a server update by comparing revisions. A different
 * revision starts a full contacts refresh through ParentalControlIntentService. An equal revision
 * only compares the enabled flag and saves it when it differs; unlike the app whitelist, no
 * service is reloaded afterwards.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.parentalcontrols;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContactsUpdate;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.ParentalControlIntentService;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import logging.core.Logger;

public class WhiteListContactsUpdateHandler implements INotificationHandler {

    private static final String TAG = WhiteListContactsUpdateHandler.class.getSimpleName();

    @Override
    public void handleNotification(Context context, Notification<?> notification) {

        WhiteListContactsUpdate data = new Notification<WhiteListContactsUpdate>(notification).getData();
        if (data != null) {

            long currentContactsRevision = WhitelistPreferences.getWhitelistContactsRevision();
            long newContactsRevision = data.getRevision();

            Logger.verbose("currentContactsRevision:%d | newContactsRevision:%d", currentContactsRevision, newContactsRevision);
            // Any difference triggers a refresh, not just a higher number: a local revision of 12
            // against an incoming 10 still refreshes. In that branch the incoming enabled flag is
            // not saved here.
            if (currentContactsRevision != newContactsRevision) {

                ParentalControlIntentService.startRefreshContacts(context);

            } else {

                boolean currentContactsStatus = WhitelistPreferences.isWhitelistContactsEnabled();
                boolean newContactsStatus = data.isEnabled();

                Logger.verbose("currentContactsStatus:%b | newContactsStatus:%b", currentContactsStatus, newContactsStatus);
                // Example: both revisions are 3, the stored flag is true and the incoming one is
                // false. Only the preference is set to false. Identical flags leave everything
                // untouched.
                if (currentContactsStatus != newContactsStatus) {
                    WhitelistPreferences.setWhitelistContactsEnabled(newContactsStatus);
                }
            }
        }
    }
}
