/*
 * Shows a local notice that a location request failed for one of the account's devices. The device
 * is found by the UDID carried on the notification.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.location;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.notification.LocationRequestFailedNotification;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for location request failed notifications
 */
public class LocationRequestFailedNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        // The device comes from the account data manager's records. When no device matches the
        // UDID, the null result means no notice is shown and the failure passes silently.
        DeviceInfo device = AccountDataManager.getInstance().getDeviceByUdid(notification.getUdid());
        if (device != null) {

            LocationRequestFailedNotification notif = new LocationRequestFailedNotification(context);
            notif.show(device);

        }

    }

}
