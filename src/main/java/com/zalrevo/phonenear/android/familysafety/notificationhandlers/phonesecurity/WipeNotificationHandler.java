/*
 * Wipes the device through DeviceWipeManager as soon as a wipe notification arrives. No payload
 * field, UDID or confirmation is checked first.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.phonesecurity;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.DeviceWipeManager;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for wipe kind of notifications
 */
public class WipeNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        DeviceWipeManager.wipeDevice(context);
    }
}
