/*
 * Reacts to a change in the account's device list. A "delete" aimed at this phone's own UDID logs
 * the session out. An add, update or delete for any other device asks the account data manager to
 * refresh. The untyped notification is re-typed through the Notification copy constructor so its
 * payload can be read as a DeviceListAction.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.core;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceListAction;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import logging.core.Logger;

/**
 * Notification handler for 'device list action' kind of notifications
 */
public final class DeviceListActionNotificationHandler implements INotificationHandler {

    private static final String TAG = DeviceListActionNotificationHandler.class.getSimpleName();

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        /* extract the payload */
        DeviceListAction payload = new Notification<DeviceListAction>(notification).getData();
        // Returning here on a missing action keeps the equalsIgnoreCase calls below from throwing
        // on null. The action match ignores case, so "DELETE" and "Delete" both count as a delete.
        if (payload == null || payload.getAction() == null) {
            // Branch order matters below: the own-device delete is tested first, so deleting this
            // phone logs out instead of refreshing. An action outside add, update and delete, such
            // as "rename", passes both branches and does nothing.
            return;
        }

        /* get UDID */
        String udid = DeviceIdentity.getUdid(context);

        /* check if device is deleted */
        if (payload.getAction().equalsIgnoreCase("delete") && notification.getUdid().equals(udid)) {

            /* log out current phone */
            SessionManager.getInstance().logout();

        } else if (payload.getAction().equalsIgnoreCase("add")
                || payload.getAction().equalsIgnoreCase("update")
                || payload.getAction().equalsIgnoreCase("delete")) {

            /* request data refresh */
            AccountDataManager.getInstance().requestRefresh();
        }
    }

}
