/*
 * Handles a check-in push. The raw notification is rewrapped to read its data as a CheckInEvent.
 * The matching known device then gets the check-in location, a refreshed status date and this push
 * as its last event, and only after that update is an event notification built and shown. Pushes
 * without data, and pushes from a udid that AccountDataManager doesn't know, are dropped silently.
 */
package com.zalrevo.phonenear.android.familysafety.notificationhandlers;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.CheckInEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.notification.EventNotificationBuilder;

public class CheckInEventHandler extends BaseFamilySafetyHandler {

    @Override
    public void handleNotification(final Context context, final Notification<?> rawNotification) {
        // The typed copy is only used to read the data. The raw notification is what gets stored
        // on the device and passed to the notification builder.
        Notification<CheckInEvent> notification = new Notification<CheckInEvent>(rawNotification);
        CheckInEvent checkInEvent = notification.getData();

        if (checkInEvent == null) {
            return;
        }

        // The udid is read from the raw notification. A null result means the device isn't in the
        // account data.
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(rawNotification.getUdid());

        if (deviceInfo == null) {
            return;
        }

        // Update the device will the latest event and location
        updateDevice(context, deviceInfo, checkInEvent.getLocation(), rawNotification);

        // Show an indication about what happened
        new EventNotificationBuilder(context, deviceInfo, rawNotification)
                .withCheckIn(checkInEvent)
                .show();
    }

}
