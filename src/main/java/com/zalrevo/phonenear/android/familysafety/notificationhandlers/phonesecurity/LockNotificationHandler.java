/*
 * Locks the phone with the PIN, message and phone number carried in the lock payload. The lock
 * itself is done by DeviceLockManager.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers.phonesecurity;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Lock;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.DeviceLockManager;
import com.zalrevo.phonenear.android.familysafety.notificationhandlers.INotificationHandler;

import logging.core.Logger;

/**
 * Notification handler for lock kind of notifications
 */
public class LockNotificationHandler implements INotificationHandler {

    @Override
    public void handleNotification(Context context, Notification<?> notification) {
        Logger.debug("handleNotification");

        Notification<Lock> lockNotification = new Notification<Lock>(notification);
        Lock lockData = lockNotification.getData();

        // When the payload is missing, only a warning is logged and no lock is attempted. When it
        // is present, each field is passed on as it is, without checks of its own.
        if (lockData != null) {

            DeviceLockManager.lockDevice(context, lockData.getPin(), lockData.getMessage(), lockData.getPhoneNumber());

        } else {

            Logger.warn("invalid notification data");

        }
    }
}
